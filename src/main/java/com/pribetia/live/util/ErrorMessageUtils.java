package com.pribetia.live.util;

import android.text.TextUtils;

/**
 * The text shown for a failed request: the server's or the client's message with its code.
 */
public class ErrorMessageUtils {

    public static String formatErrorMsg(int code, String msg) {
        return (TextUtils.isEmpty(msg) ? "未知错误" : msg) + "(" + code + ")";
    }
}
