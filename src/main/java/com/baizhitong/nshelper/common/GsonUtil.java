package com.baizhitong.nshelper.common;

import com.google.gson.Gson;

/**
 * One shared Gson for turning objects into JSON.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
