/*
 * Keeps one shared DeviceManager that holds the chosen renderer, the play URL and the host
 * activity, and polls that renderer's AVTransport state once a second. getDeviceStatus() starts
 * the poll after a current device is set. Each tick subscribes until that succeeds, then sends
 * GetTransportInfo. A STOPPED reply runs clearDevice on the UI thread, which removes the on-screen
 * icon and drops the device, URL, poll and subscription. registerActivity must come before
 * polling, because the STOPPED path posts its work through that activity.
 */
package com.pribetia.dlna.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.pribetia.dlna.control.VideoPlayListener;
import com.pribetia.dlna.utils.DLnaViewUtils;
import com.pribetia.dlna.utils.TimeUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class DeviceManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private volatile static DeviceManager instance;
    private String tag = DeviceManager.class.getSimpleName();
    private Activity activity;
    private String playUrl;
    private ControlPoint controlPoint;
    /**
     * A single worker thread runs every poll tick, so two ticks never run at the same time.
     */
    private ScheduledExecutorService singleDurationService = Executors.newSingleThreadScheduledExecutor();
    private VideoPlayListener videoPlayListener;

    /**
     * Becomes true once a subscribe call succeeds; clearDevice resets it so the next poll
     * subscribes again.
     */
    private boolean isSubscribe;
    /**
     * Handle of the poll now scheduled; a new getDeviceStatus() call cancels it before it
     * schedules another.
     */
    private Future future;
    private Device currentDevice = null;

    /**
     * The lock is taken only while instance is still null. The second check inside the lock stops
     * two racing threads from each creating one.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }


    public void initMediaPlayListener(VideoPlayListener mediaPlayListener) {
        this.videoPlayListener = mediaPlayListener;
    }

    public VideoPlayListener getVideoPlayListener() {
        return videoPlayListener;
    }


    public synchronized void setCurrentDevice(Device currentDevice) {
        this.currentDevice = currentDevice;
    }

    public synchronized Device getCurrentDevice() {
        return currentDevice;
    }

    public void setDevicePlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDevicePlayUrl() {
        return playUrl;
    }

    public void registerActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns at once when no device is set. Otherwise it builds a fresh ControlPoint and cancels
     * any earlier poll, so only one poll runs; the new poll fires at once and then every second.
     */
    public synchronized void getDeviceStatus() {
        if (getCurrentDevice() == null) {
            return;
        }

        controlPoint = new ControlPoint();
        if (future != null) {
            future.cancel(true);
        }
        future = singleDurationService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Device device = getCurrentDevice();
                if (device == null) {
                    return;
                }
                // Subscribing is retried on every tick until the call returns true.
                if (!isSubscribe) {
                    isSubscribe = controlPoint.subscribe(device.getService("urn:schemas-upnp-org:service:AVTransport:1"));
                    Log.d(tag, "订阅" + isSubscribe);
                }

                String transportState = getDeviceStatus(device);
                String formatTransportState = TimeUtils.formatTransportState(transportState);
                // Only STOPPED ends the session. PLAYING or NO_MEDIA_PRESENT, which is what null
                // and unknown replies map to, are just logged and polling goes on.
                if (!TextUtils.isEmpty(formatTransportState) && formatTransportState.equalsIgnoreCase("STOPPED")) {
                    // clearDevice changes views, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearDevice();
                        }
                    });
                }
                Log.d(tag, "请求设备状态值" + formatTransportState);

            }
        }, 0, 1, TimeUnit.SECONDS);
    }


    /**
     * The icon is removed first, through DLnaViewUtils, which finds the activity through this
     * singleton; then the URL, poll and subscription state are cleared.
     */
    public void clearDevice() {
        if (activity != null) {
            new DLnaViewUtils().removeDLnaIcon();
        }

        if (currentDevice != null) {
            currentDevice = null;
        }

        if (!TextUtils.isEmpty(playUrl)) {
            playUrl = null;
        }

        // Setting future to null means a later getDeviceStatus() has nothing left to cancel.
        if (future != null) {
            future.cancel(true);
            future = null;
        }

        if (controlPoint != null) {
            controlPoint.unsubscribe();
            controlPoint = null;
        }
        isSubscribe = false;
    }


    /**
     * Sends GetTransportInfo with InstanceID 0 and passes the reply through formatTransportState.
     * A missing service, a missing action or a failed post each give NO_MEDIA_PRESENT, so the
     * result is never null.
     */
    private synchronized String getDeviceStatus(Device device) {
        Service srv = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (srv == null) {
            return TimeUtils.formatTransportState(null);
        }

        Action act = srv.getAction("GetTransportInfo");
        if (act == null) {
            return TimeUtils.formatTransportState(null);
        }

        act.setArgumentValue("InstanceID", "0");

        // When the post succeeds, CurrentTransportState is read from the action's output
        // arguments.
        if (act.postControlAction()) {
            String invalue = act.getArgumentValue("CurrentTransportState");
            System.out.println("current state:" + invalue);
            return TimeUtils.formatTransportState(act.getArgumentValue("CurrentTransportState"));
        } else {
            return TimeUtils.formatTransportState(null);
        }
    }


}
