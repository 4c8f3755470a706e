/*
 * Wraps one app-private SharedPreferences file, named by PREFERENCE_NAME, with typed get and put
 * helpers. It also stores a string list as one count key plus one key per index, and offers named
 * accessors for user, room, talk-ban and server URL settings that call the typed helpers with
 * fixed keys. Every method opens the file through the Context it is given, except the
 * search-history pair, which uses the static mContext set by setContext. Public typed writes
 * commit synchronously and return commit()'s result, while the private and list writes discard it.
 */
package com.pribetia.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * //请不要随便改key
 */
public class PreferencesUtils {
    /**
     * Only putSearchHistoryList and getSearchHistoryList read this. setContext must run before
     * them, because a null context makes the getSharedPreferences call throw NullPointerException.
     */
    public static Context mContext;
    /**
     * Not final, and every method looks the file up by this name at call time. Reassigning it
     * sends later reads and writes to a different file and leaves the earlier data in the old one.
     */
    public static String PREFERENCE_NAME = "bztLive";


    public static void setContext(Context context){
        mContext=context;
    }

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param data
     * @return
     */
    public static boolean putString(Context context, String key, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread and returns false if the write
        // fails; that flag is passed back to the caller.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        return editor.commit();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {
        // Returns null when the key is absent. Like every getter here, reading a key that was
        // stored with another type makes SharedPreferences throw ClassCastException, so each key
        // must keep a single type.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param data
     * @return
     */
    public static boolean putInt(Context context, String key, int data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, data);
        return editor.commit();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static int getInt(Context context, String key) {
        // -1 comes back when the key is unset, so a caller cannot tell an unset key from a stored
        // -1.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param data
     * @return
     */
    public static boolean putLong(Context context, String key, long data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, data);
        return editor.commit();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static long getLong(Context context, String key) {
        // As with getInt, an unset key and a stored -1 read the same.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * 保存Float数据
     *
     * @param context
     * @param key
     * @param data
     * @return
     */
    public static boolean putFloat(Context context, String key, float data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, data);
        return editor.commit();
    }

    /**
     * 获取Float数据
     *
     * @param context
     * @param key
     * @return
     */
    public static float getFloat(Context context, String key) {
        // The int -1 widens to -1.0f as the default for an unset key.
        return getFloat(context, key, -1);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param data
     * @return
     */
    public static boolean putBoolean(Context context, String key, boolean data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, data);
        return editor.commit();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        // An unset key reads as false, the same as a stored false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }


    /**
     * Same write as putInt but without returning commit()'s result; only the list helpers use it.
     */
    private static void putIntValue(Context context, String key, int value) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * String counterpart of putIntValue, also discarding commit()'s result.
     */
    private static void putStringValue(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stores the list as key+"size" holding the count and key+i holding element i. For example,
     * key "h" with ["a","b"] writes hsize=2, h0="a" and h1="b". A null list leaves whatever was
     * stored untouched, and an empty list clears the old entries and writes a count of 0. Each
     * entry is committed on its own.
     */
    public static void putStrListValue(Context context, String key, List<String> values) {
        if (values == null) {
            return;
        }

        // Clearing first uses the old count, so shrinking from 5 items to 2 also removes h2, h3
        // and h4 instead of leaving them behind.
        removeStrList(context, key);
        int size = values.size();
        // 保存列表大小
        putIntValue(context, key + "size", size);
        for (int i = 0; i < size; i++) {
            putStringValue(context, key + i, values.get(i));
        }
    }

    /**
     * Relies on mContext having been set through setContext.
     */
    public static void putSearchHistoryList(List<String> values) {
        putStrListValue(mContext, "search_history_list", values);
    }

    public static List<String> getSearchHistoryList() {
        return getStrListValue(mContext, "search_history_list");
    }

    private static int getIntValue(Context context, String key, int defValue) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preference.getInt(key, defValue);
    }

    private static String getStringValue(Context context, String key, String defValue) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preference.getString(key, defValue);
    }

    /**
     * The count defaults to 0, so a list that was never written comes back empty rather than null.
     * An index key that is missing comes back as a null element.
     */
    public static List<String> getStrListValue(Context context, String key) {
        List<String> strList = new ArrayList<String>();
        int size = getIntValue(context, key + "size", 0);
        for (int i = 0; i < size; i++) {
            strList.add(getStringValue(context, key + i, null));
        }
        return strList;
    }

    /**
     * The stored count is the only record of which index keys exist, so with no count stored
     * nothing is removed.
     */
    public static void removeStrList(Context context, String key) {
        int size = getIntValue(context, key + "size", 0);
        if (size == 0) {
            return;
        }
        remove(context, key + "size");
        for (int i = 0; i < size; i++) {
            remove(context, key + i);
        }
    }

    /**
     * subStr must be non-null because equals is called on it. Every entry equal to subStr is
     * collected, not only the first. removeAll then drops all of those entries from the in-memory
     * copy, and the remainder is written back through putStrListValue, which numbers the entries
     * again from 0.
     */
    public static void removeStrListItem(Context context, String key, String subStr) {
        int size = getIntValue(context, key + "size", 0);
        if (size == 0) {
            return;
        }

        List<String> allValues = getStrListValue(context, key);
        List<String> delValues = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            if (subStr.equals(allValues.get(i))) {
                if (i >= 0 && i < size) {
                    // 删除此搜索项
                    delValues.add(allValues.get(i));
                    remove(context, key + i);
                    // 重新设置size
                    putIntValue(context, key + "size", size - 1);
                }
            }
        }

        // get validValues
        allValues.removeAll(delValues);
        // This rewrite, not the per-index removals above, decides the final stored order and
        // count.
        putStrListValue(context, key, allValues);
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Deletes every key in the file, including list entries, server URLs and the user fields.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    //---------------- server url for uploaded files ----------------

    public static String getServerUrlUploaded(Context context, String defaultValue) {
        // The getter and setter each declare this key string separately, so both must keep the
        // same text.
        String key = "Pref_Key_Server_Url_Uploaded";
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static boolean setServerUrlUploaded(Context context, String serverUrlUploaded) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String key = "Pref_Key_Server_Url_Uploaded";
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, serverUrlUploaded);
        return editor.commit();
    }

    public static String getServerUrlBase(Context context, String defaultValue) {
        // As with the uploaded-files URL, both methods must use the same key text.
        String key = "Pref_Key_Server_Url_Base";
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static boolean setServerUrlBase(Context context, String serverUrlBase) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String key = "Pref_Key_Server_Url_Base";
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, serverUrlBase);
        return editor.commit();
    }

    public static void setOrgCode(Context context,String orgCode){
        PreferencesUtils.putString(context,"orgCode",orgCode);
    }

    public static void setOrgName(Context context,String orgName){
        PreferencesUtils.putString(context,"orgName",orgName);
    }

    /**
     * Both ban flags read back as false until they are set.
     */
    public static void setFobidTalk(Context context,boolean flag){
        PreferencesUtils.putBoolean(context,"fobidTalk",flag);
    }

    public static void setFobidAllTalk(Context context,boolean flag){
        PreferencesUtils.putBoolean(context,"fobidAllTalk",flag);
    }

    public static boolean getFobidTalk(Context context){
        return PreferencesUtils.getBoolean(context,"fobidTalk",false);
    }

    public static boolean getFobidAllTalk(Context context){
        return PreferencesUtils.getBoolean(context,"fobidAllTalk",false);
    }

    /**
     * The string user fields read null and userRole and roomId read -1 until the matching setter
     * has run.
     */
    public static String getUserCode(Context context) {
        return PreferencesUtils.getString(context, "userCode");
    }

    public static String getUserName(Context context) {
        return PreferencesUtils.getString(context, "userName");
    }

    public static void setUserCode(Context context,String userCode){
        PreferencesUtils.putString(context,"userCode",userCode);
    }

    public static void setUserName(Context context,String userName){
        PreferencesUtils.putString(context,"userName",userName);
    }

    public static int getUserRole(Context context) {
        return PreferencesUtils.getInt(context, "userRole");
    }

    public static void setUserRole(Context context,int userRole){
        PreferencesUtils.putInt(context,"userRole",userRole);
    }

    public static String getSpeakName(Context context){
        return PreferencesUtils.getString(context,"speakName");
    }

    public static void setSpeakName(Context context,String speakName){
        PreferencesUtils.putString(context,"speakName",speakName);
    }

    public static String getResName(Context context){
        return PreferencesUtils.getString(context,"resName");
    }

    public static void setResName(Context context,String resName){
        PreferencesUtils.putString(context,"resName",resName);
    }

    public static int getRoomId(Context context){
        return PreferencesUtils.getInt(context,"roomId");
    }

    public static void setRoomId(Context context,int roomId){
        PreferencesUtils.putInt(context,"roomId",roomId);
    }

    public static String getAvatarsImg(Context context) {
        return PreferencesUtils.getString(context, "avatarsImg");
    }

    public static void setAvatarsImg(Context context,String img){
        PreferencesUtils.putString(context,"avatarsImg",img);
    }

    public static String getOrgName(Context context) {
        return PreferencesUtils.getString(context, "orgName");
    }

}
