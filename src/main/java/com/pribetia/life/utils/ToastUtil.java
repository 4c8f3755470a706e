package com.pribetia.life.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts for the life screens. */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
