/*
 * Returns the input with control characters and non-ASCII characters replaced by their UTF-8
 * percent encoding; null gives an empty string.
 */
package com.pribetia.commonx.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes text fit for an HTTP header: characters outside printable ASCII are URL-encoded (UTF-8).
 */
public class EncodeStrUtils {

    public static String encodeHeadInfo(String headInfo) {
        if (headInfo == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < headInfo.length(); i++) {
            char c = headInfo.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                try {
                    // Both halves of a surrogate pair are taken together, so the code point is
                    // encoded as one UTF-8 sequence, e.g. é becomes %C3%A9; i then skips the extra
                    // char.
                    int n = Character.charCount(headInfo.codePointAt(i));
                    out.append(URLEncoder.encode(headInfo.substring(i, i + n), "UTF-8"));
                    i += n - 1;
                } catch (UnsupportedEncodingException e) {
                    out.append('_');
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
