package com.pribetia.live.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** A receiver of connectivity changes; its users say what a change does. */
public abstract class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

    /** The network now: 0 none, 1 wifi, 2 mobile. */
    public static int initNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
