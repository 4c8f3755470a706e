/*
 * Plays back the recording of one live room. It reads the room id from the launching intent,
 * requests the room's info, and plays the screen-recording address from that info in a VideoView.
 * onCreate runs the data, view, event and fetch steps in that order: the close listener needs the
 * view to be found first, and the fetch needs roomId. The player pauses, resumes and releases
 * along with the activity lifecycle, and the player gets the back key before the activity does.
 */
package com.pribetia.live.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.pribetia.live.R;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.ReLiveConstants;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.util.cdn.CdnUtils;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * @Description 合并录播页面
 */
public class BztLiveBackMergeRecordActivity extends BaseActivity {
    /**
     * Intent extra key shared by start and initData.
     */
    private static final String EXTRA_KEY_ROOM_ID = "roomId";
    private long roomId;
    private int liveType;
    private VideoView videoView;
    private String liveCourseName;
    private ImageView ivClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bzt_live_activity_live_back_merge_record);
        initData();
        initView();
        initEvent();
        getRoomInfo();
    }

    private void initEvent() {
        ivClose.setOnClickListener(view -> finish());
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        videoView = findViewById(R.id.player_live_back);
        ivClose = findViewById(R.id.iv_back_close);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey(EXTRA_KEY_ROOM_ID)) {
            // When the extra is absent, roomId keeps its default of 0 and the manager is not
            // updated, so the room-info request below then asks for room 0.
            roomId = data.getLong(EXTRA_KEY_ROOM_ID, 0);
            LiveClassRoomManager.getInstance().setRoomId(roomId);
        }
        liveType = 1;
    }

    /**
     * 拉取直播间的信息
     */
    private void getRoomInfo() {
        // The player is set up only from this callback, so until it fires the VideoView has no URL
        // to play.
        RoomInfoListenerImpl roomInfoListener = new RoomInfoListenerImpl(this.mContext, new RoomInfoListenerImpl.LiveRoomInfoCall() {
            @Override
            public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                getRoomInfoSuc(roomInfoEntity);
            }
        });
        roomInfoListener.getLiveRoomInfo(this.roomId);
    }

    /**
     * 跳转并传递房间 ID
     *
     * @param context Context
     * @param roomId  教室 ID
     */
    public static void start(Context context, long roomId) {
        Intent starter = new Intent(context, BztLiveBackMergeRecordActivity.class);
        starter.putExtra(EXTRA_KEY_ROOM_ID, roomId);
        context.startActivity(starter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity goes away; onResume and onPause below keep
        // playback in step with whether the activity is in the foreground.
        videoView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first, and the activity closes only when the player does
        // not consume it. The null check covers a back press before initView has run.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initVideoPlayer(String liveCourseName, String liveUrl) {
        // Each call releases any current playback before giving the view a fresh controller and
        // URL, so a repeat call replaces the playback instead of adding a second one.
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(false, true, "", false, null);
        videoView.release();
        videoView.setVideoController(controller);
        videoView.setUrl(liveUrl);
        videoView.start();
    }

    /**
     * 取到直播间的相关信息进行分发
     *
     * @param roomInfoEntity 详情
     */
    public void getRoomInfoSuc(RoomInfoEntity roomInfoEntity) {
        if (roomInfoEntity.getData() != null) {
            liveCourseName = roomInfoEntity.getData().getRoomName();
            // A null or empty record list returns without touching the player; a null data object
            // likewise does nothing.
            if (roomInfoEntity.getData().getLiveRoomRecordVos() == null
                    || roomInfoEntity.getData().getLiveRoomRecordVos().size() == 0) {
                return;
            }
            // Every record of the screen type starts playback, so with two such records the second
            // replaces the first and the last one in list order plays. Records of other types are
            // skipped.
            for (int i = 0; i < roomInfoEntity.getData().getLiveRoomRecordVos().size(); i++) {
                RoomInfoEntity.DataBean.LiveRoomRecordVosBean liveRoomRecordVosBean = roomInfoEntity.getData().getLiveRoomRecordVos().get(i);
                if(liveRoomRecordVosBean.getRecordType() == ReLiveConstants.LIVE_ROOM_RECORD_TYPE_SCREEN.intValue()) {
                    // Combines the record's address with the configured base URL and the room's
                    // accelerated domain into the URL handed to the player.
                    String authorizedCdnUrl = CdnUtils.getAuthorizedCdnUrl(LiveSettingConfig.getInstance().getBaseUrl(),
                            roomInfoEntity.getData().getAcceleratedDomain(), liveRoomRecordVosBean.getRecordAddress());
                    initVideoPlayer(liveCourseName, authorizedCdnUrl);
                }
            }
        }
    }
}
