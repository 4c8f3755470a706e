package com.pribetia.message.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and app facts the back end's authentication asks for.
 */
public class PhoneMsgUtils {

    public static String getPhoneModelInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The app's version name, "" when it can't be read.
     */
    public static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
