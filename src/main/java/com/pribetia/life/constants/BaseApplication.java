/*
 * An Application subclass that records each activity in a static list, in creation order, from its
 * creation until its destruction. It offers lookups and bulk finishing over that list. onCreate
 * publishes the instance first and clears the list. It then sets up the utility, xUtils, video
 * player, live preferences, WeChat share and live SDK libraries before registering the lifecycle
 * callbacks. A static play id is also kept here for screens to share.
 */
package com.pribetia.life.constants;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pribetia.life.R;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.wx.BztWxShare;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the stack of open activities (from the activity lifecycle) and does
 * the one-time setup of the libraries the app's code calls.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static final List<Activity> activityStack = new ArrayList<>();
    private static String playOnlyId;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activityStack.clear();
        Utils.init(this);
        x.Ext.init(this);
        // Whether video may play on mobile data is read from the stored preference each time the
        // app starts.
        VideoViewManager.instance().setPlayOnMobileNetwork(PreferencesUtils.getNetWorkStatus(this));
        com.pribetia.live.util.PreferencesUtils.setContext(this);
        BztWxShare.getInstance().setWxAppId(getString(R.string.life_wx_app_id));
        // the live classroom SDK: its server and message engine (live activities enter by join code)
        BztLiveSdk.initBaseUrl("http://live.example/");
        BztLiveSdk.setMessageEngineFactory(BztLiveSdk.MessageEngineEnum.TENCENT);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The list is ordered by creation. finishActivity may remove an entry earlier,
                // which makes the later removal on destruction a no-op.
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The most recent open activity of the given class, or null. */
    public static Activity findActivity(Class<?> cls) {
        // Searching from the end returns the newest match. Classes must match exactly, so a
        // subclass of cls is not found.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass().equals(cls)) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity that is already finishing is not finished again, but it is still removed
            // from the list.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries from activityStack while the
        // loop runs.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public static void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
    }

    public static void finishAllActivityExceptTargetActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Every open instance of cls is kept, not just the newest one.
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * This is a plain static holder that nothing in this class clears, so it keeps the last value
     * set.
     */
    public static void setPlayOnlyId(String id) {
        playOnlyId = id;
    }

    public static String getPlayOnlyId() {
        return playOnlyId;
    }
}
