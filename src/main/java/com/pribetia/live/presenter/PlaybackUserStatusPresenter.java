/*
 * Loads a room's user status records for playback and passes them to a user status view.
 * getPlaybackUserList runs the database query on an RxJava io thread and delivers the list, or a
 * failure, on the main thread. Both the request and the callbacks depend on the inherited context
 * and on the view being set. onDestroy clears both, so once destroyed the presenter stays silent.
 * A private helper builds a fixed list of records from JSON literals.
 */
package com.pribetia.live.presenter;

import android.content.Context;

import com.pribetia.live.db.BztLiveDatabase;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.views.interface4view.IUserStatusView;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PlaybackUserStatusPresenter extends BasePresenter {

    /**
     * Receives results; set by the constructor and nulled by onDestroy.
     */
    private IUserStatusView iUserStatusView;

    /**
     * Passes the context up to BasePresenter, which also creates the three-thread pool; this
     * presenter reads that inherited context rather than keeping its own.
     */
    public PlaybackUserStatusPresenter(Context context, IUserStatusView iUserStatusView) {
        super(context);
        this.iUserStatusView = iUserStatusView;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy clears context and shuts down the pool, and clearing the view here makes
        // every later null check fail.
        super.onDestroy();
        iUserStatusView = null;
    }

    /**
     * 若需要测试数据，可以调用 generateTestUserList(); 来生成测试用户列表
     * @param roomId
     * @param endTime 根据结束时间来筛选用户列表
     */
    public void getPlaybackUserList(final long roomId, final long endTime){
        // No request is made, and no callback follows, unless both context and view are set.
        if(context != null && iUserStatusView != null) {
            // Observable.just(1) only starts the chain; the map ignores its value.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Function<Integer, List<LiveUserStatusRecord>>() {
                        @Override
                        public List<LiveUserStatusRecord> apply(Integer integer) throws Exception {
                            // The list is passed on unchanged, with no filtering or reordering,
                            // and endTime is the only time filter applied. A null result is
                            // rejected by RxJava's map as a NullPointerException and ends in
                            // onError.
                            return BztLiveDatabase.getInstance(context).liveUserStatusRecordDao().getLiveUserList(roomId, endTime);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<LiveUserStatusRecord>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<LiveUserStatusRecord> userList) {
                            // Checked again on the main thread, since onDestroy may run while the
                            // query is pending; endTime is passed back together with the list.
                            if(context != null && iUserStatusView != null) {
                                iUserStatusView.onGetPlaybackUserList(endTime, userList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any exception thrown by the query, or a null result, reaches here
                            // and becomes the view's fail callback, without the throwable.
                            if(context != null && iUserStatusView != null) {
                                iUserStatusView.onGetPlaybackUserListFail();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Builds twelve records in literal order from JSON that differs only in the userName and
     * userCode values; every other field is the same in all of them.
     */
    private List<LiveUserStatusRecord> generateTestUserList(){
        List<LiveUserStatusRecord> userStatusRecordList = new ArrayList<>();

        // One Gson instance is reused for all twelve parses.
        Gson gson = new Gson();

        // Each fromJson call returns a new record, so reusing s and liveUserStatusRecord below
        // does not overwrite entries already added.
        String s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户0\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529910\"}";
        LiveUserStatusRecord liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);

        userStatusRecordList.add(liveUserStatusRecord);
        // The same pattern repeats for the next eleven records.
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户1\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529911\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户2\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529912\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户3\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529913\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户4\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529914\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户5\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529915\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户6\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529916\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户7\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529917\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户8\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529918\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户9\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529919\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户10\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529920\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);
        s = "{\"deviceType\":\"30\",\"operateTime\":1578968785000,\"operateType\":10,\"userRole\":30,\"userName\":\"测试用户11\",\"avatar\":\"img/a47.jpg\",\"userCode\":\"YH101620191200529921\"}";
        liveUserStatusRecord = gson.fromJson(s, LiveUserStatusRecord.class);
        userStatusRecordList.add(liveUserStatusRecord);

        // Returned as a mutable ArrayList that the caller owns.
        return userStatusRecordList;
    }

}
