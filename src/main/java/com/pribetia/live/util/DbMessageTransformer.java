package com.pribetia.live.util;

import com.google.gson.Gson;

/**
 * Turns a message stored as JSON in the database back into its content class.
 */
public class DbMessageTransformer {

    private static final Gson GSON = new Gson();

    public static <T> T toMessage(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
