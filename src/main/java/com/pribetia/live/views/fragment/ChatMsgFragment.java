/*
 * Shows the live-room chat list and keeps it in step with a local chat database, the IM socket,
 * the history and playback presenters, and the send path. Each incoming socket message is parsed,
 * checked with isSuggestPass, and written as a ChatRecord on an IO thread under MESSAGE_LOCK. It
 * is then either appended to the capacity-limited mChatMsgList on the main thread or left in the
 * database behind a "new messages" tip. Later, getUnReadOnlineMsg reads stored records newer than
 * the list's newest gid. Outgoing text and pictures arrive through the ChatSendObserver registered
 * with LiveChatManager; pictures are uploaded first, then sent as chat with the remote path.
 * onAttach reads the arguments and creates mLiveMsgPresenter, initViews builds the list and
 * observer, initEvent registers listeners and EventBus, and onDestroy undoes the registrations.
 */
package com.pribetia.live.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.baizhitong.nshelper.common.GsonUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.common.event.ChatModleEvent;
import com.pribetia.live.common.interfaces.IHistoryMsgListener;
import com.pribetia.live.common.presenter.LiveMsgPresenter;
import com.pribetia.live.common.presenter.LiveRoomPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.message.content.RecallMessageContent;
import com.pribetia.live.model.ChatModeEvent;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.model.ReLiveMsgShowEvent;
import com.pribetia.live.presenter.PlaybackMessagePresenter;
import com.pribetia.live.util.CommonUtil;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.HandleUrlUtils;
import com.pribetia.live.util.ParametersUtils;
import com.pribetia.live.util.RecyclerViewUtil;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.adapter.ChatMessageAdapter;
import com.pribetia.live.views.interface4view.ChatSendObserver;
import com.pribetia.live.views.interface4view.IChatMessageView;
import com.pribetia.live.views.interface4view.ILiveChatCallBack;
import com.pribetia.live.views.interface4view.ISendChatCall;
import com.pribetia.live.views.widget.BottomMenuListDialog;
import com.pribetia.message.sdk.db.BztIMDatabase;
import com.pribetia.message.sdk.db.entity.ChatRecord;
import com.pribetia.message.sdk.db.entity.MessageRecord;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.message.sdk.util.CommonUtils;
import com.pribetia.message.sdk.util.LimitCapacitySizeList;
import com.google.gson.Gson;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.minetsh.imaging.IMGEditActivity;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 功能描述:聊天室Fragment
 **/
public class ChatMsgFragment extends WebSocketFragment implements IChatMessageView, IHistoryMsgListener,ILiveChatCallBack,ObserversResultCall {
    /**
     * Holds the chat UI. showChatLayout and the observer toggle its visibility, and
     * onConfigurationChanged rewrites its width.
     */
    @BindView(R2.id.rl_chat)
    ViewGroup rlChat;
    /**
     * Shown when a message is stored while the user is scrolled away from the bottom of a full
     * list. Tapping it pulls the missing records from the database.
     */
    @BindView(R2.id.ll_no_new_msg_tip)
    LinearLayout newMsgTipView;
    /**
     * Backed by mChatMsgList through mChatMessageAdapter. Its scroll positions feed
     * lastVisibleItem and the unread logic.
     */
    @BindView(R2.id.rlv_full_list)
    RecyclerView recyFullList;
    /**
     * 消息列表
     */
    private LimitCapacitySizeList<ChatMsgListEntity.ChatMessage> mChatMsgList;
    /**
     * Read from the "isPrivateChat" argument. After a history load, 0 hides the private-chat hint
     * and any other value shows it.
     */
    private int flagPriChat;
    private Context mContext;
    private ChatMessageAdapter mChatMessageAdapter;
    /**
     * Built in initViews, registered with LiveChatManager in initEvent and unregistered in
     * onDestroy. The send and layout calls from LiveChatManager reach this fragment only through
     * it.
     */
    private ChatSendObserver mChatSendObserver;
    /**
     * 一共拉取多少条消息
     */
    private final int MSG_COUNT = 10;

    private LiveRoomPresenter mLiveRoomPresenter;
    private LiveMsgPresenter mLiveMsgPresenter;
    private PlaybackMessagePresenter mPlaybackMessagePresenter;
    /**
     * Static, so every instance of this fragment shares it. It serializes the database reads and
     * writes done in the IO stages of the Rx chains.
     */
    private static final byte[] MESSAGE_LOCK = new byte[0];
    /**
     * Taken from the "user_code" argument and passed to the history request as the user code.
     */
    private String userCode;
    /**
     * Taken from the host activity in onAttach. It is required unless liveType is 1, and is used
     * to toggle the room controls on landscape taps.
     */
    private ISendChatCall iSendChatCall;
    private LinearLayoutManager linearLayoutManager;
    @BindView(R2.id.tv_pv_chat_obj)
    TextView tvPvChatObj;
    @BindView(R2.id.rl_pv_chat_obj)
    RelativeLayout rlPvChatObj;
    private int firstItemPosition;
    @BindView(R2.id.rl_chat_contain)
    RelativeLayout rlChatContain;
    @BindView(R2.id.iv_pri_chat_close)
    ImageView ivPriChatClose;
    /**
     * Selects the mode: 1 skips the ISendChatCall requirement and the list interaction listeners,
     * and 2 makes initData load history.
     */
    private int liveType;
    /**
     * True when RecyclerViewUtil reports that the list fills its viewport. handleChatMessage uses
     * it to choose between appending a new message and showing the tip.
     */
    private boolean isRecyclerViewFullscreen;
    /**
     * Position of the last completely visible item. It is set by scroll-state changes, by
     * getItemPosition, and by notifyDataAdapter (to the last index) when it scrolls to the bottom.
     * A value of -1 means no item is completely visible.
     */
    private int lastVisibleItem;
    /**
     * Gid of the last record appended by a downward unread pull. endToHideUnRead hides the tip
     * once that message is the last visible one, then resets this to "".
     */
    private String lastMessageGid;
    /**
     * Default used until getLiveHistoryChatMsg reads the real role from UserInfoConfig.
     */
    private int userRole = Constants.UserRole.STUDENT;
    private int totalItemCount;
    /**
     * Output path handed to the image editor and also the target of "保存". handleEditedPic sends it
     * when the editor succeeds.
     */
    private File imageEditSaveFile;
    /**
     * Input copy of the long-pressed image for the editor. It is deleted on "保存" and on every
     * editor result.
     */
    private File imageEditTempFile;
    private final static int REQUEST_CODE_IMAGE_EDIT  =1;

    /**
     * Run from getUnReadOnlineMsg's onComplete, after the database catch-up has been merged into
     * the list.
     */
    private interface MessageHandleCallback {
        void onFinish();
    }

    /**
     * Packs the arguments onAttach reads: "user_code", "live_type" and "isPrivateChat". The
     * userCode parameter is stored under "groupID", while userCodeSTu becomes "user_code".
     */
    public static ChatMsgFragment newInstance(String userCode, int liveType, String userCodeSTu, int isPrivateChat) {
        ChatMsgFragment fragment = new ChatMsgFragment();
        Bundle args = new Bundle();
        args.putString("groupID", userCode);
        args.putInt("live_type", liveType);
        args.putString("user_code", userCodeSTu);
        args.putInt("isPrivateChat", isPrivateChat);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing argument keys leave the field defaults: userCode null, liveType 0 and flagPriChat 0.
     * With liveType 0 the host must still implement ISendChatCall. mLiveMsgPresenter is created
     * here so it exists before any send or recall.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("user_code")) {
            userCode = bundle.getString("user_code");
        }
        if (bundle != null && bundle.containsKey("live_type")) {
            liveType = bundle.getInt("live_type");
        }
        if (bundle != null && bundle.containsKey("isPrivateChat")) {
            flagPriChat = bundle.getInt("isPrivateChat");
        }
        // Every live type other than 1 needs the host activity as ISendChatCall. The fragment
        // fails fast at attach time rather than later on a tap.
        if (liveType != 1) {
            if (context instanceof ISendChatCall) {
                iSendChatCall = (ISendChatCall) context;
            } else {
                throw new IllegalStateException("ChatMsgFragment所在的Activity必须实现ISendChatCall接口!");
            }
        }
        mLiveMsgPresenter = new LiveMsgPresenter(mContext, this);
    }

    /**
     * The temp input for the editor is deleted for any result of the edit request. Only a
     * RESULT_OK result sends the edited picture, which the editor wrote to imageEditSaveFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
            FileUtils.delete(imageEditTempFile);
            if (resultCode == Activity.RESULT_OK) {
                handleEditedPic();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bzt_live_fragment_full_screen_msg;
    }

    @Override
    public void initViews(View rootView) {
        // Subscribes to the two edit-box events that resultCall handles, so list positions are
        // re-measured when the input opens or closes.
        ObservableManager.getInstance().registerObserver(this,new String[]{
                "liveChatEditShowingDistribute",
                "liveChatEditDismissDistribute"});
        // Capacity comes from LiveChatManager. The adapter wraps this same list instance, so every
        // mutation below becomes visible after a notifyDataSetChanged.
        mChatMsgList = new LimitCapacitySizeList<>(LiveChatManager.getInstance().getMaxChatMessageLimit());
        mChatMessageAdapter = new ChatMessageAdapter(mChatMsgList);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyFullList.setLayoutManager(linearLayoutManager);
        // Adds the bottom spacing decoration only once, so that a second initViews on the same
        // RecyclerView does not stack the offsets.
        if (recyFullList.getItemDecorationCount() == 0) {
            recyFullList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = getActivity().getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important4);
                }
            });
        }
        recyFullList.setAdapter(mChatMessageAdapter);
        // Closing the private-chat bar resets the chat model to public chat, hides the hint and
        // scrolls the list to the bottom. ChatModleEvent does the same for public chat.
        ivPriChatClose.setOnClickListener(v -> {
            LiveChatManager.getInstance().resetChatModel();
            setChatMode(true, "", "");
            hidePrivateChatHint();
            notifyDataAdapter(true);
        });
        mChatSendObserver=new ChatSendObserver() {
            @Override
            public void chatObserver(int type, final ChatMsgListEntity.ChatMessage message) {
                LiveChatManager.getInstance().showOrHideChatLayout(true);
                rlChat.postDelayed(() -> {
                    if (mChatMsgList == null || mChatMsgList.size() == 0) {
                        showOnlineLiveChat(message);
                        sendMessage(type, message);
                    } else {
                        getUnReadOnlineMsg(false, () -> sendMessage(type, message));
                    }
                }, 300);
            }

            @Override
            public void showOrHideChatLayout(boolean isHide) {
                if (rlChat == null) {
                    return;
                }
                rlChat.setVisibility(isHide ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onConfigurationChanged(boolean isLand) {
                if (mContext == null) {
                    return;
                }
                RelativeLayout.LayoutParams vpLayoutParams = (RelativeLayout.LayoutParams) rlChat.getLayoutParams();
                if (isLand) {
                    //横屏，占40%宽
                    vpLayoutParams.width = DisplayUtil.getScreenWidth(mContext) / 10 * 4;
                } else {
                    //竖屏，占满屏幕
                    vpLayoutParams.width = DisplayUtil.getScreenWidth(mContext);
                }
                if (mChatMessageAdapter != null) {
                    mChatMessageAdapter.notifyDataSetChanged();
                }
                rlChat.setLayoutParams(vpLayoutParams);
            }

            @Override
            public void onGetAllUnReadMessage(boolean isBtnClick) {
                getUnReadOnlineMsg(isBtnClick,null);
            }
        };

    }

    /**
     * Pictures go through uploadChatPic, which sends after the upload. Text is sent directly. Any
     * other type is ignored.
     */
    private void sendMessage(int type,ChatMsgListEntity.ChatMessage message){
        if (type == Constants.ChatContentType.TYPE_PIC) {
            //图片
            uploadChatPic(message);
        } else if (type==Constants.ChatContentType.TYPE_TEXT){
            sendChatInfo(message);
        }
    }

    @Override
    public void initData() {
        // Only live type 2 loads recent history at start. Other types fill the list from the
        // socket or from playback events.
        if (liveType == 2) {
            getLiveHistoryChatMsg();
        }
    }

    /**
     * 获取历史消息
     */
    public void getLiveHistoryChatMsg() {
        // A new presenter is created on each call and asks for MSG_COUNT (10) messages for the
        // current room. The reply arrives in getHistoryMsgSuc or getHistoryMsgFail.
        mLiveRoomPresenter = new LiveRoomPresenter(mContext, this);
        userRole = UserInfoConfig.getInstance().getUserRole();
        mLiveRoomPresenter.getHistoryMsg(LiveClassRoomManager.getInstance().getRoomId(), MSG_COUNT, userCode, userRole);
    }

    public void getReLiveData(long currentTime) {
        // The playback presenter is created lazily and reused. The reply for the given time
        // arrives in onGetPlaybackChatMessageList or onGetPlaybackChatMessageListFail.
        if (mPlaybackMessagePresenter == null) {
            mPlaybackMessagePresenter = new PlaybackMessagePresenter(mContext, this);
        }
        mPlaybackMessagePresenter.getPlaybackChatMessageList(LiveClassRoomManager.getInstance().getRoomId(), currentTime);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Paired with the unregister in onDestroy. This lets the three @Subscribe handlers receive
        // ReLiveMsgShowEvent, ChatModeEvent and ChatModleEvent on the main thread.
        EventBus.getDefault().register(this);
        LiveChatManager.getInstance().registerChatObserver(mChatSendObserver);
        // All list interactions below (taps, long presses, resend, scroll tracking) apply only
        // when liveType is not 1. The new-message tip click is set up for every type.
        if (liveType != 1) {
            rlChatContain.setOnClickListener(v -> {
                if (LiveScreenManager.getInstance().isLandscape() && iSendChatCall != null) {
                    iSendChatCall.controlView();
                }
            });
            mChatMessageAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (LiveScreenManager.getInstance().isLandscape() && iSendChatCall != null) {
                    iSendChatCall.controlView();
                }
            });

            // Only messages that are neither recalled nor system messages, and only users in the
            // teacher, helper or inspector roles, get the recall menu. Returning true consumes the
            // long press.
            mChatMessageAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                ChatMsgListEntity.ChatMessage msg = mChatMsgList.get(position);
                if (msg == null || msg.isRecalled() || msg.isSystem()) {
                    return false;
                }
                int currUserRole = UserInfoConfig.getInstance().getUserRole();
                if (currUserRole != Constants.UserRole.TEACHER
                        && currUserRole != Constants.UserRole.TCH_HELPER
                        && currUserRole != Constants.UserRole.INSPECTOR) {
                    return false;
                }
                showMessageOperationMenu(msg);
                return true;
            });

            mChatMessageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                if (view.getId() == R.id.iv_resend) {
                    reSendFailedMsg(view, position);
                }
            });

            // A long press on a picture bubble turns its current drawable into a bitmap for the
            // save, edit and recall menu. Recalled messages and other child views fall through
            // with false.
            mChatMessageAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
                ChatMsgListEntity.ChatMessage msg = mChatMsgList.get(position);
                if (msg == null || msg.isRecalled()) {
                    return false;
                }
                if (view.getId() == R.id.iv_chat && view instanceof ImageView) {
                    //显示菜单
                    showChatImageOperationMenu(ImageUtils.drawable2Bitmap(((ImageView) view).getDrawable()), msg);
                    return true;
                }

                return false;
            });


            recyFullList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                        //获取最后一个完全显示的itemPosition
                        lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        firstItemPosition = manager.findFirstVisibleItemPosition();
                        // 总数量
                        totalItemCount = linearLayoutManager.getItemCount();
                    }

                    // 判断是否滚动到底部
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1) {
                        getUnReadOnlineMsg(true, null);
                    }
                    // Runs on every state change and every scroll step, so the tip hides as soon
                    // as the marked last-loaded message comes fully into view.
                    endToHideUnRead();

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    endToHideUnRead();
                }
            });
        }
        // The tip click uses the isBtnClick=false path, which loads newer records and scrolls to
        // the bottom.
        newMsgTipView.setOnClickListener(v -> getUnReadOnlineMsg(false, null));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ReLiveMsgShowEvent event) {
        // Reloads the playback chat up to the event's end time. onGetPlaybackChatMessageList
        // replaces the whole list.
        getReLiveData(event.getEndTime());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ChatModeEvent event) {
        LiveChatManager.getInstance().showOrHideChatLayout(true);
    }

    /**
     * Unregisters from EventBus and LiveChatManager before releasing the presenters. Each
     * presenter is set to null so later callbacks in this class cannot reuse it.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LiveChatManager.getInstance().unregisterChatObserver(mChatSendObserver);
        if (mLiveMsgPresenter != null) {
            mLiveMsgPresenter.onDestroy();
            mLiveMsgPresenter = null;
        }
        if (mLiveRoomPresenter != null) {
            mLiveRoomPresenter.onDestroy();
            mLiveRoomPresenter = null;
        }
        if (mPlaybackMessagePresenter != null) {
            mPlaybackMessagePresenter.onDestroy();
            mPlaybackMessagePresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGetPlaybackChatMessageListFail() {

    }

    @Override
    public void onGetPlaybackChatMessageList(long startTime, long endTime, List<ChatMessageContent> beanList) {
        // A null list keeps the current messages. Any non-null list, even an empty one, replaces
        // them entirely.
        if (beanList == null) {
            return;
        }
        mChatMsgList.clear();
        for (int i = 0; i < beanList.size(); i++) {
            ChatMsgListEntity.ChatMessage bean = new ChatMsgListEntity.ChatMessage();
            bean.setMessageJSON(beanList.get(i).getMessageJSON());
            // The user is converted by a Gson round trip from the content's user type into
            // BaseContent.User, because the two types differ.
            bean.setUser(new Gson().fromJson(new Gson().toJson(beanList.get(i).getUser()), BaseContent.User.class));
            bean.setType(beanList.get(i).getType());
            bean.setFlagPrivateChat(beanList.get(i).getFlagPrivateChat());

            mChatMsgList.add(bean);
        }
        notifyDataAdapter(true);
        hidePrivateChatHint();
    }

    /**
     * 获取观看期间的历史聊天消息信息成功
     *
     * @param mHistoryMsgList
     */
    @Override
    public void getHistoryMsgSuc(final ChatMsgListEntity mHistoryMsgList) {
        // A null or empty history keeps the current list untouched, but the private hint below is
        // still updated.
        if (mHistoryMsgList != null && mHistoryMsgList.getData() != null && mHistoryMsgList.getData().size() > 0) {
            // The list is cleared on the main thread now. It is refilled only when the IO stage
            // finishes, so it stays empty in between.
            mChatMsgList.clear();
            Observable.just(1)
                    .observeOn(Schedulers.io())
                    .map(new Function<Integer, List<ChatMsgListEntity.ChatMessage>>() {
                        @Override
                        public List<ChatMsgListEntity.ChatMessage> apply(Integer integer) throws Exception {
                            synchronized (MESSAGE_LOCK) {
                                List<ChatMsgListEntity.ChatMessage> chatMessageList = new LinkedList<>();
                                for (int i = 0; i < mHistoryMsgList.getData().size(); i++) {
                                    ChatMsgListEntity.ChatMessage chatMessage = mHistoryMsgList.getData().get(i);
                                    // Messages that fail the LiveChatManager suggestion check are
                                    // neither stored nor shown.
                                    if (!LiveChatManager.getInstance().isSuggestPass(chatMessage.getSuggestion())) {
                                        continue;
                                    }

                                    // A missing or blank gid gets a generated one, so the record
                                    // has a key for the gid lookups used by dedupe, recall and
                                    // unread queries.
                                    if (TextUtils.isEmpty(chatMessage.getGid()) || TextUtils.isEmpty(chatMessage.getGid().trim())) {
                                        chatMessage.setGid(CommonUtils.getGuid());
                                    }
                                    ChatRecord chatRecord = new ChatRecord();
                                    chatRecord.setGid(chatMessage.getGid());
                                    chatRecord.setMessageJson(GsonUtils.toJson(chatMessage));
                                    // Each kept message is also written to the chat record table.
                                    // This gives getUnReadOnlineMsg an anchor row for the newest
                                    // listed gid.
                                    BztIMDatabase.getInstance(mContext).mChatRecordDao().insertMessage(chatRecord);
                                    chatMessageList.add(chatMessage);
                                }
                                return chatMessageList;
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ChatMsgListEntity.ChatMessage>>() {
                        @Override
                        public void accept(List<ChatMsgListEntity.ChatMessage> chatMessages) throws Exception {
                            // The result is appended and the list scrolled to the bottom on the
                            // main thread, so list mutation stays off the IO thread.
                            mChatMsgList.addAll(chatMessages);
                            notifyDataAdapter(true);
                        }
                    });

        }


        if (flagPriChat == 0) {
            //公开课
            hidePrivateChatHint();
        } else {
            //私聊
            showPrivateChatHint();
        }
        // Measured right away, before the asynchronous history items are added, so it reflects the
        // list as laid out at this moment.
        isRecyclerViewFullscreen = RecyclerViewUtil.isRecyclerViewFullscreen((LinearLayoutManager) recyFullList.getLayoutManager(), mChatMessageAdapter);
    }

    /**
     * 显示私聊的提示
     */
    private void showPrivateChatHint() {
        rlPvChatObj.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏私聊的提示
     */
    private void hidePrivateChatHint() {
        rlPvChatObj.setVisibility(View.GONE);
    }

    @Override
    public void getHistoryMsgFail(String code) {
        hidePrivateChatHint();
    }

    /**
     * 在线聊天消息
     *
     * @param onLineMsgByJson
     */
    public void showOnlineLiveChat(ChatMsgListEntity.ChatMessage onLineMsgByJson) {
        // Appends only when no listed entry has the same gid, compared ignoring case. A blank gid
        // never matches, so such a message is always appended.
        if (!isMessageContain(onLineMsgByJson.getGid())) {
            mChatMsgList.add(onLineMsgByJson);
        }
        checkIsPrivateChat();
        notifyDataAdapter(true);
        // Fullscreen is re-measured only when some item is completely visible. A result of -1
        // means nothing is laid out yet, and measuring then would not be useful.
        if ((((LinearLayoutManager) recyFullList.getLayoutManager()).findLastCompletelyVisibleItemPosition() != -1)) {
            isRecyclerViewFullscreen = RecyclerViewUtil.isRecyclerViewFullscreen((LinearLayoutManager) recyFullList.getLayoutManager(), mChatMessageAdapter);
        }
    }

    @Override
    public void onMessageResponse(MessageBody messageBody) {
        // Bodies with no tag or no content are dropped. Only the chat-content and recall tags are
        // handled; other tags are logged and ignored.
        if (messageBody == null || TextUtils.isEmpty(messageBody.getMessageTag()) || TextUtils.isEmpty(messageBody.getMessageContent())) {
            return;
        }
        LogUtil.getInstance().getLogger().info(GsonUtils.toJson(messageBody));
        switch (messageBody.getMessageTag()) {
            case "BZT:MESSAGE_CHAT_CONTENT":
                handleChatMessage(messageBody);
                break;
            case "BZT:MESSAGE_RECALL_MESSAGE":
                handleRecallMessage(messageBody);
                break;
            default:
                break;
        }

    }

    private void handleRecallMessage(MessageBody messageBody) {
        // The recall is recorded in LiveChatManager first, so copies loaded later from the
        // database or the socket are also shown as recalled.
        RecallMessageContent recallMessage = GsonUtils.fromJson(messageBody.getMessageContent(), RecallMessageContent.class);
        LiveChatManager.getInstance().addRecalledMessage(recallMessage.getMessageId(), recallMessage.getUser());

        for (int i = 0; i < mChatMsgList.size(); i++) {
            // Marks only the first entry whose gid matches, ignoring case. If the message is not
            // in the list, only the manager record remains.
            if (!TextUtils.isEmpty(mChatMsgList.get(i).getGid()) && mChatMsgList.get(i).getGid().equalsIgnoreCase(recallMessage.getMessageId())) {
                mChatMsgList.get(i).setRecalled(true);
                mChatMsgList.get(i).setRecallUser(recallMessage.getUser());
                mChatMessageAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    private void handleChatMessage(MessageBody messageBody) {
        // This first parse on the calling thread only decides whether the message passes the
        // suggestion check. The copy that is kept is parsed again inside the IO stage.
        ChatMsgListEntity.ChatMessage realMessage = GsonUtils.fromJson(messageBody.getMessageContent(), ChatMsgListEntity.ChatMessage.class);
        if (!LiveChatManager.getInstance().isSuggestPass(realMessage.getSuggestion())) {
            return;
        }
        Observable.just(1)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, ChatMsgListEntity.ChatMessage>() {
                    @Override
                    public ChatMsgListEntity.ChatMessage apply(Integer integer) throws Exception {
                        synchronized (MESSAGE_LOCK) {
                            ChatMsgListEntity.ChatMessage realMessage = GsonUtils.fromJson(messageBody.getMessageContent(), ChatMsgListEntity.ChatMessage.class);
                            // The envelope's messageId becomes the gid. A generated one is used
                            // when it is blank, so dedupe and recall matching always have a key.
                            if (TextUtils.isEmpty(messageBody.getMessageId()) || TextUtils.isEmpty(messageBody.getMessageId().trim())) {
                                realMessage.setGid(CommonUtils.getGuid());
                            } else {
                                realMessage.setGid(messageBody.getMessageId());
                            }

                            // A recall that arrived before its message is applied here, so the
                            // message is stored and shown already recalled.
                            if (LiveChatManager.getInstance().isMessageRecalled(realMessage.getGid())) {
                                realMessage.setRecalled(true);
                                realMessage.setRecallUser(LiveChatManager.getInstance().getRecallUser(realMessage.getGid()));
                            }
                            ChatRecord chatRecord = new ChatRecord();
                            chatRecord.setGid(realMessage.getGid());
                            chatRecord.setMessageJson(GsonUtils.toJson(realMessage));
                            // Every accepted message is persisted before the display decision. A
                            // message that is not shown now can still be loaded later by
                            // getUnReadOnlineMsg.
                            BztIMDatabase.getInstance(mContext).mChatRecordDao().insertMessage(chatRecord);
                            return  realMessage;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatMsgListEntity.ChatMessage>() {
                    @Override
                    public void accept(ChatMsgListEntity.ChatMessage realMessage) throws Exception {
                        // The message is shown directly when the list is empty, when nothing is
                        // completely visible (-1), or when lastVisibleItem is beyond the list.
                        // Otherwise, if the list fills the screen and the last visible entry is
                        // not the list's last, only the tip appears. For example, with 30 items,
                        // lastVisibleItem 12 shows the tip and 29 appends the message.
                        if (mChatMsgList == null || mChatMsgList.size() == 0 || lastVisibleItem == -1 || (mChatMsgList.size() <= lastVisibleItem)) {
                            showOnlineLiveChat(realMessage);
                            newMsgTipView.setVisibility(View.GONE);
                        } else {
                            if (isRecyclerViewFullscreen) {
                                if (!TextUtils.equals(mChatMsgList.get(lastVisibleItem).getGid(), mChatMsgList.get(mChatMsgList.size() - 1).getGid())) {
                                    //显示新消息
                                    newMsgTipView.setVisibility(View.VISIBLE);
                                } else {
                                    showOnlineLiveChat(realMessage);
                                    newMsgTipView.setVisibility(View.GONE);
                                }
                            } else {
                                showOnlineLiveChat(realMessage);
                                newMsgTipView.setVisibility(View.GONE);
                            }

                        }
                    }
                });
    }

    /**
     * 设置聊天样式 私聊还是公开聊天
     *
     * @param isFlagPublicChat
     */
    public void setChatMode(boolean isFlagPublicChat, String toUserCode, String toUserName) {
        // true stores private-chat flag 0 (public) and false stores 1. The target's code and name
        // are written only if the manager already holds a target user. The chat layout is always
        // shown afterwards.
        LiveChatManager.getInstance().setFlagPrivateChat(isFlagPublicChat ? 0 : 1);
        if (LiveChatManager.getInstance().getToUser() != null) {
            LiveChatManager.getInstance().getToUser().setUserCode(toUserCode);
            LiveChatManager.getInstance().getToUser().setUserName(toUserName);
        }
        showChatLayout(true);
    }

    /**
     * 显示或者隐藏聊天工具view
     *
     * @param isHide
     */
    public void showChatLayout(boolean isHide) {
        if (rlChat == null) {
            return;
        }
        // Despite the parameter's name, true makes the chat visible and false makes it INVISIBLE,
        // so its space in the layout is kept.
        if (isHide) {
            rlChat.setVisibility(View.VISIBLE);
        } else {
            rlChat.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 上传聊天图片
     *
     * @param chatMessage
     */
    public void uploadChatPic(final ChatMsgListEntity.ChatMessage chatMessage) {
        // When pictures are disabled, the message is marked failed and no request is made.
        if (!LiveChatManager.getInstance().isAllowSendImg()) {
            ToastUtils.showShort("已禁止发送图片");
            updateChatSendStatus(chatMessage.getGid(),true);
            return;
        }
        // The message JSON holds the local file path at this point. After a successful upload it
        // is rewritten to the server path before sending.
        final ChatMessageContent.PicMessageEntity picChatInfo = GsonUtils.fromJson(chatMessage.getMessageJSON(), ChatMessageContent.PicMessageEntity.class);
        final File file = new File(picChatInfo.getPath());
        // The upload URL is the configured base URL plus the upload path, passed through
        // RetrofitFactory.redirect. The file goes in the multipart field "chunkFile".
        RequestParams params = new RequestParams(RetrofitFactory.redirect(HttpUrl.get(LiveSettingConfig.getInstance().getBaseUrl() + "/bzt/live/api/upload/file")).toString());//上传图片的请求接口
        List<KeyValue> paramList = new ArrayList<>();
        paramList.add(new KeyValue("chunkFile", file));
        MultipartBody body = new MultipartBody(paramList, "UTF-8");
        params.setRequestBody(body);
        long timestamp = System.currentTimeMillis();

        // Without a join code the request is authorised with partner id, timestamp and a sign
        // computed from that timestamp and the app key. Otherwise the join code alone is sent.
        if (TextUtils.isEmpty(LiveSettingConfig.getInstance().getJoinCode())) {
            params.addParameter("partnerId", String.valueOf(LiveSettingConfig.getInstance().getPartnerId()));
            params.addParameter("timestamp", String.valueOf(timestamp));
            params.addParameter("sign", ParametersUtils.getSign(timestamp, LiveSettingConfig.getInstance().getAppKey()));
        } else {
            params.addParameter("joinCode", LiveSettingConfig.getInstance().getJoinCode());
        }

        params.setReadTimeout(20 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 counts as success. Any other code, or a parse exception, marks
                    // the message failed.
                    if (jsonObject.getInt("code") == 1) {
                        String url = jsonObject.getString("data");
                        String chatImgPath = HandleUrlUtils.commonChatImg(url);
                        // The uploaded URL, formatted by HandleUrlUtils, replaces the local path.
                        // The chat message then carries the remote image location.
                        picChatInfo.setPath(chatImgPath);
                        chatMessage.setMessageJSON(GsonUtil.toJson(picChatInfo));
                        sendChatInfo(chatMessage);
                        updateChatSendStatus(chatMessage.getGid(), false);
                    }
                    else {
                        updateChatSendStatus(chatMessage.getGid(), true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    updateChatSendStatus(chatMessage.getGid(), true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show a toast and flag the bubble as failed, so the
                // resend icon can retry.
                ToastUtils.showShort("聊天图片发送失败");
                updateChatSendStatus(chatMessage.getGid(), true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 更新数据源
     */
    private void notifyDataAdapter(boolean smoothToBottom) {
        //去重复
        LinkedHashSet<ChatMsgListEntity.ChatMessage> hashSet = new LinkedHashSet<>(mChatMsgList.size());
        // Removes duplicates with a LinkedHashSet, keeping the first occurrence and the original
        // order. Duplicates are judged by ChatMessage's equals and hashCode, not by gid.
        hashSet.addAll(mChatMsgList);
        mChatMsgList.clear();
        mChatMsgList.addAll(hashSet);

        if (null != mChatMessageAdapter) {
            // Scrolling to the last item also hides the tip, because the newest message is then on
            // screen.
            if (smoothToBottom && mChatMsgList.size() > 0) {
                smoothScrollToPosition(linearLayoutManager, recyFullList, mChatMsgList.size() - 1);
                newMsgTipView.setVisibility(View.GONE);
            }
            mChatMessageAdapter.notifyDataSetChanged();

        }
        // When scrolling to the bottom, lastVisibleItem is set to the last index, for example 4
        // for five messages, or -1 for an empty list.
        if (smoothToBottom) {
            lastVisibleItem = mChatMsgList.size() - 1;
        } else {
            for (int i = 0; i < mChatMsgList.size(); i++) {
                if (mChatMsgList.get(i).getGid().equalsIgnoreCase(lastMessageGid)) {
                    break;
                }
            }
        }
    }

    /**
     * Uses the newest listed gid as an anchor, finds its database row, and reads up to the maximum
     * list size of records stored after it. Nothing happens when the list is empty, its last entry
     * is null, or that entry has no gid. The callback runs only from onComplete, so it is skipped
     * when the chain ends in onError.
     */
    public void getUnReadOnlineMsg(final boolean isBtnClick, final MessageHandleCallback callback) {
        if (mChatMsgList == null || mChatMsgList.size() == 0) {
            return;
        }
        if (mChatMsgList.get(mChatMsgList.size() - 1) == null) {
            return;
        }

        if (TextUtils.isEmpty(mChatMsgList.get(mChatMsgList.size() - 1).getGid())) {
            return;
        }
        final String newestGid = mChatMsgList.get(mChatMsgList.size() - 1).getGid();
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, ChatRecord[]>() {
                    @Override
                    public ChatRecord[] apply(Integer integer) throws Exception {
                        synchronized (MESSAGE_LOCK) {
                            ChatRecord dbNewestOne = BztIMDatabase.getInstance(mContext).mChatRecordDao()
                                    .getMessageByGid(newestGid);
                            ChatRecord[] unReadOnlineMsg = null;
                            // isBtnClick=true reads the following records with
                            // getChatAfterCurrentId. false uses getChatAfterIdDescend, whose array
                            // is walked from its end to its start below.
                            if (isBtnClick) {
                                //向下最新消息
                                unReadOnlineMsg = BztIMDatabase.getInstance(mContext).mChatRecordDao()
                                        .getChatAfterCurrentId(dbNewestOne.getId(), LiveChatManager.getInstance().getMaxChatMessageLimit());
                            } else {
                                unReadOnlineMsg = BztIMDatabase.getInstance(mContext).mChatRecordDao()
                                        .getChatAfterIdDescend(dbNewestOne.getId(), LiveChatManager.getInstance().getMaxChatMessageLimit());
                            }
                            return unReadOnlineMsg;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatRecord[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ChatRecord[] unReadOnlineMsg) {
                        if (unReadOnlineMsg != null && unReadOnlineMsg.length > 0) {
                            if (isBtnClick) {

                                for (int i = 0; i < unReadOnlineMsg.length; i++) {
                                    if (!TextUtils.isEmpty(unReadOnlineMsg[i].getMessageJson())) {
                                        ChatMsgListEntity.ChatMessage chatMessage = GsonUtils.fromJson(unReadOnlineMsg[i].getMessageJson(), ChatMsgListEntity.ChatMessage.class);
                                        if (LiveChatManager.getInstance().isMessageRecalled(chatMessage.getGid())) {
                                            chatMessage.setRecalled(true);
                                            chatMessage.setRecallUser(LiveChatManager.getInstance().getRecallUser(chatMessage.getGid()));
                                        }

                                        // Records without a gid, or whose gid is already listed,
                                        // are skipped. A recall recorded earlier is applied before
                                        // this check.
                                        if (!TextUtils.isEmpty(chatMessage.getGid()) && !isMessageContain(chatMessage.getGid())) {
                                            mChatMsgList.add(chatMessage);
                                        }
                                        // The last record in the array becomes lastMessageGid, so
                                        // the tip hides when that message becomes the last visible
                                        // one.
                                        if (i == unReadOnlineMsg.length - 1) {
                                            lastMessageGid = unReadOnlineMsg[i].getGid();
                                        }
                                    }

                                }
                                // This path does not scroll, so the user keeps their position
                                // while the newer records are appended below.
                                notifyDataAdapter(false);
                            } else {
                                // Walks the array backwards, appending in the reverse of the order
                                // the DAO returned. It then scrolls to the bottom.
                                for (int i = unReadOnlineMsg.length - 1; i >= 0; i--) {
                                    if (!TextUtils.isEmpty(unReadOnlineMsg[i].getMessageJson())) {
                                        ChatMsgListEntity.ChatMessage chatMessage = GsonUtils.fromJson(unReadOnlineMsg[i].getMessageJson(), ChatMsgListEntity.ChatMessage.class);
                                        if (LiveChatManager.getInstance().isMessageRecalled(chatMessage.getGid())) {
                                            chatMessage.setRecalled(true);
                                            chatMessage.setRecallUser(LiveChatManager.getInstance().getRecallUser(chatMessage.getGid()));
                                        }
                                        if (!TextUtils.isEmpty(chatMessage.getGid()) && !isMessageContain(chatMessage.getGid())) {

                                            mChatMsgList.add(chatMessage);
                                        }
                                    }
                                }
                                notifyDataAdapter(true);
                            }
                        } else {
                            // With nothing newer stored, a bottom-reached pull just hides the tip.
                            // The other path still scrolls to the bottom.
                            if (isBtnClick) {
                                newMsgTipView.setVisibility(View.GONE);
                            } else {
                                notifyDataAdapter(true);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors, such as a failed row lookup, are only logged; the list and the
                        // tip stay as they were.
                        KLog.e(e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // After a successful pull, the tip and the private-chat hint are
                        // re-evaluated before the caller's follow-up, such as a pending send,
                        // runs.
                        endToHideUnRead();
                        checkIsPrivateChat();
                        if (null != callback) {
                            callback.onFinish();
                        }
                    }
                });

    }

    private void endToHideUnRead() {

        try {
            // lastVisibleItem can be -1 or past the end of the list. The resulting index exception
            // is caught and logged, and the tip is left unchanged.
            if (!TextUtils.isEmpty(lastMessageGid)
                    && !TextUtils.isEmpty(mChatMsgList.get(lastVisibleItem).getGid())) {

                // Clearing lastMessageGid once it is seen stops this check from matching again
                // until the next ascending pull sets it.
                if (mChatMsgList.get(lastVisibleItem).getGid().equalsIgnoreCase(lastMessageGid)) {
                    newMsgTipView.setVisibility(View.GONE);
                    lastMessageGid = "";
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(e.toString());
        }


    }


    private void sendChatInfo(ChatMsgListEntity.ChatMessage chatInfo) {
        // The whole message is serialized as the payload. Its gid is passed separately so the send
        // result can be matched back through updateChatSendStatus.
        mLiveMsgPresenter.chat(LiveClassRoomManager.getInstance().getRoomId(), GsonUtils.toJson(chatInfo), chatInfo.getGid());
    }

    /**
     * Spins the resend icon, reloads the outgoing message from the message record table by its
     * gid, and sends it again by type. The gid is read from the list at the tap, so later list
     * changes do not move it to another message.
     */
    private void reSendFailedMsg(final View view, final int position) {

        // The resend icon spins with a linear rotation while the stored record is looked up.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bzt_live_live_rotate_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        view.startAnimation(animation);
        final String resendGid = mChatMsgList.get(position).getGid();

        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, MessageRecord>() {
                    @Override
                    public MessageRecord apply(Integer integer) throws Exception {

                        synchronized (MESSAGE_LOCK) {
                            // The stored outgoing record is read from the message record table by
                            // the gid captured from the tapped row.
                            return BztIMDatabase.getInstance(mContext).messageRecordDao().getMessageByUid(resendGid);
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageRecord>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MessageRecord value) {
                        // If no record or gid is found, nothing is sent and the icon stays as it
                        // is.
                        if (null == value || TextUtils.isEmpty(value.getGid())) {
                            return;
                        }
                        ChatMsgListEntity.ChatMessage chatMessage = GsonUtils.fromJson(value.getMessageJson(), ChatMsgListEntity.ChatMessage.class);
                        // The gid from the record overrides whatever the stored JSON holds, so
                        // status updates match the bubble in the list.
                        chatMessage.setGid(value.getGid());
                        if (chatMessage.getType() == Constants.ChatContentType.TYPE_PIC) {
                            uploadChatPic(chatMessage);
                        } else if (chatMessage.getType() == Constants.ChatContentType.TYPE_TEXT) {
                            sendChatInfo(chatMessage);
                        }
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed lookup flags the message as failed again and keeps the resend
                        // icon visible.
                        updateChatSendStatus(resendGid, true);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 控制RecyclerView滚动到当前位置
     *
     * @param manager       布局管理器
     * @param mRecyclerView RecyclerView实例
     * @param n             要跳转的位置
     */
    public void smoothScrollToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            KLog.e("滚动到  " + n + "     " + mChatMsgList.get(n).getMessageJSON());
            mRecyclerView.scrollToPosition(n);
        }
    }

    /**
     * 检查是否显示私聊标志
     */
    private void checkIsPrivateChat() {
        // In private mode the hint shows the target's name only when the target code is set and
        // differs from the current user's code. Otherwise the hint keeps its current state. In
        // public mode it is hidden.
        if (LiveChatManager.getInstance().isPrivateChatMode()) {
            //私聊

            if (!TextUtils.isEmpty(LiveChatManager.getInstance().getChatToUserCode())
                    && !LiveChatManager.getInstance().getChatToUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {

                tvPvChatObj.setText(String.format("正在和%s私聊中", LiveChatManager.getInstance().getChatToUserName()));
                showPrivateChatHint();
            }

        } else {
            //公开课
            hidePrivateChatHint();
        }
    }

    private boolean isMessageContain(String uid) {
        // An empty uid never matches. Otherwise the list is scanned linearly and gids are compared
        // ignoring case.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        for (int i = 0; i < mChatMsgList.size(); i++) {
            if (uid.equalsIgnoreCase(mChatMsgList.get(i).getGid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Re-subscribes to IM messages by unregistering and then registering through the base
     * fragment.
     */
    public void retryRegisterIMListener() {
        unregisterIMListener();
        registerIMListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ChatModleEvent chatModleEvent){
        // Only a switch to public chat is handled, with the same steps as the close button on the
        // private-chat bar. Other ChatModleEvent values are ignored.
        if(chatModleEvent.isPublicChat()){
            LiveChatManager.getInstance().resetChatModel();
            setChatMode(true, "", "");
            hidePrivateChatHint();
            notifyDataAdapter(true);
        }
    }

    @Override
    public Object resultCall(String event, Object[] messages) {
        // Keyboard events that arrive before the views and adapter exist are ignored. The method
        // always returns null.
        if(recyFullList==null||mChatMessageAdapter==null){
            return null;
        }
        switch (event){
            case "liveChatEditShowingDistribute":
                getItemPosition();
                break;
            case "liveChatEditDismissDistribute":
                // When the edit box is dismissed, positions are re-measured 500 ms later on the
                // main thread, after the list has had time to lay out again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getItemPosition();
                    }
                },500);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 获取列表位置
     */
    private void getItemPosition() {
        // Refreshes both values the incoming-message decision in handleChatMessage depends on.
        isRecyclerViewFullscreen = RecyclerViewUtil
                .isRecyclerViewFullscreen(
                        (LinearLayoutManager) recyFullList.getLayoutManager(), mChatMessageAdapter);
        lastVisibleItem = ((LinearLayoutManager) recyFullList.getLayoutManager()).findLastCompletelyVisibleItemPosition();
    }
    @Override
    public void updateChatSendStatus(String msgId, boolean isFailure) {
        // Every entry with a matching gid, compared ignoring case, gets the status, and the
        // adapter is refreshed for each match.
        for (int i = 0; i < mChatMsgList.size(); i++) {
            if (!TextUtils.isEmpty(mChatMsgList.get(i).getGid()) && mChatMsgList.get(i).getGid().equalsIgnoreCase(msgId)) {
                mChatMsgList.get(i).setStatusFail(isFailure);
                mChatMessageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示消息操作菜单
     */
    private void showMessageOperationMenu(final ChatMsgListEntity.ChatMessage chatMessage) {
        BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
        builder.addItem("撤回", getResources().getColor(R.color.bzt_live_color_333333), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recall is applied locally first, with the current user as recaller. The
                // presenter is then asked to recall it for the room, using the original sender's
                // code and name.
                chatMessage.setRecalled(true);
                chatMessage.setRecallUser(UserInfoUtil.getInstance(mContext).getUser().getUser());
                mChatMessageAdapter.notifyDataSetChanged();
                //发送撤回消息
                mLiveMsgPresenter.recallMessage(LiveClassRoomManager.getInstance().getRoomId(), chatMessage.getGid(),
                        chatMessage.getUser().getUserCode(), chatMessage.getUser().getUserName());
            }
        }).addItem("取消", getResources().getColor(R.color.bzt_live_color_main), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消dialog自动消失
            }
        });
        builder.build().show(getFragmentManager());
    }

    /**
     * 长按聊天图片显示菜单
     */
    private void showChatImageOperationMenu(final Bitmap bitmap, final ChatMsgListEntity.ChatMessage chatMessage) {
        // Fresh temp and save files are chosen each time the menu opens. The edit result handler
        // relies on the save file chosen here.
        imageEditTempFile=CommonUtil.getTempImage(mContext,"temp");
        imageEditSaveFile=CommonUtil.getTempImage(mContext,"pic");
        BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
        builder.addItem("保存", getResources().getColor(R.color.bzt_live_color_333333), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving drops the unused temp file and writes the bitmap as JPEG to the save
                // path, which the toast reports.
                FileUtils.delete(imageEditTempFile);
                ImageUtils.save(bitmap,imageEditSaveFile, Bitmap.CompressFormat.JPEG);
                ToastUtils.showShort(String.format(Locale.CHINA,"已保存至：%s",imageEditSaveFile.getAbsolutePath()));
            }
        }).addItem("编辑", getResources().getColor(R.color.bzt_live_color_333333), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The editor gets a copy of the bitmap from the temp file as input and writes to
                // the save path. onActivityResult handles the outcome under
                // REQUEST_CODE_IMAGE_EDIT.
                ImageUtils.save(bitmap,imageEditTempFile, Bitmap.CompressFormat.JPEG);
                // Sets the activity's static ignoreBackgroundStopAndResume flag before leaving for
                // the editor activity.
                BztLiveRoomActivity.ignoreBackgroundStopAndResume=true;
                Intent intent=new Intent(mContext,IMGEditActivity.class);
                intent.putExtra("IMAGE_URI", UriUtils.file2Uri(imageEditTempFile));
                intent.putExtra("IMAGE_SAVE_PATH", imageEditSaveFile.getAbsolutePath());
                startActivityForResult(intent,REQUEST_CODE_IMAGE_EDIT);

            }
        });
        int currUserRole = UserInfoConfig.getInstance().getUserRole();
        // Recall is offered on pictures only to teacher, helper and inspector roles, in line with
        // the text long-press menu.
        if (currUserRole == Constants.UserRole.TEACHER
                || currUserRole == Constants.UserRole.TCH_HELPER
                || currUserRole == Constants.UserRole.INSPECTOR)
        {
            builder.addItem("撤回", getResources().getColor(R.color.bzt_live_color_333333), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatMessage.setRecalled(true);
                    chatMessage.setRecallUser(UserInfoUtil.getInstance(mContext).getUser().getUser());
                    mChatMessageAdapter.notifyDataSetChanged();
                    //发送撤回消息
                    mLiveMsgPresenter.recallMessage(LiveClassRoomManager.getInstance().getRoomId(), chatMessage.getGid(),
                            chatMessage.getUser().getUserCode(), chatMessage.getUser().getUserName());
                }
            });
        }

        builder.addItem("取消", getResources().getColor(R.color.bzt_live_color_main), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消dialog自动消失
            }
        });
        builder.build().show(getFragmentManager());
    }

    private void handleEditedPic() {
        // Sends the edited picture only when the editor actually produced the save file. It passes
        // through LiveChatManager as a picture message built from that file.
        if (imageEditSaveFile != null && imageEditSaveFile.exists()) {
            LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_PIC, LiveChatManager.getInstance().getPicMessageJson(imageEditSaveFile), null);
        }
    }
}
