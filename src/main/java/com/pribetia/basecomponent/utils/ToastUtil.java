/*
 * Shows a long toast through the application context rather than the passed context.
 */
package com.pribetia.basecomponent.utils;

import android.content.Context;
import android.widget.Toast;

/** Toasts of the shared components. */
public class ToastUtil {
    public static void longToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
