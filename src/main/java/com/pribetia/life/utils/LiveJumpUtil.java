/*
 * Routes deep-link URIs for five kinds of content to their pages. Each go method first checks
 * whether the home TabCatalogActivity is running. If it is not, the method stores the URI in
 * preferences under its own kind and starts the home page. If it is, the method reads query
 * parameters into the shared fields, clears the stored URI, opens the target page and, when
 * isFinished is set, finishes the calling activity. The two kinds that open in a web page first
 * pass shareDetailUrl through checkAppPage, and a failure on the running path ends in a toast.
 */
package com.pribetia.life.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.views.activity.AlbumDetailActivity;
import com.pribetia.life.views.activity.AppraisalContentActivity;
import com.pribetia.life.views.activity.CommonWebActivity;
import com.pribetia.life.views.activity.LiveExhibitionActivity;
import com.pribetia.life.views.activity.TabCatalogActivity;
import com.socks.library.KLog;

public class LiveJumpUtil {
    /**
     * Created by getInstance with a double-checked lock on the class.
     */
    public static LiveJumpUtil instance;
    private int detailType;
    private String activityDetailCode = "";
    private String activityCode = "";
    /**
     * Every go method shares these fields, and they keep their values between calls;
     * shareDetailTitle and shareDetailDesc start as null, the others as empty strings.
     */
    private String shareDetailUrl = "", shareDetailTitle, shareDetailDesc;
    private Context mContext;

    private LiveJumpUtil() {
        mContext = BaseApplication.getInstance();
    }

    /**
     * The check runs once without the lock and again inside it, so the constructor runs only once
     * even when the first calls race.
     */
    public static LiveJumpUtil getInstance() {
        if (instance == null) {
            synchronized (LiveJumpUtil.class) {
                if (instance == null) {
                    instance = new LiveJumpUtil();
                }
            }
        }
        return instance;
    }

    /*漫直播*/
    public void goBroadcast(Context context, Uri data, boolean isFinished) {
        // A null URI does nothing.
        if (data != null) {
            Activity activity = BaseApplication.findActivity(TabCatalogActivity.class);
            // When the home page is not running, the full URI string is saved under the broadcast
            // key and the home page is started instead of the target page.
            if (activity == null) {
                //记录URI
                PreferencesUtils.setBroadcastUri(context, data.toString());
                //启动首页面
                Intent intent = new Intent(context, TabCatalogActivity.class);
                context.startActivity(intent);
            } else {
                //页面已经初始化，直接启动
                try {
                    // exhibitionType is required: a missing or non-numeric value makes parseInt
                    // throw NumberFormatException, which lands in the catch and shows the toast
                    // before any page opens.
                    detailType = Integer.parseInt(data.getQueryParameter("exhibitionType"));
                    activityDetailCode = data.getQueryParameter("activityDetailCode");
                    activityCode = data.getQueryParameter("activityCode");
                    shareDetailUrl = data.getQueryParameter("shareDetailUrl");//分享的url
                    shareDetailTitle = data.getQueryParameter("shareDetailTitle");//分享的标题
                    shareDetailDesc = data.getQueryParameter("shareDetailDesc");//分享的描述
                    // The stored URI is cleared before the page starts, so it stays cleared even
                    // if starting the page fails.
                    PreferencesUtils.setBroadcastUri(context, "");
                    AlbumDetailActivity.start(context, detailType, activityCode, activityDetailCode, shareDetailUrl, shareDetailTitle, shareDetailDesc);
                    // isFinished needs an Activity context; the cast runs inside the try, after
                    // the target page has been started.
                    if (isFinished) {
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(context, "获取跳转参数失败");
                    e.printStackTrace();
                }
            }
        }
    }

    /*直播活动*/
    public void goLive(Context context, Uri data, boolean isFinished) {
        if (data == null) {
            return;
        }

        Activity activity = BaseApplication.findActivity(TabCatalogActivity.class);
        if (activity == null) {
            // On this path exceptions are only printed, and no toast is shown.
            try {
                //记录URI
                PreferencesUtils.setLiveExhibitionUri(context, data.toString());
                //启动首页面
                Intent intent = new Intent(context, TabCatalogActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //页面已经初始化，直接启动
            try {
                // Only the activity code and the share fields are read; detailType and
                // activityDetailCode keep whatever earlier calls set.
                activityCode = data.getQueryParameter("activityCode");
                shareDetailUrl = data.getQueryParameter("shareDetailUrl");//分享的url
                shareDetailTitle = data.getQueryParameter("shareDetailTitle");//分享的标题
                shareDetailDesc = data.getQueryParameter("shareDetailDesc");//分享的描述
                PreferencesUtils.setLiveExhibitionUri(context, "");
                LiveExhibitionActivity.start(context, activityCode, shareDetailUrl, shareDetailTitle, shareDetailDesc);
                if (isFinished) {
                    ((Activity) context).finish();
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "获取跳转参数失败");
                e.printStackTrace();
            }
        }
    }

    /*精品课程*/
    public void goSelection(Context context, Uri data, boolean isFinished) {
        if (data == null) {
            return;
        }

        Activity activity = BaseApplication.findActivity(TabCatalogActivity.class);
        if (activity == null) {
            try {
                //记录URI
                PreferencesUtils.setSelectionUri(context, data.toString());
                //启动首页面
                Intent intent = new Intent(context, TabCatalogActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //页面已经初始化，直接启动
            try {
                // The parameters match goBroadcast except exhibitionType, so no number parsing can
                // fail here.
                activityDetailCode = data.getQueryParameter("activityDetailCode");
                activityCode = data.getQueryParameter("activityCode");
                shareDetailUrl = data.getQueryParameter("shareDetailUrl");//分享的url
                shareDetailTitle = data.getQueryParameter("shareDetailTitle");//分享的标题
                shareDetailDesc = data.getQueryParameter("shareDetailDesc");//分享的描述
                PreferencesUtils.setSelectionUri(context, "");
                AppraisalContentActivity.start(context, activityCode, activityDetailCode, shareDetailUrl, shareDetailTitle, shareDetailDesc);
                if (isFinished) {
                    ((Activity) context).finish();
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "获取跳转参数失败");
                e.printStackTrace();
            }
        }
    }

    /*活动*/
    public void goCampaign(Context context, Uri data, boolean isFinished) {
        if (data == null) {
            return;
        }

        Activity activity = BaseApplication.findActivity(TabCatalogActivity.class);
        if (activity == null) {
            try {
                //记录URI
                PreferencesUtils.setCampaignUri(context, data.toString());
                //启动首页面
                Intent intent = new Intent(context, TabCatalogActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //页面已经初始化，直接启动
            try {
                activityDetailCode = data.getQueryParameter("activityDetailCode");
                activityCode = data.getQueryParameter("activityCode");
                shareDetailUrl = data.getQueryParameter("shareDetailUrl");//分享的url
                shareDetailTitle = data.getQueryParameter("shareDetailTitle");//分享的标题
                shareDetailDesc = data.getQueryParameter("shareDetailDesc");//分享的描述
                PreferencesUtils.setCampaignUri(context, "");
                // The URL must pass checkAppPage before CommonWebActivity opens it. A rejected URL
                // throws IllegalArgumentException, which is caught below, so the toast appears and
                // no page opens, although the stored URI has already been cleared.
                checkAppPage(shareDetailUrl);
                CommonWebActivity.start(context, shareDetailUrl);
                if (isFinished) {
                    ((Activity) context).finish();
                }
            } catch (Exception e) {
                KLog.e("活动  " + e.toString());
                ToastUtil.showToast(context, "获取跳转参数失败");
                e.printStackTrace();
            }
        }
    }

    /*线下课程*/
    public void goOfflineCourse(Context context, Uri data, boolean isFinished) {
        // Same two-branch flow as goCampaign, with its own preference key.
        if (data == null) return;

        Activity activity = BaseApplication.findActivity(TabCatalogActivity.class);
        if (activity == null) {
            try {
                //记录URI
                PreferencesUtils.setOfflineCourseUri(context, data.toString());
                //启动首页面
                Intent intent = new Intent(context, TabCatalogActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Only the share fields are read; activityCode and activityDetailCode keep values
                // from earlier calls and are not used here.
                shareDetailUrl = data.getQueryParameter("shareDetailUrl");//分享的url
                shareDetailTitle = data.getQueryParameter("shareDetailTitle");//分享的标题
                shareDetailDesc = data.getQueryParameter("shareDetailDesc");//分享的描述
                PreferencesUtils.setOfflineCourseUri(context, "");
                checkAppPage(shareDetailUrl);
                CommonWebActivity.start(context, shareDetailUrl);
                if (isFinished) {
                    ((Activity) context).finish();
                }
            } catch (Exception e) {
                KLog.e("线下课程  " + e.toString());
                ToastUtil.showToast(context, "获取跳转参数失败");
                e.printStackTrace();
            }
        }
    }

    /** A link's page opens only on the app's own web hosts, over http or https. */
    private static void checkAppPage(String url) {
        // Both tests must pass: the scheme must be http or https, and the host must be one of the
        // two listed names, each compared ignoring case. For example, "HTTPS" on a listed host
        // passes, while a file: URL, or an https URL on any other host, throws
        // IllegalArgumentException carrying the URL.
        Uri uri = Uri.parse(url);
        if (!("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                || !("portal.example".equalsIgnoreCase(uri.getHost()) || "school.example".equalsIgnoreCase(uri.getHost()))) {
            throw new IllegalArgumentException(url);
        }
    }

}
