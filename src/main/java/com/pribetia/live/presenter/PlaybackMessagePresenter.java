/*
 * Loads a room's recorded chat messages for playback and hands them to a chat view. The two
 * shorter overloads pass their arguments into the four-argument method. That method queries the
 * local database on an RxJava io thread and turns each stored row's JSON into a
 * ChatMessageContent. It keeps only the messages that pass LiveChatManager's review check, then
 * reports the list or a failure to the view on the main thread. onDestroy clears the view, after
 * which pending and new requests report nothing.
 */
package com.pribetia.live.presenter;

import android.content.Context;

import com.pribetia.live.db.BztLiveDatabase;
import com.pribetia.live.db.entity.LiveChatMessage;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.util.DbMessageTransformer;
import com.pribetia.live.views.interface4view.IChatMessageView;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaybackMessagePresenter extends BasePresenter{

    private IChatMessageView iChatMessageView;
    /**
     * Kept in its own field, so it stays set after the inherited context is cleared; once
     * onDestroy runs, only the view field gates the callbacks.
     */
    private Context mContext;

    public PlaybackMessagePresenter(Context context, IChatMessageView iChatMessageView) {
        super(context);
        this.mContext = context;
        this.iChatMessageView = iChatMessageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the view makes the checks in the request and in its callbacks fail, so results
        // that arrive later are dropped.
        iChatMessageView = null;
    }

    /**
     * 若需要测试数据，可以调用 generateTestMessageList(10); 来生成测试消息
     * @param limitStartTime 作为查询的结束时间使用
     */
    public void getPlaybackChatMessageList(long roomId, long limitStartTime){
        // A limit of -1 loads every matching message; e.g. (5, 1000) becomes (5, 1000, -1) and
        // then (5, -1, 1000, -1), so the given time is the end time and the start time is fixed at
        // -1.
        getPlaybackChatMessageList(roomId, limitStartTime, -1);
    }

    /**
     * @param limitStartTime 作为查询的结束时间使用
     * @param limit 需要加载的消息条目数量，<=0时取所有满足条件的数据
     */
    public void getPlaybackChatMessageList(long roomId, long limitStartTime, int limit){
        getPlaybackChatMessageList(roomId, -1, limitStartTime, limit);
    }

    /**
     * @param limit 要获取的消息数量
     */
    public void getPlaybackChatMessageList(long roomId, long startTime, final long limitEndTime, final int limit){
        // Without a view or context the request is skipped silently, with no callback.
        if(mContext != null && iChatMessageView != null) {
            // subscribeOn and the first observeOn both use the io scheduler, so the query and the
            // conversion run off the main thread; only the result callbacks switch to the main
            // thread.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Function<Integer, List<LiveChatMessage>>() {
                        @Override
                        public List<LiveChatMessage> apply(Integer integer) throws Exception {
                            List<LiveChatMessage> messageList;
                            // A positive limit uses the limited query and reverses its result in
                            // place, e.g. [a, b, c] becomes [c, b, a]; a zero or negative limit
                            // uses the unlimited query, kept in the order the DAO returns.
                            if(limit > 0) {
                                messageList = BztLiveDatabase.getInstance(mContext).liveChatMessageDao().getLimitLiveChatMessageList(roomId, startTime, limitEndTime, limit);
                                if (messageList != null && messageList.size() > 1) {
                                    Collections.reverse(messageList); //倒序
                                }
                            } else {
                                messageList = BztLiveDatabase.getInstance(mContext).liveChatMessageDao().getLiveChatMessageList(roomId, startTime, limitEndTime);
                            }

                            // If the DAO returns null, RxJava's map rejects it with a
                            // NullPointerException, which ends in onError and the fail callback.
                            return messageList;
                        }
                    })
                    .map(new Function<List<LiveChatMessage>, List<ChatMessageContent>>() {
                        @Override
                        public List<ChatMessageContent> apply(List<LiveChatMessage> liveChatMessageList) throws Exception {
                            // Always returns a list, empty when the input is null or empty, so
                            // onNext never receives null.
                            List<ChatMessageContent> messageList = new ArrayList<>();
                            if (null != liveChatMessageList && liveChatMessageList.size() > 0) {
                                for (LiveChatMessage message : liveChatMessageList){

                                    if(null == message) {
                                        continue;
                                    }

                                    // A message is kept only if conversion yields a non-null
                                    // object and LiveChatManager accepts its suggestion value; all
                                    // others are dropped without error.
                                    ChatMessageContent msg = DbMessageTransformer.toMessage(message.getMessageJson(), ChatMessageContent.class);

                                    //根据审核规则检查是否能通过
                                    if(null != msg && LiveChatManager.getInstance().isSuggestPass(msg.getSuggestion())) {
                                        messageList.add(msg);
                                    }
                                }
                            }

                            return messageList;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<ChatMessageContent>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(List<ChatMessageContent> messageContentList) {
                            // Rechecked on the main thread because onDestroy may have cleared the
                            // view while the query ran.
                            if(mContext != null && iChatMessageView != null) {
                                iChatMessageView.onGetPlaybackChatMessageList(startTime, limitEndTime, messageContentList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached on any exception from the DAO, the transformer or the review
                            // check, and on a null query result.
                            if(mContext != null && iChatMessageView != null) {
                                iChatMessageView.onGetPlaybackChatMessageListFail();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Builds count entries by parsing the same JSON literal, each a separate but equal object; a
     * negative count becomes 10 and zero gives an empty list.
     */
    private List<ChatMessageContent> generateTestMessageList(int count){
        if(count < 0) {
            count = 10;
        }

        List<ChatMessageContent> messageContentList = new ArrayList<>();

        Gson gson = new Gson();

        for (int i = 0; i < count; i++) {
            String msg = "{\"user\":{\"userCode\":\"7147\",\"userName\":\"游客\",\"avatar\":\"img/a47.jpg\",\"userRole\":30,\"deviceType\":0},\"content\":\"士大夫\"}";
            ChatMessageContent chatMessageContent = gson.fromJson(msg, ChatMessageContent.class);
            messageContentList.add(chatMessageContent);
        }

        return messageContentList;
    }
}
