/*
 * Provides named getters and setters over the inherited preference helpers. Each pair reads and
 * writes one value under a literal key, so the getter and setter of a pair must use the same
 * string, and renaming a key leaves values stored under the old key unread. The login state
 * (session, login name, password, phone number, auto-login and login flags) sits beside the
 * network status, a search-history list and five URIs.
 */
package com.pribetia.life.utils;

import android.content.Context;

import java.util.List;

/**
 * The app's stored settings and login state, kept in the same preferences file as
 * com.pribetia.live.util.PreferencesUtils. getAccount holds the server session id
 * (longlifesessionid4pad); the login name is kept under loginAccount.
 */
public class PreferencesUtils extends com.pribetia.live.util.PreferencesUtils {

    /**
     * EduplatBztBiz.changePwdNoPhoneVerify and SignInBiz.signIn read this on each call and send it
     * as the session, so a value stored with setAccount takes effect for the requests made after
     * it.
     */
    public static String getAccount(Context context) {
        return getString(context, "account");
    }

    public static void setAccount(Context context, String account) {
        putString(context, "account", account);
    }

    public static String getLoginAccount(Context context) {
        return getString(context, "loginAccount");
    }

    public static void setLoginAccount(Context context, String loginAccount) {
        putString(context, "loginAccount", loginAccount);
    }

    public static String getPassword(Context context) {
        return getString(context, "password");
    }

    public static void setPassword(Context context, String password) {
        putString(context, "password", password);
    }

    public static String getPhoneNum(Context context) {
        return getString(context, "phoneNum");
    }

    public static void setPhoneNum(Context context, String phoneNum) {
        putString(context, "phoneNum", phoneNum);
    }

    public static void setFlagAutoLogin(Context context, boolean flag) {
        putBoolean(context, "flagAutoLogin", flag);
    }

    public static void setLoginFlag(Context context, int flag) {
        putInt(context, "loginFlag", flag);
    }

    /**
     * Returns false when the key has never been written, because false is the default passed here.
     */
    public static boolean getNetWorkStatus(Context context) {
        return getBoolean(context, "netWorkStatus", false);
    }

    public static void setNetWorkStatus(Context context, boolean status) {
        putBoolean(context, "netWorkStatus", status);
    }

    /**
     * The search history goes through the inherited list helpers under the single key
     * resSearchHistoryList, and it is read and written as a whole list.
     */
    public static List<String> getResSearchHistoryList(Context context) {
        return getStrListValue(context, "resSearchHistoryList");
    }

    public static void putResSearchHistoryList(Context context, List<String> values) {
        putStrListValue(context, "resSearchHistoryList", values);
    }

    /**
     * Each of the five URIs from here on has its own key, named after it, and each getter returns
     * what its matching setter last stored.
     */
    public static String getBroadcastUri(Context context) {
        return getString(context, "broadcastUri");
    }

    public static void setBroadcastUri(Context context, String uri) {
        putString(context, "broadcastUri", uri);
    }

    public static String getLiveExhibitionUri(Context context) {
        return getString(context, "liveExhibitionUri");
    }

    public static void setLiveExhibitionUri(Context context, String uri) {
        putString(context, "liveExhibitionUri", uri);
    }

    public static String getSelectionUri(Context context) {
        return getString(context, "selectionUri");
    }

    public static void setSelectionUri(Context context, String uri) {
        putString(context, "selectionUri", uri);
    }

    public static String getCampaignUri(Context context) {
        return getString(context, "campaignUri");
    }

    public static void setCampaignUri(Context context, String uri) {
        putString(context, "campaignUri", uri);
    }

    public static String getOfflineCourseUri(Context context) {
        return getString(context, "offlineCourseUri");
    }

    public static void setOfflineCourseUri(Context context, String uri) {
        putString(context, "offlineCourseUri", uri);
    }
}
