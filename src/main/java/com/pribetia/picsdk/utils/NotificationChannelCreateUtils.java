/*
 * Helpers for notification setup. createNotificationChannelOnO registers a channel on Android 8.0
 * and later and does nothing on older versions. openNotification sends the user to the most
 * specific settings screen when the app's notifications are off. It checks the "文件下载" channel, the
 * one DownloadService posts to, and opens that channel's page if the channel exists and is
 * blocked. Otherwise it opens the app's notification settings, or the app details page before
 * Lollipop.
 */
package com.pribetia.picsdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotificationChannelCreateUtils {

    public static final int REMINF_TO_OPEN_NOTIFICATION = 1;
    public static final int NO_REMIND_TO_OPEN_NOTIFICATION = -1;


    /**
     * 创建Android 8.0通知渠道
     */
    public static void createNotificationChannelOnO(Context context, String channelId, String channelName, int importance) {
        // NotificationChannel only exists from API 26, so building one must sit behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //创建NotificationChannel
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            if (manager == null) {
                // A missing manager is reported as IllegalArgumentException instead of being
                // skipped.
                throw new IllegalArgumentException("manager 为null！");
            } else {
                manager.createNotificationChannel(channel);
            }
        }
    }


    /**
     * Opens the notification settings only when notifications are disabled. It returns early
     * when they are enabled or the manager is missing.
     */
    public static void openNotification(Context context) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Intent intent = new Intent();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Must match the channel id that DownloadService creates and posts to.
        String CHANNEL_ID = "文件下载";
        if (enabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            //如果是停用状态，则构造渠道设置页面的Intent
            if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Intent intent1 = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent1.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent1.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
                // NEW_TASK is required to start an activity from a context that is not an
                // Activity, such as a Service or the application.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                return;
            }
            //其他的，构造系统默认设置页面的Intent
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // Settings screens on 5.0 to 7.x read these literal "app_package" and "app_uid"
                // extras, since EXTRA_APP_PACKAGE only exists from 8.0.
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                // No per-app notification screen exists here, so the app's details page is opened,
                // addressed by a package: Uri.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
