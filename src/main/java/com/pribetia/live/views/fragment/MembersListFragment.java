/*
 * Shows the live room's members in a RecyclerView and reloads them from LiveRoomPresenter.
 * initViews attaches the adapter to one list that notifyData later refills in place, and initData
 * makes the first getMember call. A socket message tagged as a user login state shows a toast when
 * another user joins or leaves and then starts a new fetch, whose result arrives in
 * getLiveMemberSuc. The generated view-binding class fills in recyclerChat.
 */
package com.pribetia.live.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.common.interfaces.ILiveMemberListener;
import com.pribetia.live.common.presenter.LiveRoomPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.message.content.UserMessageContent;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.views.adapter.LiveRoomMemberAdapter;
import com.pribetia.message.sdk.message.MessageBody;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MembersListFragment extends WebSocketFragment implements ILiveMemberListener {

    /**
     * Defaults to STUDENT and is raised to TEACHER or TCH_HELPER in getMember according to
     * UserInfoConfig.
     */
    int userRole = Constants.UserRole.STUDENT;

    LiveRoomMemberAdapter mLiveRoomMemberAdapter;
    @BindView(R.id.recycler_member)
    RecyclerView recyclerChat;

    private LiveRoomPresenter mLiveRoomPresenter;
    /**
     * This list is the adapter's own list, so notifyData must change it in place rather than
     * assign a new one.
     */
    private List<MemberListEntity.DataBean> list;

    @Override
    public int getLayoutId() {
        return R.layout.bzt_live_fragment_member_list;
    }

    @Override
    public void initViews(View view) {
        list = new ArrayList<>();
        mLiveRoomMemberAdapter = new LiveRoomMemberAdapter(list);
        recyclerChat.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerChat.setAdapter(mLiveRoomMemberAdapter);
    }

    @Override
    public void initData() {
        getMember();
    }

    /**
     * Only groupID is put in the arguments.
     */
    public static MembersListFragment newInstance(long roomId, String groupID) {
        Bundle args = new Bundle();
        MembersListFragment fragment = new MembersListFragment();
        args.putString("groupID", groupID);
        fragment.setArguments(args);
        return fragment;
    }

    public MembersListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getArguments();
    }

    private void getMember() {
        // Every call, including every login-state message, builds a new presenter before
        // requesting the member list.
        mLiveRoomPresenter = new LiveRoomPresenter(getActivity(), this);
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TEACHER) {
            userRole = Constants.UserRole.TEACHER;
        } else if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
            userRole = Constants.UserRole.TCH_HELPER;
        }
        mLiveRoomPresenter.getLiveMember(LiveClassRoomManager.getInstance().getRoomId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onMessageResponse(MessageBody messageBody) {
        if (messageBody != null) {
            if (messageBody != null && !TextUtils.isEmpty(messageBody.getMessageContent())) {
                // Only the login-state tag is handled; messages with any other tag are ignored.
                if (messageBody.getMessageTag().equalsIgnoreCase("BZT:MESSAGE_USER_LOGIN_STATE")) {

                    // Announce other users joining or leaving, then reload the member list
                    UserMessageContent userMessageContent = null;
                    if (!TextUtils.isEmpty(messageBody.getMessageContent())) {
                        userMessageContent = new Gson().fromJson(messageBody.getMessageContent(), UserMessageContent.class);
                        // Toasts are skipped for the current user's own code; flagOnline 1 means
                        // joined, 0 means left, and any other value shows nothing.
                        if (!UserInfoConfig.getInstance().getUserCode().equalsIgnoreCase(userMessageContent.getUserCode())) {
                            if (userMessageContent.getFlagOnline() == 1) {
                                ToastUtils.showShort(userMessageContent.getUserName() + "加入直播房间");
                            } else if (userMessageContent.getFlagOnline() == 0) {
                                ToastUtils.showShort(userMessageContent.getUserName() + "离开直播房间");
                            }

                        }
                    }
                    // The reload runs for every login-state message, including the current user's
                    // own.
                    getMember();
                }
            }
        }
    }


    @Override
    public void getLiveMemberSuc(MemberListEntity memberListEntity) {
        // If the entity, its data or its user list is null, the response is ignored and the old
        // list stays on screen.
        if (memberListEntity != null && memberListEntity.getData() != null && memberListEntity.getData().getUserList() != null) {
            notifyData(memberListEntity.getData().getUserList());
        }
    }

    @Override
    public void getLiveMemberFail(String msg) {
        shortToast(msg);
    }

    public void notifyData(List<MemberListEntity.DataBean> list1) {
        // The old rows are cleared and then replaced, so 5 old members followed by 3 returned
        // members leaves exactly 3 rows.
        if (list != null && list.size() > 0) {
            list.clear();
        }
        list.addAll(list1);
        mLiveRoomMemberAdapter.notifyDataSetChanged();
    }
}
