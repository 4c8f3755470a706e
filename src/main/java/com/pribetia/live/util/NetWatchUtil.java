package com.pribetia.live.util;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;
import com.pribetia.live.common.presenter.LiveReportPresenter;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.netease.NetPingUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watches the network while a class plays: pings the stream's host every few seconds for as long
 * as the room screen lives (NetPingUtil warns and reports a weak network), and reports the
 * delay of the user's network to the server.
 */
public class NetWatchUtil {

    private static final long PERIOD_SECONDS = 5;
    private static final NetWatchUtil INSTANCE = new NetWatchUtil();

    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "net-watch");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> watch;

    public static NetWatchUtil getInstance() {
        return INSTANCE;
    }

    /** Starts watching the stream's host for the screen, in place of the watch running before. */
    public synchronized void netWatch(Activity activity, final String url) {
        if (watch != null) {
            watch.cancel(false);
        }
        final WeakReference<Activity> screen = new WeakReference<>(activity);
        watch = pinger.scheduleWithFixedDelay(() -> {
            Activity current = screen.get();
            if (current == null || current.isFinishing() || current.isDestroyed()) {
                stop();
                return;
            }
            NetPingUtil.getInstance().startDiagnose(url);
        }, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void stop() {
        if (watch != null) {
            watch.cancel(false);
            watch = null;
        }
    }

    /** Reports the user's network delay (ms) in the room. */
    public void netPoorReport(long roomId, float delay) {
        new LiveReportPresenter(Utils.getApp(), null)
                .saveUserNetwork(roomId, UserInfoConfig.getInstance().getUserCode(), String.valueOf(delay));
    }
}
