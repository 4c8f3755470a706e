/*
 * Runs a bottom-anchored chat input dialog for a live room that sends text with inline emotions,
 * switches between public and private chat, lists members as private chat targets and sends album
 * or camera images after compressing them. The LiveChatManager singleton holds the state that
 * outlives the dialog: the unsent draft, the private chat flag and the target user, while
 * Constants.mChatMode records the mode last chosen here. onCreateView wires the views, restores
 * the draft, registers with EventBus and opens private chat mode with a member fetch.
 * onViewCreated then builds the EmotionKeyboard that back-key handling relies on. Member changes
 * arrive three ways, from presenter callbacks, room pushes and MemberListEvent posts, and each
 * path rewrites the one list the adapter renders.
 */
package com.pribetia.live.views.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.pribetia.live.R;
import com.pribetia.live.common.event.ChatModleEvent;
import com.pribetia.live.common.event.LiveRoomEventEnum;
import com.pribetia.live.common.event.LiveRoomEvents;
import com.pribetia.live.common.interfaces.ILiveMemberListener;
import com.pribetia.live.common.interfaces.RoomEventObserver;
import com.pribetia.live.common.presenter.LiveRoomPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.UserMessageContent;
import com.pribetia.live.model.ChatModeEvent;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.model.MemberListEvent;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.life.utils.EditWatchUtil;
import com.pribetia.live.util.EmotionKeyboard;
import com.pribetia.picsdk.utils.FileProviderUtils;
import com.pribetia.live.util.ItemClickManagerUtils;
import com.pribetia.live.util.NoHorizontalScrollerViewPager;
import com.pribetia.live.util.SpanStringUtils;
import com.pribetia.live.views.adapter.NoHorizontalScrollerVPAdapter;
import com.pribetia.live.views.adapter.ReLiveRoomMemberAdapter;
import com.pribetia.live.views.widget.BottomMenuListDialog;
import com.pribetia.message.sdk.message.MessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.socks.library.KLog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ChatEditFragment extends BaseDialogFragment implements View.OnClickListener, ILiveMemberListener, DialogInterface.OnKeyListener, RoomEventObserver {
    /**
     * Request codes that let onActivityResult tell a camera capture apart from an album pick.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
    private static final int REQUEST_CODE_IMAGE_PICK = 1;
    /**
     * Tag values on checkEmotion: CHAT_MODE_EMO means the next tap opens the emotion panel,
     * CHAT_MODE_TEXT means the panel is showing and the next tap returns to the keyboard.
     */
    public static final String CHAT_MODE_TEXT = "CHAT_MODE_TEXT";
    public static final String CHAT_MODE_EMO = "CHAT_MODE_EMO";
    /**
     * Upper bound for album picks; actionPickPhoto subtracts imgList.size(), and imgList stays
     * empty in this class, so the picker allows 1 - 0 = 1 image.
     */
    private static final int IMG_MAX_SIZE = 1;

    private EditText mEditText;
    private RelativeLayout rlPvChatObj;
    private ImageView sendButton, ivPriChatClose, checkEmotion, ivImgChat;
    private TextView tvPvChat, tvPvChatObj;
    /**
     * The same list instance is handed to the adapter, so every add, remove or clear here must be
     * followed by notifyDataSetChanged on the main thread.
     */
    private List<LiveUserStatusRecord> mUserStatusChangeRecordList;
    private RecyclerView recyclerMember;
    private ReLiveRoomMemberAdapter mReLiveRoomMemberAdapter;
    private InputMethodManager inputMethodManager;
    private ViewGroup rlChat, rlRoot;
    private ItemClickManagerUtils mItemClickManagerUtils;
    private NoHorizontalScrollerViewPager mViewPager;
    private EmotionKeyboard mEmotionKeyboard;
    private LiveRoomPresenter mLiveRoomPresenter;
    /**
     * Pages of the emotion ViewPager; initEmtionData adds a single EmotionPanelFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<String> imgList;
    /**
     * Set by getTempImage just before the camera starts and read back in onActivityResult to find
     * the captured file.
     */
    private String currentPicturePath;

    public static ChatEditFragment newInstance() {
        ChatEditFragment fragment = new ChatEditFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No title and a transparent window background, so only the inflated layout is visible in
        // the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.bzt_live_fragment_ask_layout, container, false);
        // initView must run first because every later step reads the fields it assigns.
        initView(view);
        setSoftKeyboard();
        initMemberListView();
        initData();
        // Runs after initData because a restored draft may have filled the text box, which enables
        // the button.
        setSendBtnStatus();
        initEvent();
        EventBus.getDefault().register(this);
        // Every opening starts in private chat: the member list is shown, a fresh member fetch
        // starts and the private flag is forced to 1, after initData set it from
        // isPrivateChatMode.
        changePrivateChat();
        showKeyboard(rlChat);
        // Starting with CHAT_MODE_EMO makes the first tap on checkEmotion open the emotion panel.
        checkEmotion.setTag(CHAT_MODE_EMO);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here rather than in onCreateView because it needs mViewPager, mEditText and
        // checkEmotion from initView; isInterceptBackPress depends on it existing.
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(mViewPager)
                .bindToEditText(mEditText)
                .bindToCheckEmotion(checkEmotion)
                .build();
        initEmtionData();
        mEmotionKeyboard.showSoftInput();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Keeps the current height from the window attributes and only forces bottom gravity
            // and full width.
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (window != null) {
                window.setLayout(layoutParams.width, layoutParams.height);
            }
        }
    }

    private void initView(View view) {
        mEditText = (EditText) view.findViewById(R.id.edit_text);
        sendButton = (ImageView) view.findViewById(R.id.img_send);
        tvPvChat = (TextView) view.findViewById(R.id.tv_pv_chat);
        tvPvChatObj = (TextView) view.findViewById(R.id.tv_pv_chat_obj);
        ivPriChatClose = (ImageView) view.findViewById(R.id.iv_pri_chat_close);
        rlPvChatObj = (RelativeLayout) view.findViewById(R.id.rl_pv_chat_obj);
        recyclerMember = (RecyclerView) view.findViewById(R.id.recycler_member);
        ivImgChat = (ImageView) view.findViewById(R.id.iv_img_chat);
        rlChat = (ViewGroup) view.findViewById(R.id.rl_chat);
        rlRoot = (ViewGroup) view.findViewById(R.id.rl_root);
        mViewPager = (NoHorizontalScrollerViewPager) view.findViewById(R.id.vp_emotionview);
        checkEmotion = (ImageView) view.findViewById(R.id.check_emotion);
        recyclerMember.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);

        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // Returns true for the IME send action or an Enter key event, so those are consumed;
        // nothing is sent from here, sending only happens through the send button.
        mEditText.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    private void initData() {
        imgList = new ArrayList<>();
        recyclerMember.setVisibility(View.GONE);
        // skipChatMode is true so that opening only redraws the header and flag, without rewriting
        // the target user or posting ChatModeEvent.
        invalidateTitle(LiveChatManager.getInstance().isPrivateChatMode(), true);
        if (!TextUtils.isEmpty(LiveChatManager.getInstance().getDraft())) {
            // The stored draft is turned back into spanned text with emotion images, then the
            // cursor is moved to the end of the restored text.
            mEditText.setText(SpanStringUtils.getEmotionContent(getActivity(), mEditText,
                    LiveChatManager.getInstance().getDraft()));
            mEditText.setSelection(getEditValue(mEditText).length());
        }
        // The image button appears only when LiveChatManager allows image messages.
        if (LiveChatManager.getInstance().isAllowSendImg()) {
            ivImgChat.setVisibility(View.VISIBLE);
        } else {
            ivImgChat.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        LiveClassRoomManager.getInstance().setRoomEventObserver(this);
        sendButton.setOnClickListener(this);
        tvPvChat.setOnClickListener(this);
        checkEmotion.setOnClickListener(this);
        rlRoot.setOnClickListener(this);
        ivImgChat.setOnClickListener(this);
        // The send button state is recomputed each time EditWatchUtil reports completion.
        new EditWatchUtil(mEditText).setOnCompleteListener(complete -> setSendBtnStatus());

    }

    /**
     * Empty text, for example "" of length 0, disables the button and shows the greyed icon; one
     * or more characters enables it.
     */
    private void setSendBtnStatus() {
        if (mEditText.getText().length() == 0) {
            sendButton.setEnabled(false);
            sendButton.setImageResource(R.drawable.bzt_live_icon_send_out_d);
        } else {
            sendButton.setEnabled(true);
            sendButton.setImageResource(R.drawable.bzt_live_icon_send_out);
        }
    }

    /**
     * Redraws the header for private or public chat and writes the private flag as 1 or 0; when
     * skipChatMode is false it also calls setChatMode with isPublic = !privateChat and the current
     * target's code and name.
     */
    private void invalidateTitle(boolean privateChat, boolean skipChatMode) {
        if (privateChat) {
            ivPriChatClose.setVisibility(View.VISIBLE);
            tvPvChat.setSelected(true);
            tvPvChat.setTextColor(getActivity().getResources().getColor(R.color.bzt_live_color_white));
            rlPvChatObj.setVisibility(View.VISIBLE);
            // Header text with the target's name from LiveChatManager inserted at %s.
            tvPvChatObj.setText(String.format("正在和%s私聊中", LiveChatManager.getInstance().getChatToUserName()));
            LiveChatManager.getInstance().setFlagPrivateChat(1);
        } else {
            tvPvChat.setSelected(false);
            tvPvChat.setTextColor(getActivity().getResources().getColor(R.color.bzt_live_color_ff333333));
            rlPvChatObj.setVisibility(View.GONE);
            recyclerMember.setVisibility(View.GONE);
            tvPvChatObj.setSelected(false);
            LiveChatManager.getInstance().setFlagPrivateChat(0);
        }
        if (!skipChatMode) {
            setChatMode(!privateChat, LiveChatManager.getInstance().getChatToUserCode(),
                    LiveChatManager.getInstance().getChatToUserName());
        }

    }

    private void initMemberListView() {
        //初始化
        mUserStatusChangeRecordList = new ArrayList<>();
        // The adapter shows an empty view when the list has no entries, for example when no member
        // fetch has succeeded yet.
        mReLiveRoomMemberAdapter = new ReLiveRoomMemberAdapter(mUserStatusChangeRecordList);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.bzt_live_empty_view_chat, null);
        mReLiveRoomMemberAdapter.setEmptyView(emptyView);
        recyclerMember.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerMember.setAdapter(mReLiveRoomMemberAdapter);
        mReLiveRoomMemberAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The clicked position indexes straight into the backing list, which matches the
            // adapter's rows because they share the same instance.
            selectPrivateUser(mUserStatusChangeRecordList.get(position));
        });
        // The close icon's listener is set here rather than in initEvent; both routes lead to
        // onClick.
        ivPriChatClose.setOnClickListener(this);
    }

    private void setSoftKeyboard() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        recyclerMember.setVisibility(View.GONE);
        // Tries to show the keyboard on each layout pass until showSoftInput reports success, then
        // removes itself; while it keeps failing, the listener stays attached and tries again on
        // the next layout.
        mEditText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //显示软键盘程序
                        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        boolean flag = false;
                        if (inputMethodManager != null) {
                            flag = inputMethodManager.showSoftInput(mEditText, 0);
                        }
                        if (flag) {
                            mEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each id matches one of the views given this fragment as click
        // listener.
        int viewId = v.getId();
        if (viewId == R.id.edit_text) {
            mEditText.setText("");
            LiveChatManager.getInstance().setDraft("");
            dismiss();
        } else if (viewId == R.id.img_send) {
            // Sends the current text with the literal message type 10; sendChatContent dismisses
            // the dialog right away.
            sendChatContent(10, getEditValue(mEditText));
        } else if (viewId == R.id.tv_pv_chat) {
            // Tapping the private chat tab shows the member list again and refetches it.
            changePrivateChat();
        } else if (viewId == R.id.iv_pri_chat_close) {
            // Leaving private chat restores public mode and brings the keyboard back for typing.
            changePublicChat();
            KeyboardUtils.showSoftInput(rlChat);
        } else if (viewId == R.id.rl_root) {
            KeyboardUtils.hideSoftInput(rlRoot);
            dismiss();
        } else if (viewId == R.id.check_emotion) {
            showEmotionLayout();
        } else if (viewId == R.id.iv_img_chat) {
            // The keyboard is hidden first so the bottom menu is not covered.
            KeyboardUtils.hideSoftInput(rlChat);
            choosePhotoActionType();
        }
    }

    /**
     * Toggles between keyboard and emotion panel using the tag as state. Starting from
     * CHAT_MODE_EMO, a tap hides the keyboard, shows the pager and sets CHAT_MODE_TEXT; the next
     * tap hides the pager, shows the keyboard and sets CHAT_MODE_EMO. The member list is hidden in
     * both directions.
     */
    public void showEmotionLayout() {
        if (CHAT_MODE_TEXT.equals(checkEmotion.getTag())) {
            recyclerMember.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            KeyboardUtils.showSoftInput(rlChat);
            checkEmotion.setImageDrawable(checkEmotion.getResources().getDrawable(R.drawable.bzt_live_icon_face));
            checkEmotion.setTag(CHAT_MODE_EMO);
            mEmotionKeyboard.showSoftInput();
        } else {
            KeyboardUtils.hideSoftInput(rlChat);
            recyclerMember.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            checkEmotion.setImageDrawable(checkEmotion.getResources().getDrawable(R.drawable.bzt_live_icon_keyboard));
            checkEmotion.setTag(CHAT_MODE_TEXT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The draft is written before super.onDismiss, so any way of closing, including direct
        // calls from onActivityResult, keeps the current text.
        saveDraft();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initEvent, onCreateView and initEmtionData, so the
        // shared singletons and EventBus stop calling back into a destroyed fragment.
        LiveClassRoomManager.getInstance().removeRoomEventObserver(this);
        EventBus.getDefault().unregister(this);
        if (mItemClickManagerUtils != null) {
            mItemClickManagerUtils.unAttachToEditText();
        }
    }

    /**
     * dismiss() runs at once, without waiting for the callback, so onDismiss first stores the
     * unsent text as the draft. The draft and the edit box are cleared only when the callback
     * of a text send runs.
     */
    private void sendChatContent(int msgType, String content) {
        LiveChatManager.getInstance().sendChat(msgType, content, () -> {
            // 清空聊天草稿
            if (msgType == Constants.ChatContentType.TYPE_TEXT) {
                mEditText.setText("");
                LiveChatManager.getInstance().setDraft("");
            }
            // The keyboard is hidden for text and image sends alike; only text sends clear the box
            // and the draft.
            hideKeyboard(rlChat);
        });
        dismiss();
    }

    /**
     * 处理人员变动push
     */
    @LiveRoomEvents(LiveRoomEventEnum.MEMBER_UPDATE)
    public void getLiveTeacherMembers(MessageBody messageBody) {
        // A push can arrive after the fragment is detached; with no activity the push is ignored.
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(messageBody.getMessageContent())) {
            return;
        }
        // The push body is JSON; pushes about other roles are ignored after parsing.
        final UserMessageContent userMessageContent = GsonUtils.fromJson(messageBody.getMessageContent(), UserMessageContent.class);
        if (userMessageContent.getUserRole() == Constants.UserRole.TEACHER || userMessageContent.getUserRole() == Constants.UserRole.TCH_HELPER) {
            // The list is updated on the main thread while MESSAGE_LOCK is held. The adapter is
            // then refreshed there. Only pushes about users with role 10 or 15 are
            // handled.
            Observable.just(1).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).map(integer -> {
                        synchronized (MESSAGE_LOCK) {
                            try {
                                // Copies the push into a LiveUserStatusRecord by serializing to
                                // JSON and parsing it back, so fields with matching names carry
                                // over.
                                final LiveUserStatusRecord liveUserStatusRecord = GsonUtils.fromJson(new Gson().toJson(userMessageContent), new TypeToken<LiveUserStatusRecord>() {
                                }.getType());
                                // flagOnline 1 adds the user unless it is the current user or
                                // already listed; flagOnline 0 removes the first matching entry;
                                // any other value leaves the list as it is. Example: with "AB12"
                                // listed, an online push for "ab12" matches case-insensitively and
                                // adds nothing.
                                if (userMessageContent.getFlagOnline() == 1) {
                                    boolean isListChange = false;
                                    // 是否是用户自己
                                    if (!sameCode(UserInfoConfig.getInstance().getUserCode(), userMessageContent.getUserCode())) {
                                        isListChange = true;
                                        for (int i = 0; i < mUserStatusChangeRecordList.size(); i++) {
                                            if (sameCode(mUserStatusChangeRecordList.get(i).getUserCode(), userMessageContent.getUserCode())) {
                                                isListChange = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (isListChange) {
                                        mUserStatusChangeRecordList.add(liveUserStatusRecord);
                                    }
                                } else if (userMessageContent.getFlagOnline() == 0) {
                                    for (int i = 0; i < mUserStatusChangeRecordList.size(); i++) {
                                        if (sameCode(mUserStatusChangeRecordList.get(i).getUserCode(), userMessageContent.getUserCode())) {
                                            mUserStatusChangeRecordList.remove(i);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            return mUserStatusChangeRecordList;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<LiveUserStatusRecord>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(List<LiveUserStatusRecord> record) {
                    // The adapter is refreshed on the main thread after the list change above.
                    mReLiveRoomMemberAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    KLog.e(e.toString());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Case-insensitive code match that is false when a is null; a non-null a with a null b also
     * gives false through equalsIgnoreCase.
     */
    private static boolean sameCode(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /**
     * 根据身份确定对象
     */
    public void getLiveTeacherMembers() {
        if (getActivity() == null) {
            return;
        }
        mLiveRoomPresenter = new LiveRoomPresenter(getActivity(), this);
        mLiveRoomPresenter.getLiveMember(LiveClassRoomManager.getInstance().getRoomId());
    }

    @Override
    public void getLiveMemberSuc(MemberListEntity entity) {
        // A response without a user list hides the target bar and leaves the current list and
        // adapter untouched.
        if (entity == null || entity.getData() == null || entity.getData().getUserList() == null) {
            rlPvChatObj.setVisibility(View.GONE);
            return;
        }
        // The user list is converted to LiveUserStatusRecord entries by a JSON round trip; the raw
        // List is cast per element below.
        List list = GsonUtils.fromJson(new Gson().toJson(entity.getData().getUserList()), new TypeToken<List<LiveUserStatusRecord>>() {
        }.getType());
        if (mUserStatusChangeRecordList != null && mUserStatusChangeRecordList.size() > 0) {
            // Cleared in place instead of replaced, because the adapter holds this same instance.
            mUserStatusChangeRecordList.clear();
        }
        // A helper sees every user except itself, and entries with an empty code are skipped.
        // Students and inspectors see only teachers and helpers. For any other role the list stays
        // empty. Example: a student receiving a teacher, a helper and two students keeps two
        // entries.
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(((LiveUserStatusRecord) list.get(i)).getUserCode()) && !((LiveUserStatusRecord) list.get(i)).getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                    mUserStatusChangeRecordList.add((LiveUserStatusRecord) list.get(i));
                }
            }
        } else if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.STUDENT ||
                UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.INSPECTOR) {
            for (int i = 0; i < list.size(); i++) {

                if (((LiveUserStatusRecord) list.get(i)).getUserRole() == Constants.UserRole.TEACHER
                        || ((LiveUserStatusRecord) list.get(i)).getUserRole() == Constants.UserRole.TCH_HELPER) {
                    mUserStatusChangeRecordList.add((LiveUserStatusRecord) list.get(i));
                }
            }
        }
        // One refresh after the whole list is rebuilt.
        mReLiveRoomMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public void getLiveMemberFail(String errorMessage) {
        // Only reports the error while attached, since the toast and the view update need a live
        // fragment.
        if (getActivity() != null) {
            ToastUtils.showShort(errorMessage);
            rlPvChatObj.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the tapped member the private chat target. The target's code and name are written
     * twice, once by setToUser and once by setChatMode, and the header then reads the name back
     * from LiveChatManager.
     */
    private void selectPrivateUser(LiveUserStatusRecord record) {
        BaseContent.User user = new BaseContent.User();
        user.setAvatar(record.getAvatar());
        user.setUserName(record.getUserName());
        user.setUserCode(record.getUserCode());
        user.setUserRole(record.getUserRole());
        LiveChatManager.getInstance().setToUser(user);
        setChatMode(false, record.getUserCode(), record.getUserName());
        invalidateTitle(true, true);
    }

    /**
     * Opens member selection: keyboard and emotion panel are hidden, the list is refetched, and
     * both the flag and Constants.mChatMode become 1. The header changes only once a member is
     * picked in selectPrivateUser.
     */
    private void changePrivateChat() {
        KeyboardUtils.hideSoftInput(rlChat);
        recyclerMember.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        getLiveTeacherMembers();
        LiveChatManager.getInstance().setFlagPrivateChat(1);
        Constants.mChatMode = 1;
    }

    /**
     * Returns to public chat. invalidateTitle resets the header and flag, mChatMode becomes 0,
     * setChatMode blanks the target's code and name, and ChatModleEvent(true) tells other
     * subscribers about the switch.
     */
    private void changePublicChat() {
        invalidateTitle(false, true);
        LiveChatManager.getInstance().setFlagPrivateChat(0);
        Constants.mChatMode = 0;
        setChatMode(true, "", "");
        KeyboardUtils.showSoftInput(rlChat);
        EventBus.getDefault().post(new ChatModleEvent(true));

    }

    /**
     * 是否改变聊天模式
     */
    public void setChatMode(boolean isPublic, String chatToUserCode, String chatToUserName) {
        LiveChatManager.getInstance().setFlagPrivateChat(isPublic ? 0 : 1);
        // Without a target user, only the flag changes.
        if (LiveChatManager.getInstance().getToUser() != null) {
            LiveChatManager.getInstance().getToUser().setUserCode(chatToUserCode);
            LiveChatManager.getInstance().getToUser().setUserName(chatToUserName);
        }
        if (LiveChatManager.getInstance().getFlagPrivateChat() != Constants.mChatMode) {
            EventBus.getDefault().post(new ChatModeEvent());
        }
    }

    /**
     * 处理人员变动push
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MemberListEvent messageBody) {
        // A MemberListEvent triggers a new member fetch, unless the fragment is hidden.
        if (!isHidden()) {
            getLiveTeacherMembers();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // When the emotion keyboard intercepts the back key, false is returned and this listener
        // takes no action; otherwise the keyboard is hidden, the dialog is dismissed and the key
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInterceptBackPress()) {
                return false;
            }
            KeyboardUtils.hideSoftInput(rlRoot);
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * 初始化表情面板内容
     */
    private void initEmtionData() {
        //绑定数据
        EmotionPanelFragment emotionPanelFragment = EmotionPanelFragment.newInstance();
        // The panel is bound to mEditText so its selections go into this input box.
        emotionPanelFragment.attachToEditText(mEditText);
        fragments.add(emotionPanelFragment);
        NoHorizontalScrollerVPAdapter vpAdapter = new NoHorizontalScrollerVPAdapter(getChildFragmentManager(), fragments);
        // Keeps up to two pages on each side of the current one alive; with the single page added
        // above this has no visible effect.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(vpAdapter);
        // A shared instance is attached to this EditText; onDestroy detaches it again.
        mItemClickManagerUtils = ItemClickManagerUtils.getInstance();
        mItemClickManagerUtils.attachToEditText(mEditText);
    }

    /**
     * Valid only after onViewCreated has built mEmotionKeyboard; an earlier call would meet a null
     * field.
     */
    public boolean isInterceptBackPress() {
        return mEmotionKeyboard.interceptBackPress();
    }

    private void saveDraft() {
        // Stores whatever text is in the box, whether empty or not, as the draft.
        LiveChatManager.getInstance().setDraft(getEditValue(mEditText));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_CAPTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the file named by EXTRA_OUTPUT, whose path getTempImage
                    // kept in currentPicturePath.
                    File file = new File(currentPicturePath);
                    // Compression and sending run asynchronously, so onDismiss runs here before
                    // the image is sent; it saves the draft and closes the dialog.
                    compressZip(getActivity(), file);
                    onDismiss(getDialog());
                }
                break;
            }
            case REQUEST_CODE_IMAGE_PICK: {
                if (resultCode == Activity.RESULT_OK) {
                    // Each picked Uri becomes a File; files that cannot be resolved or have an
                    // empty path are skipped, and each remaining image is compressed and sent as
                    // its own message.
                    List<Uri> uris = Matisse.obtainResult(data);
                    for (Uri uri : uris) {
                        File file = UriUtils.uri2File(uri);
                        if (file != null && !TextUtils.isEmpty(file.getPath())) {
                            compressZip(getActivity(), file);
                        }
                    }
                    onDismiss(getDialog());
                }
                break;
            }
            default:
                break;
        }

    }

    private File getTempImage() {
        // Returns null when external storage is not mounted. The name is the current time in
        // milliseconds plus ".jpg". If createNewFile throws, the File is still returned and
        // currentPicturePath still points to it.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            currentPicturePath = file.getAbsolutePath();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * 图片压缩
     */
    public void compressZip(Context context, final File file) {
        // A null or missing file closes any loading dialog and shows a "图片不存在" toast instead of
        // compressing.
        if (file == null || !file.exists()) {
            dismissLoadingDialog();
            ToastUtils.showShort("图片不存在");
            return;
        }
        Luban.with(getActivity())
                .ignoreBy(500)
                .load(new File(file.getPath()))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                        showLoadingDialog("图片处理中，请稍后...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        // 发送到后台
                        if (!file.exists()) {
                            // A missing output file means nothing is sent.
                            return;
                        }
                        // Sent as message type 20 with the JSON that getPicMessageJson builds from
                        // the compressed file; the type-10 text send path uses the same
                        // sendChatContent.
                        sendChatContent(20, LiveChatManager.getInstance().getPicMessageJson(file));
                        dismissLoadingDialog();
                        // onCancel hides the keyboard before the dialog is cancelled.
                        onCancel(getDialog());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        KLog.e(e.toString());
                        dismissLoadingDialog();
                        ToastUtils.showShort("请重试...");
                    }
                }).launch();

    }

    private void choosePhotoActionType() {
        BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
        // Three menu rows: album pick, camera capture, and cancel, whose action is empty so it
        // only closes the menu.
        builder.addItem("本地相册", getResources().getColor(R.color.bzt_live_color_333333),
                true, view -> actionPickPhoto())
                .addItem("拍照", getResources().getColor(R.color.bzt_live_color_333333),
                        true, view -> actionTakePhoto())
                .addItem("取消", getResources().getColor(R.color.bzt_live_color_main), true,
                        view -> {
                        });
        builder.build().show(getFragmentManager());
    }

    /**
     * 处理发送图片选中事件
     */
    private void actionPickPhoto() {
        // Storage read and write must both be granted before the picker opens.
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions
                        .build(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                , new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        try {
                            // Remaining picks allowed: with IMG_MAX_SIZE 1 and an empty imgList, 1
                            // - 0 = 1.
                            int size = IMG_MAX_SIZE - imgList.size();
                            // Started from this fragment, so the result returns to this
                            // onActivityResult under REQUEST_CODE_IMAGE_PICK.
                            Matisse.from(ChatEditFragment.this)
                                    .choose(MimeType.ofImage())
                                    .showSingleMediaType(true)
                                    .theme(R.style.Matisse_Dracula)
                                    .countable(true)
                                    .gridExpectedSize(DisplayUtil.dip2px(getActivity(), 120))
                                    .maxSelectable(size)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new PicassoEngine())
                                    .forResult(REQUEST_CODE_IMAGE_PICK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        // A refusal shows a dialog that cannot be cancelled by tapping outside;
                        // its positive button opens the app's permission settings.
                        new MaterialDialog.Builder(getActivity())
                                .title("提示")
                                .content("相册权限异常，请前往设置－>权限管理，打开相册权限。")
                                .positiveText("去设置")
                                .negativeText("取消")
                                .cancelable(false)
                                .onPositive((dialog, which) -> {
                                    SoulPermission.getInstance().goPermissionSettings();
                                })
                                .show();
                    }
                });

    }

    /**
     * 拍照
     */
    private void actionTakePhoto() {
        // Camera plus storage permissions are requested together because the capture is written to
        // external storage.
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions
                        .build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                , new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // getTempImage creates the output file and records its path in
                        // currentPicturePath as a side effect; the camera receives a FileProvider
                        // Uri for that file.
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(getActivity(), getTempImage()));
                        intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // The result returns under REQUEST_CODE_IMAGE_CAPTURE and is handled in
                        // onActivityResult.
                        startActivityForResult(intentCamera, REQUEST_CODE_IMAGE_CAPTURE);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        new MaterialDialog.Builder(getActivity())
                                .title("提示")
                                .content("拍照权限异常，请前往设置－>权限管理，打开拍照权限。")
                                .positiveText("去设置")
                                .negativeText("取消")
                                .cancelable(false)
                                .onPositive((dialog, which) -> {
                                    SoulPermission.getInstance().goPermissionSettings();
                                })
                                .show();
                    }
                });
    }

    @Override
    public void dismissCommitDialog() {
        // Acts only while attached, because rlRoot and the dialog are needed to hide the keyboard
        // and cancel.
        if (isAdded()) {
            KeyboardUtils.hideSoftInput(rlRoot);
            onCancel(getDialog());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The keyboard is hidden before super.onCancel, so it is not left on screen after the
        // dialog closes.
        KeyboardUtils.hideSoftInput(rlRoot);
        super.onCancel(dialog);
    }
}
