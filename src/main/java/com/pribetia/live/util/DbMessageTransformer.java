package com.pribetia.live.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Turns a message stored as JSON in the local database back into its content class; null when the
 * JSON is empty or not of that shape.
 */
public class DbMessageTransformer {

    private static final Gson GSON = new Gson();

    public static <T> T toMessage(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
