/*
 * Stores live-room chat messages and user status records in a single Room database, and fills it
 * from JSON files downloaded over HTTP. The two save methods work the same way. Each validates its
 * input, downloads the file asynchronously with xUtils into the app files directory, and on
 * success hands the file to a private insert method. That method parses the file into a list,
 * rewrites each item's time as a relative value built from the push-stream times, stamps the room
 * id, and writes the rows through a DAO on a new thread.
 */
package com.pribetia.live.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.live.db.dao.LiveChatMessageDao;
import com.pribetia.live.db.dao.LiveUserStatusRecordDao;
import com.pribetia.live.db.entity.LiveChatMessage;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.message.content.LiveMessageLogContent;
import com.pribetia.live.util.download.DownloadUtils;
import com.pribetia.live.util.helper.RelativeTimeFormatter;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BztLiveDatabase extends RoomDatabase {
    private static final String DB_NAME = "bzt-live.db";
    /**
     * Lazily created singleton shared by every caller; reads and writes go through sLock.
     */
    private static BztLiveDatabase INSTANCE;
    private static final Object sLock = new Object();

    public static BztLiveDatabase getInstance(Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                // The application context is used so the singleton never holds on to an activity
                // or other short-lived context.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),BztLiveDatabase.class, DB_NAME).build();
            }
            return INSTANCE;
        }
    }

    public abstract LiveChatMessageDao liveChatMessageDao();

    public abstract LiveUserStatusRecordDao liveUserStatusRecordDao();

    /**
     * 下载并插入互动消息数据
     */
    public void saveLiveMessageDataFromFile(Context context, long roomId, String downloadUrl, List<String> pushStreamTimes){
        // An empty URL, a URL not starting with "http" (which still lets "https" through), or a
        // null context returns at once. No download starts and nothing is reported back.
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("http") || context == null){
            return;
        }
        // The name is unique per millisecond via the current time. The exists check removes any
        // leftover file at that exact path before the download writes to it.
        String savePath = context.getFilesDir() + "/chat_" + System.currentTimeMillis() + ".json";
        File saveFile = new File(savePath);
        if (saveFile.exists()){
            saveFile.delete();
        }
        RequestParams requestParams = DownloadUtils.getRequestParams(downloadUrl, savePath);
        // The get is asynchronous, so this method returns before any data is stored. Only
        // onSuccess does work; error and cancel just log, leaving the database unchanged and the
        // caller uninformed.
        x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Log.e("", "onWaiting:等待中...");
            }

            @Override
            public void onStarted() {
                Log.e("", "onWaiting:开始下载...");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                Log.e("", "下载成功");
                // Deleting right after this call is fine because insertLiveMessageData reads the
                // whole file into a string before it starts its thread.
                insertLiveMessageData(context, roomId, result, pushStreamTimes);
                if (result != null){
                    result.delete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("", "下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("", "下载取消");
            }

            @Override
            public void onFinished() {
                Log.e("", "下载完成");
            }
        });
    }

    /**
     * 下载并插入用户状态记录数据
     */
    public void saveLiveUserStatusRecordFromFile(Context context, long roomId, String downloadUrl, List<String> pushStreamTimes){
        // Same flow as saveLiveMessageDataFromFile, but the file is named with a "userLog_" prefix
        // and its rows go to the user status record table.
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("http") || context == null){
            return;
        }
        String savePath = context.getFilesDir() + "/userLog_" + System.currentTimeMillis() + ".json";
        File saveFile = new File(savePath);
        if (saveFile.exists()){
            saveFile.delete();
        }
        RequestParams requestParams = DownloadUtils.getRequestParams(downloadUrl, savePath);
        x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Log.e("", "onWaiting:等待中...");
            }

            @Override
            public void onStarted() {
                Log.e("", "onWaiting:开始下载...");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                Log.e("", "下载成功");
                // As with the message path, the file is fully read before insertUserLogData
                // returns, so it can be deleted immediately afterwards.
                insertUserLogData(context, roomId, result, pushStreamTimes);
                if (result != null){
                    result.delete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("", "下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("", "下载取消");
            }

            @Override
            public void onFinished() {
                Log.e("", "下载完成");
            }
        });
    }

    /**
     * Parsing runs on the calling callback thread. The inserts run on a new thread, one row per
     * message, each wrapping a LiveMessageLogContent as JSON together with its relative time and
     * the room id.
     */
    private void insertLiveMessageData(Context context, long roomId, File saveFile, List<String> pushStreamTimes){
        if (saveFile != null && saveFile.exists()){
            TypeToken<List<LiveMessageLogContent>> typeToken = new TypeToken<List<LiveMessageLogContent>>(){};
            List<LiveMessageLogContent> contents = GsonUtils.fromJson(FileIOUtils.readFile2String(saveFile), typeToken.getType());
            new Thread(() -> {
                // The formatter is built from the span list derived from pushStreamTimes, so every
                // message in this file is rebased against the same set of spans.
                RelativeTimeFormatter relativeTimeFormatter = new RelativeTimeFormatter(RelativeTimeFormatter.getTimeSpanList(pushStreamTimes));
                for (LiveMessageLogContent content : contents){
                    LiveChatMessage chatMessage = new LiveChatMessage();
                    chatMessage.setTimestamp(relativeTimeFormatter.getRelativeTime(content.getMsgTime()));
                    chatMessage.setRoomId(roomId);
                    // The whole content object is re-serialized. Together with the timestamp it
                    // forms the unique index key of live_chat_msg.
                    chatMessage.setMessageJson(GsonUtils.toJson(content));
                    LiveChatMessageDao liveChatMessageDao = getInstance(context).liveChatMessageDao();
                    liveChatMessageDao.insertLiveMessage(chatMessage);
                }
            }).start();
        }
    }

    /**
     * Unlike the message path, the parsed records are the entities themselves. They are modified
     * in place and then stored with one list insert rather than one call per row.
     */
    private void insertUserLogData(Context context, long roomId, File saveFile, List<String> pushStreamTimes){
        if (saveFile != null && saveFile.exists()){
            TypeToken<List<LiveUserStatusRecord>> typeToken = new TypeToken<List<LiveUserStatusRecord>>(){};
            List<LiveUserStatusRecord> contents = GsonUtils.fromJson(FileIOUtils.readFile2String(saveFile), typeToken.getType());
            new Thread(() -> {
                RelativeTimeFormatter relativeTimeFormatter = new RelativeTimeFormatter(RelativeTimeFormatter.getTimeSpanList(pushStreamTimes));
                for (LiveUserStatusRecord record : contents){
                    // operateTime is overwritten with its relative value, so the absolute time
                    // from the file is not kept in the stored row.
                    record.setOperateTime(relativeTimeFormatter.getRelativeTime(record.getOperateTime()));
                    record.setRoomId(roomId);
                }
                getInstance(context).liveUserStatusRecordDao().insertUserRecordList(contents);
            }).start();
        }
    }
}
