/*
 * Lists the chat messages of a playback room and reloads them whenever a ReLiveMsgShowEvent
 * arrives on the main thread. onAttach reads the room id and user from the arguments, initViews
 * wires the adapter to a list and registers with EventBus, and initData creates the presenter that
 * fetches the messages. Each event calls onRefreshReLiveData, the presenter answers through
 * onGetPlaybackChatMessageList, and that callback replaces the list contents in place. A
 * RecyclerView decoration can fade out the top of the list through an offscreen layer.
 */
package com.pribetia.live.views.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.model.ReLiveMsgShowEvent;
import com.pribetia.live.presenter.PlaybackMessagePresenter;
import com.pribetia.live.views.adapter.GenChatListAdapter;
import com.pribetia.live.views.interface4view.IChatMessageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenChatListFragment extends BaseFragment implements IChatMessageView {
    @BindView(R2.id.recyclerView)
    RecyclerView recyclerView;
    private Context mContext;
    private String name;
    private String userCode;
    private int userRole = Constants.UserRole.STUDENT;
    private GenChatListAdapter mGenChatListAdapter;
    private PlaybackMessagePresenter mPlaybackMessagePresenter;
    private long roomId;
    /**
     * The same list instance is given to the adapter; after initViews creates it, it is only
     * cleared and refilled, so notifyDataSetChanged reflects the new contents.
     */
    private ArrayList<ChatMessageContent> mChatMsgList;
    private Paint mPaint;
    /**
     * Save count of the layer opened in onDraw, restored in onDrawOver once the fade has been
     * applied.
     */
    private int layerId;
    private LinearGradient linearGradient;
    /**
     * Each decoration override returns at once while this is true, which is its starting value, so
     * no fade is drawn until it is set to false.
     */
    private boolean isFirst = true;
    /**
     * Room-only variant: userCode and name stay null.
     */
    public static GenChatListFragment newInstance(long roomID) {
        Bundle args = new Bundle();

        GenChatListFragment fragment = new GenChatListFragment();
        args.putLong("roomID", roomID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * user_code, name and roomID go into the arguments; onAttach reads them back.
     */
    public static GenChatListFragment newInstance(String userCode, String userName, long roomID) {
        Bundle args = new Bundle();

        GenChatListFragment fragment = new GenChatListFragment();
        args.putString("user_code", userCode);
        args.putString("name", userName);
        args.putLong("roomID", roomID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bzt_live_fragment_gen_chat_list;
    }


    @Override
    public void initViews(View view) {
        mChatMsgList = new ArrayList<>();
        mGenChatListAdapter = new GenChatListAdapter(mChatMsgList);

        // Shown by the adapter while the list is empty, with the icon hidden and only the text
        // left.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.bzt_live_commom_empty_view_high, null);
        emptyView.findViewById(R.id.iv_empty_view).setVisibility(View.GONE);
        TextView empty_info = emptyView.findViewById(R.id.tv_empty_info);
        empty_info.setText("暂无聊天");
        mGenChatListAdapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mGenChatListAdapter);

        // The role defaults to STUDENT and is raised only for TEACHER or TCH_HELPER.
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TEACHER) {
            userRole = Constants.UserRole.TEACHER;
        } else if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
            userRole = Constants.UserRole.TCH_HELPER;
        }
        // Registered here and unregistered in onDestroy, so handleEvent can fire only between
        // those two calls.
        EventBus.getDefault().register(this);
        doTopGradualEffect();
    }

    @Override
    public void initData() {
        mPlaybackMessagePresenter = new PlaybackMessagePresenter(getActivity(), this);
    }

    /**
     * 回放刷新数据
     */
    public void onRefreshReLiveData(long currentDuration) {
        // Needs initData to have created the presenter; roomId is 0 when the arguments held no
        // room.
        mPlaybackMessagePresenter.getPlaybackChatMessageList(roomId, currentDuration);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("user_code")) {
            userCode = bundle.getString("user_code");
        }
        if (bundle != null && bundle.containsKey("name")) {
            name = bundle.getString("name");

        }
        // roomId stays 0 unless the arguments hold "roomID", a long.
        if (bundle != null && bundle.containsKey("roomID")) {
            roomId = bundle.getLong("roomID");

        }
    }

    @Override
    public void onGetPlaybackChatMessageList(long roomID, long timeLong, List<ChatMessageContent> contentList) {
        // A null list keeps the current messages; an empty list clears them.
        if (contentList != null) {
            mChatMsgList.clear();
            mChatMsgList.addAll(contentList);
            mGenChatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed fetch leaves the current list unchanged.
     */
    @Override
    public void onGetPlaybackChatMessageListFail() {

    }

    //添加上部渐变效果
    public void doTopGradualEffect() {
        if (recyclerView == null) return;
        mPaint = new Paint();
        // DST_IN keeps what is already drawn, scaled by the alpha of the shape drawn over it.
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(xfermode);
        int[] colors = new int[]{
                0x00000000, (0xFF << 24) | 0x000000
        };
        // The gradient runs from fully transparent at y=0 to opaque black at y=100. CLAMP keeps it
        // opaque below that point, so rows past 100 keep full alpha while those above fade toward
        // the top.
        linearGradient = new LinearGradient(0, -0, 0, 100, colors, null, Shader.TileMode.CLAMP);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (isFirst) return;
                super.onDrawOver(c, parent, state);
                mPaint.setXfermode(xfermode);
                mPaint.setShader(linearGradient);
                // Drawn after the items and inside the layer saved in onDraw, the rectangle masks
                // their top; restoreToCount then composites that layer back onto the canvas.
                c.drawRect(0, 0, parent.getRight(), 200, mPaint);
                mPaint.setXfermode(null);
                c.restoreToCount(layerId);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (isFirst) return;
                super.onDraw(c, parent, state);
                // RecyclerView calls onDraw before drawing its children, so the items land in this
                // offscreen layer and the mask in onDrawOver touches only them.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (isFirst) return;
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ReLiveMsgShowEvent msgShowEvent) {
        // The event's end time is passed on as the current playback duration for the presenter's
        // request.
        onRefreshReLiveData(msgShowEvent.getEndTime());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
