/*
 * Walks the string once, replacing %uXXXX and %XX escapes with their characters and copying
 * everything else as it stands, malformed escapes included; src must not be null.
 */
package com.pribetia.commonx.utils;

/**
 * Reverses the JavaScript escape() encoding: %uXXXX and %XX become the characters they stand for.
 */
public class EscapeUtils {

    public static String unescape(String src) {
        StringBuilder out = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // The four-digit form is tried first. "%u0041" and "%41" both give A, while "%zz" or a
            // cut-off "%4" is copied unchanged.
            if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
                out.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && isHex(src, i + 1, 2)) {
                out.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isHex(String s, int from, int count) {
        // Checking the length first keeps the substring calls in unescape within range.
        if (from + count > s.length()) {
            return false;
        }
        for (int i = from; i < from + count; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
