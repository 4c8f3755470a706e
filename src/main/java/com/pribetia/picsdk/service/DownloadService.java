/*
 * Downloads one fixed zip file, saved as newapp.zip, each time the service handles an intent, and
 * shows the download in a single notification with id 1. onHandleIntent only queues the request on
 * the shared DownloadUtils client and returns, so the listener callbacks run later on OkHttp's
 * worker threads. downloadStart creates the builder and manager fields, and downloading and
 * downloadSuccess reuse them. downloadFailed and downloadFinish remove the notification. Because
 * DownloadUtils calls downloadFinish after downloadSuccess, the notification is also removed when
 * a download succeeds.
 */
package com.pribetia.picsdk.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.utils.DownloadUtils;
import com.pribetia.picsdk.utils.NotificationChannelCreateUtils;

public class DownloadService  extends IntentService {

    /**
     * Assigned in downloadStart and read by the later callbacks of the same download.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;


    public DownloadService() {
        // IntentService uses this name for its worker thread.
        super("DownloadFileService");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DownloadUtils.getInstance().downloadFile(this, "https://downloads.example/appupdator/www/android/aphone_teacher/teacher.zip", "newapp.zip", new DownloadUtils.DownloadListener() {
            @Override
            public void downloadStart() {
                // The channel id "文件下载" matches the channel created just below and the one
                // openNotification looks up.
                builder = new NotificationCompat.Builder(DownloadService.this, "文件下载");
                builder.setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_preview_radio_on)
                        .setProgress(100, 0, false)
                        .setContentTitle("开始下载");
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // The channel is created before notify because on Android 8.0 and later a
                    // notification posted to a channel that does not exist is not shown.
                    NotificationChannelCreateUtils.createNotificationChannelOnO(DownloadService.this, "文件下载", "文件下载", NotificationManager.IMPORTANCE_LOW);
                    notificationManager.notify(1, builder.build());
                }
            }

            @Override
            public void downloading(float rate, long total, long cur) {
                // rate is a percentage and the cast truncates it, so 42.7 shows as 42 on the 0–100
                // bar.
                builder.setContentTitle("正在下载中..")
                        .setProgress(100, (int) rate, false)
                        .build();
                notificationManager.notify(1, builder.build());
            }

            @Override
            public void downloadSuccess(String filePath) {
                builder.setContentTitle("下载成功")
                        .build();
                notificationManager.notify(1, builder.build());
            }

            @Override
            public void downloadFailed(String msg) {
                // a request failure arrives before downloadStart, so no notification exists yet
                if (notificationManager != null) {
                    notificationManager.cancel(1);
                }
            }

            @Override
            public void downloadFinish() {
                if (notificationManager != null) {
                    notificationManager.cancel(1);
                }
            }
        });

    }
}
