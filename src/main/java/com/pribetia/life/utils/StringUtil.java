package com.pribetia.life.utils;

import android.text.TextUtils;

/** Checks on the text typed into the login and register forms. */
public class StringUtil {

    /** True when every string is non-empty. */
    public static boolean isStrNotEmpty(String... strs) {
        for (String s : strs) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
        }
        return true;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static boolean isIDCard15(String s) {
        return s != null && s.matches("\\d{15}");
    }

    public static boolean isIDCard18(String s) {
        return s != null && s.matches("\\d{17}[\\dXx]");
    }

    public static boolean isMail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isStrEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
