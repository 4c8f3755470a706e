/*
 * Shows a bottom dialog listing room members, in one of two modes chosen by liveType. In playback
 * mode (liveType 1) members come from PlaybackUserStatusPresenter up to an end time. In any other
 * mode they come from LiveRoomPresenter, which also supplies an online count. Both success paths
 * end in refreshUserList, which clears and refills mUserStatusChangeRecordList in place, since the
 * adapter wraps that same list, then sorts it and updates the count label. Live join and leave
 * messages arrive through refreshMemberItem and edit the same list and mOnlineUserCount one entry
 * at a time. initView registers with EventBus and the room manager, and onDestroy unregisters
 * both.
 */
package com.pribetia.live.views.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.common.event.LiveRoomEventEnum;
import com.pribetia.live.common.event.LiveRoomEvents;
import com.pribetia.live.common.interfaces.ILiveMemberListener;
import com.pribetia.live.common.interfaces.RoomEventObserver;
import com.pribetia.live.common.presenter.LiveRoomPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.message.content.UserMessageContent;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.model.MemberListEvent;
import com.pribetia.live.model.ReLiveMsgShowEvent;
import com.pribetia.live.presenter.PlaybackUserStatusPresenter;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.MyDividerItemDecoration;
import com.pribetia.live.views.adapter.ReLiveRoomMemberAdapter;
import com.pribetia.live.views.interface4view.IUserStatusView;
import com.pribetia.message.sdk.message.MessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReLiveMemberListFragment extends BaseDialogFragment implements IUserStatusView, ILiveMemberListener, RoomEventObserver, CancelAdapt {

    @BindView(R2.id.tv_online_count)
    TextView tvOnlineCount;
    /**
     * Only assigned in initView, and the adapter is built on this very list, so every update must
     * mutate it rather than assign a new one or the adapter would keep showing stale rows.
     */
    private List<LiveUserStatusRecord> mUserStatusChangeRecordList;
    private ReLiveRoomMemberAdapter mReLiveRoomMemberAdapter;
    @BindView(R2.id.recycler_member)
    RecyclerView recyclerMember;
    private Dialog mDialog;
    /**
     * Read back from the arguments in onAttach; 1 selects the playback path and the list-size
     * count, 2 also forces the current user into the list.
     */
    private int liveType;
    @BindView(R2.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R2.id.ll_loading_progress)
    LinearLayout llLoadingProgress;
    private static final String LIVE_TYPE = "liveType";
    private static final String SCREEN_MODE = "screen_mode";
    /**
     * Server-reported count for non-playback mode, then adjusted by one per join or leave message;
     * the label shows it only when liveType is not 1.
     */
    private int mOnlineUserCount = 0;
    private PlaybackUserStatusPresenter mPlaybackUserStatusPresenter;
    private LiveRoomPresenter mLiveRoomPresenter;
    /**
     * Static, so one lock is shared by every instance; it serialises the incremental member
     * updates run on the main thread.
     */
    private static final byte[] MESSAGE_LOCK = new byte[0];
    private int userRole = Constants.UserRole.STUDENT;

    /**
     * Only liveType goes into the arguments bundle; loading later takes the room id from
     * LiveClassRoomManager instead.
     */
    public static ReLiveMemberListFragment newInstance(long roomId, int liveType) {
        ReLiveMemberListFragment fragment = new ReLiveMemberListFragment();
        Bundle args = new Bundle();
        args.putInt(LIVE_TYPE, liveType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() is dereferenced without a check, so the fragment has to be created
        // through newInstance or given arguments some other way.
        liveType = getArguments().getInt(LIVE_TYPE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.BztLiveTransparentStyleBottom);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bzt_live_dialog_member_list);
        // Binding has to happen before initView below, which uses recyclerMember and swipeRefresh
        // straight away.
        ButterKnife.bind(this, mDialog);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            if (!LiveScreenManager.getInstance().isLandscape()) {
                wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Portrait uses a fixed 278dp height; landscape uses two thirds of the screen
                // height.
                wlp.height = DisplayUtil.dip2px(getActivity(), 278);
            } else {
                wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Division happens first in integer math, e.g. a 1000px screen gives 1000 / 3 =
                // 333, then 333 * 2 = 666.
                wlp.height = DisplayUtil.getScreenHeight(getActivity()) / 3 * 2;
            }
            window.setAttributes(wlp);

        }
        initView();
        return mDialog;

    }

    private void initView() {
        // Paired with the unregister calls in onDestroy; this runs each time onCreateDialog builds
        // the dialog.
        EventBus.getDefault().register(this);
        LiveClassRoomManager.getInstance().setRoomEventObserver(this);
        mUserStatusChangeRecordList = new ArrayList<>();
        mReLiveRoomMemberAdapter = new ReLiveRoomMemberAdapter(mUserStatusChangeRecordList);
        if (getActivity() != null) {
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.bzt_live_commom_empty_view_high, null);
            ImageView iv_empty_view = emptyView.findViewById(R.id.iv_empty_view);
            iv_empty_view.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bzt_live_img_no_information));
            mReLiveRoomMemberAdapter.setEmptyView(emptyView);
        }
        ((SimpleItemAnimator) recyclerMember.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerMember.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerMember.setAdapter(mReLiveRoomMemberAdapter);
        recyclerMember.addItemDecoration(new MyDividerItemDecoration(getActivity(), 0, R.drawable.bzt_live_shape_item_decoration));
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.bzt_live_color_main));
        // Pull-to-refresh uses the same mode dispatch as onResume, with end time 0 for playback.
        swipeRefresh.setOnRefreshListener(() -> {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
            if (liveType == 1) {
                getReLiveMembers(0);
            } else {
                getLiveMembers();
            }
        });
    }

    public void dismissRefreshView() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * endTime is 0 from resume and refresh, and the event's end time from ReLiveMsgShowEvent; the
     * presenter is created lazily and then reused.
     */
    private void getReLiveMembers(long endTime) {
        if (mPlaybackUserStatusPresenter == null) {
            mPlaybackUserStatusPresenter = new PlaybackUserStatusPresenter(getActivity(), this);
        }
        mPlaybackUserStatusPresenter.getPlaybackUserList(LiveClassRoomManager.getInstance().getRoomId(), endTime);
    }

    public void getLiveMembers() {
        if (getActivity() == null)
            return;
        // A fresh presenter is built on every call, unlike the cached playback presenter.
        mLiveRoomPresenter = new LiveRoomPresenter(getActivity(), this);
        userRole = UserInfoConfig.getInstance().getUserRole();
        mLiveRoomPresenter.getLiveMember(LiveClassRoomManager.getInstance().getRoomId());
    }


    @Override
    public void onGetPlaybackUserList(long roomId, List<LiveUserStatusRecord> userList) {
        dismissRefreshView();
        llLoadingProgress.setVisibility(View.GONE);
        if (userList != null) {
            // Duplicates are removed by equals() before display; the live path skips this step.
            refreshUserList(distinctEle(userList));
        }
    }

    /**
     * 去除重复的元素
     *
     * @param list 集合
     * @return 新的集合
     */

    public static <T> ArrayList<T> distinctEle(List<T> list) {
        // Keeps the first occurrence and original order, e.g. [a, b, a] becomes [a, b]; contains()
        // makes this quadratic in list size.
        ArrayList<T> newList = new ArrayList<T>();
        for (T element : list) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    private void refreshUserList(List<LiveUserStatusRecord> userList) {
        // Guards against results arriving before initView has created the list.
        if (mUserStatusChangeRecordList == null) {
            return;
        }
        if (liveType == 2) {
            // Appends the current user to the caller's list when absent, so the user always
            // appears in mode 2.
            ensureSelf(userList);
        }
        if (mUserStatusChangeRecordList.size() > 0) {
            mUserStatusChangeRecordList.clear();
        }
        if (userList != null && userList.size() > 0) {
            mUserStatusChangeRecordList.addAll(userList);
        }

        // 同一身份中自己排在最前
        Collections.sort(mUserStatusChangeRecordList, (o1, o2) -> {
            if (o1.getUserRole() == o2.getUserRole()) {
                String selfCode = UserInfoConfig.getInstance().getUserCode();
                if (o1.getUserCode() != null && o1.getUserCode().equalsIgnoreCase(selfCode)) {
                    return -1;
                }
                return o2.getUserCode() != null && o2.getUserCode().equalsIgnoreCase(selfCode) ? 1 : 0;
            } else {
                return o1.getUserRole() - o2.getUserRole();
            }
        });
        if (mUserStatusChangeRecordList.size() > 0) {
            // The recycler is only ever made visible here, never hidden, so an empty result leaves
            // the current visibility and relies on the adapter's empty view.
            recyclerMember.setVisibility(View.VISIBLE);
        }
        mReLiveRoomMemberAdapter.notifyDataSetChanged();
        refreshOnlineCount();
    }

    private void refreshOnlineCount() {
        int mOnlineCount = 0;
        // Playback counts the rows actually shown; other modes show the server count even when it
        // differs from the row count.
        if (liveType == 1) {
            mOnlineCount = mUserStatusChangeRecordList.size();
        } else {
            mOnlineCount = mOnlineUserCount;
        }
        // A fixed locale keeps %d formatting independent of the device locale.
        tvOnlineCount.setText(String.format(Locale.CHINA, "在线用户 (%d人)", mOnlineCount));
    }

    private void ensureSelf(List<LiveUserStatusRecord> userList) {
        if (userList == null) {
            return;
        }
        boolean isSelfIn = false;
        for (LiveUserStatusRecord record : userList) {
            // Matches the current user by case-insensitive user code; null records and null codes
            // are skipped.
            if (record != null && record.getUserCode() != null && record.getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                isSelfIn = true;
                break;
            }
        }
        if (!isSelfIn) {
            // A synthetic record built from the local profile, marked as an Android device, for
            // the current room.
            LiveUserStatusRecord record = new LiveUserStatusRecord();
            record.setAvatar(UserInfoConfig.getInstance().getAvatar());
            record.setDeviceType(Constants.DeviceType.ANDROID);
            record.setRoomId(LiveClassRoomManager.getInstance().getRoomId());
            record.setUserCode(UserInfoConfig.getInstance().getUserCode());
            record.setUserName(UserInfoConfig.getInstance().getUserName());
            record.setUserRole(UserInfoConfig.getInstance().getUserRole());
            userList.add(record);
        }

    }

    @Override
    public void onGetPlaybackUserListFail() {
        // On failure the previous list stays, and only the spinner, loader and count label are
        // refreshed.
        dismissRefreshView();
        llLoadingProgress.setVisibility(View.GONE);
        refreshOnlineCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ReLiveMsgShowEvent event) {
        // Playback reloads triggered by the event are ignored while the fragment is hidden.
        if (!isHidden()) {
            getReLiveMembers(event.getEndTime());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveClassRoomManager.getInstance().removeRoomEventObserver(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getLiveMemberSuc(MemberListEntity memberListEntity) {
        dismissRefreshView();
        llLoadingProgress.setVisibility(View.GONE);
        // Any missing level of the response skips the update entirely, so the old list and count
        // stay on screen.
        if (memberListEntity != null && memberListEntity.getData() != null && memberListEntity.getData().getUserList() != null) {
            mOnlineUserCount = memberListEntity.getData().getUserCount();
            // A JSON round trip through Gson converts the response's user entries into
            // LiveUserStatusRecord objects with matching field names.
            List<LiveUserStatusRecord> mUserList = GsonUtils.fromJson(new Gson().toJson(memberListEntity.getData().getUserList()), new TypeToken<List<LiveUserStatusRecord>>() {
            }.getType());
            refreshUserList(mUserList);
        }
    }

    @Override
    public void getLiveMemberFail(String msg) {
        dismissRefreshView();
        llLoadingProgress.setVisibility(View.GONE);
        refreshOnlineCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveType == 1) {
            getReLiveMembers(0);
        } else {
            getLiveMembers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MemberListEvent event) {
        if (!isHidden()) {
            // Reloads the full live list on this event unless the fragment is hidden.
            getLiveMembers();
        }
    }

    //更新成员列表。成员进入退出
    @LiveRoomEvents(LiveRoomEventEnum.MEMBER_UPDATE)
    public void refreshMemberItem(MessageBody body) {
        if (TextUtils.isEmpty(body.getMessageContent())) {
            return;
        }
        // Messages received before the first non-empty load are dropped, so the list and count
        // then come only from the next full fetch.
        if (mUserStatusChangeRecordList == null || mUserStatusChangeRecordList.size() == 0) {
            return;
        }
        // 根据用户的上线/下线状态,在列表中添加或删除此用户
        UserMessageContent userMessageContent = new Gson().fromJson(body.getMessageContent(), UserMessageContent.class);
        // The list is edited on the main thread under MESSAGE_LOCK, then the adapter and count are
        // refreshed on the main thread.
        Observable.just(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, List<LiveUserStatusRecord>>() {
                    @Override
                    public List<LiveUserStatusRecord> apply(Integer integer) {
                        // The count and list are changed together inside the lock, so the ±1 on
                        // mOnlineUserCount always matches the add or remove.
                        synchronized (MESSAGE_LOCK) {
                            try {
                                // Converts the message into a row record by the same JSON round
                                // trip used for full loads.
                                LiveUserStatusRecord userRecord = GsonUtils.fromJson(new Gson().toJson(userMessageContent), new TypeToken<LiveUserStatusRecord>() {
                                }.getType());
                                if (userMessageContent.getFlagOnline() == 1) {
                                    boolean saveMember = false;
                                    // The current user's own join is never added, and a user
                                    // already listed by code is not added again, so a repeated
                                    // join leaves the count unchanged.
                                    if (!sameCode(UserInfoConfig.getInstance().getUserCode(), userMessageContent.getUserCode())) {
                                        saveMember = true;
                                        for (int i = 0; i < mUserStatusChangeRecordList.size(); i++) {
                                            if (sameCode(mUserStatusChangeRecordList.get(i).getUserCode(), userMessageContent.getUserCode())) {
                                                saveMember = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (saveMember) {
                                        mUserStatusChangeRecordList.add(userRecord);
                                        mOnlineUserCount = mOnlineUserCount + 1;
                                    }
                                } else {
                                    // Only flag 0 removes: the first row with a matching code goes
                                    // and the count drops by one; any other flag value changes
                                    // nothing.
                                    if (userMessageContent.getFlagOnline() == 0) {
                                        for (int i = 0; i < mUserStatusChangeRecordList.size(); i++) {
                                            if (sameCode(mUserStatusChangeRecordList.get(i).getUserCode(), userMessageContent.getUserCode())) {
                                                mUserStatusChangeRecordList.remove(i);
                                                mOnlineUserCount = mOnlineUserCount - 1;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A parse or update failure is swallowed here, and the unchanged
                                // list is still emitted, so onNext redraws anyway.
                                e.printStackTrace();
                            }

                            return mUserStatusChangeRecordList;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<LiveUserStatusRecord>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<LiveUserStatusRecord> liveUserStatusRecords) {
                        // Redraws the whole list and count on the main thread once the edit is
                        // done.
                        dismissRefreshView();
                        mReLiveRoomMemberAdapter.notifyDataSetChanged();
                        refreshOnlineCount();
                        llLoadingProgress.setVisibility(View.GONE);
                        if (mUserStatusChangeRecordList.size() > 0) {
                            recyclerMember.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the error and clears the loading indicators, leaving the list as it
                        // was.
                        KLog.e(e.toString());
                        dismissRefreshView();
                        llLoadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Case-insensitive and false when a is null, e.g. ("AB1", "ab1") is true and (null, "ab1") is
     * false.
     */
    private static boolean sameCode(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDialog == null) {
            return;
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Uses the new configuration's orientation here, whereas onCreateDialog asks
            // LiveScreenManager; the same two sizes apply.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                wlp.height = DisplayUtil.dip2px(getActivity(), 278);
            } else {
                wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                wlp.height = DisplayUtil.getScreenHeight(getActivity()) / 3 * 2;
            }
            window.setAttributes(wlp);

        }
    }

    @Override
    public void dismissCommitDialog() {
        // Only acts while the fragment is attached and its dialog exists; it hides the loader and
        // goes through onCancel.
        if (isAdded()) {
            if (getDialog() != null) {
                llLoadingProgress.setVisibility(View.GONE);
                onCancel(getDialog());
            }
        }
    }
}
