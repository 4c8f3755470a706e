package com.pribetia.life.utils;

import android.content.Context;
import android.text.TextUtils;

/** Builds and reads the query parameters of the H5 pages' URLs (the query may follow a #/route). */
public class WebUrlUtils {

    /** Appends each "key=value" to the url, after "?" for the first one and "&" for the others. */
    public static String addParametersWithUrl(String url, String... params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        for (String param : params) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(param);
        }
        return sb.toString();
    }

    /** Escapes %, &, # and spaces, so a value stays one parameter of the url. */
    public static String escapeValue(String value) {
        return value.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace(" ", "%20");
    }

    /** Adds the session id of the logged-in user, if there is one. */
    public static String addSessionWithUrl(String url, Context context) {
        String session = PreferencesUtils.getAccount(context);
        if (TextUtils.isEmpty(session)) {
            return url;
        }
        return addParametersWithUrl(url, "longlifesessionid4pad=" + session);
    }

    /** The value of a parameter in a url or a bare query string, or null. */
    public static String getValueByName(String url, String name) {
        if (url == null) {
            return null;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
