/*
 * Plays a course's videos and reports viewing progress to the server. The presenter is given this
 * activity as every listener, so each request answers through a callback here: the course name,
 * then the video list, whose chosen or first item triggers a video-info request, whose result goes
 * to initVideo to build the URL and start the player. Player state changes, a 30-second fixed-rate
 * task and the back button all send save-point reports through savePoint. These reports read the
 * shared session fields joinTime, joinTimePoint, leaveTime, leaveTimePoint, flagLeave and
 * playOnlyId. Back press only closes the screen after its final report returns in savePointFinish.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.basecomponent.widgets.BztTitleBar;
import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.net.entity.CourseDetailInfoEntity;
import com.pribetia.life.net.entity.CourseVideoInfoEntity;
import com.pribetia.life.net.entity.CourseVideoListEntity;
import com.pribetia.life.net.entity.SavePointLogEntity;
import com.pribetia.life.net.listener.IGetCourseInfoListener;
import com.pribetia.life.net.listener.IGetCourseVideoInfoListener;
import com.pribetia.life.net.listener.IGetCourseVideoListListener;
import com.pribetia.life.net.listener.ISavePointListener;
import com.pribetia.life.net.presenter.CourseCenterPresenter;
import com.pribetia.life.utils.ApiTokenManager;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.adapter.CourseVideoAdapter;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CourseVideoPlayActivity extends BaseActivity implements IGetCourseInfoListener,
        IGetCourseVideoListListener, IGetCourseVideoInfoListener, VideoView.OnStateChangeListener, ISavePointListener {


    private BztTitleBar bztTitleBar;
    /**
     * Intent extra keys written by start and read back by initData; the two must stay in step.
     */
    private static final String COURSE_TYPE = "courseType";
    private static final String COURSE_CODE = "courseCode";
    private static final String RES_CODE = "resCode";
    private String resCode;
    private RecyclerView recyclerView;
    private TextView textView;
    private CourseCenterPresenter courseCenterPresenter;
    private int courseType;
    private String courseCode;
    private CourseVideoAdapter courseVideoAdapter;
    /**
     * Adapter's backing list, holding only list items with resTypeL1 10; items are changed in
     * place and then updateAdapter redraws them.
     */
    private List<CourseVideoListEntity.DataBean> videoList = new ArrayList<>();
    /**
     * Receives a copy of videoList each time a different item is tapped.
     */
    private List<CourseVideoListEntity.DataBean> oldList = new ArrayList<>();
    //记录课程播放日志计时器
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    //记录课程播放进度计时器
    private ScheduledExecutorService schedulerSave = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set only by onBackPressed, so savePointFinish closes the screen after the leave report and
     * not after the periodic ones.
     */
    private boolean isNeedFinish;
    private Button noteBtn;
    /**
     * Limits addPlayCount to one call per video; it is cleared when another item is picked and set
     * again on the first STATE_PLAYING.
     */
    private boolean isStartedPlay;//当前视频是否开始播放
    private boolean isFinish;//当前视频是否已播放完成
    /**
     * Taken from getDurationMS and reported as the position once playback has completed, in place
     * of the player's position.
     */
    private long currentVideoDuration;//当前视频的总时长
    /**
     * Sent with each report: 0 for ordinary progress, 1 for a leave report on completion or back
     * press.
     */
    private int flagLeave = 0;//播放状态
    /**
     * Formats the joinTime and leaveTime strings sent to the server.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    //行为开始时间
    private String joinTime;
    //行为开始时间点
    private long joinTimePoint;
    //行为结束时间
    private String leaveTime;
    //行为结束时间点
    private long leaveTimePoint;
    //后台反馈行为ID
    private volatile String playOnlyId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_course_video_play);
        // Allows playback on mobile data; it is set before any video is started.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayOnMobileNetwork(true).build());
        // initData must come first because initEvents sends requests using courseType, courseCode
        // and resCode, and initViews must create the presenter before initEvents uses it.
        initData();
        initViews();
        initEvents();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both executors are stopped so a pending 60-minute log task or the 30-second save task
        // does not run after the screen is gone.
        scheduler.shutdown();
        scheduler.shutdownNow();
        scheduler = null;
        schedulerSave.shutdownNow();
        schedulerSave.shutdown();
        schedulerSave = null;
    }


    @Override
    public void onBackPressed() {
        // Back press does not close the screen here; it sends a leave report, and savePointFinish
        // calls finish when the reply arrives.
        isNeedFinish = true;
        showLoadingDialog("正在保存日志");
        leaveTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        // After completion the full duration is reported, since the player's position may not
        // equal it.
        leaveTimePoint = isFinish ? currentVideoDuration : mVideoView.getCurrentPosition();
        flagLeave = 1;
        savePoint();
    }

    private void initData() {
        courseType = getIntent().getIntExtra(COURSE_TYPE, -1);
        courseCode = getIntent().getStringExtra(COURSE_CODE);
        resCode = getIntent().getStringExtra(RES_CODE);
        // Random id sent with each report until the server supplies its own in savePointFinish.
        playOnlyId = UUID.randomUUID().toString();
    }

    private void initViews() {
        setStatusBarFontIconDark(true);
        bztTitleBar = (BztTitleBar) findViewById(R.id.course_video_play_tb);
        mVideoView = findViewById(R.id.course_video_play_video);
        recyclerView = findViewById(R.id.course_video_play_rcy);
        textView = findViewById(R.id.course_video_play_tv_course_name);
        courseVideoAdapter = new CourseVideoAdapter(videoList);
        noteBtn = findViewById(R.id.course_video_play_btn);
        recyclerView.setAdapter(courseVideoAdapter);
        // This activity is passed as the context and as each listener the presenter calls back.
        courseCenterPresenter = new CourseCenterPresenter(this, this, this, this, this);
    }

    private void updateAdapter(List<CourseVideoListEntity.DataBean> list) {
        // The adapter was built on videoList itself, so a full refresh shows any in-place changes.
        courseVideoAdapter.notifyDataSetChanged();
    }

    private void initEvents() {
        bztTitleBar.setLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user counts as logged out if the token is null or no account is stored;
                // either case shows the login prompt.
                if ((null == ApiTokenManager.getInstance().getApiToken()) || (TextUtils.isEmpty(PreferencesUtils.getAccount(CourseVideoPlayActivity.this)))) {
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content("当前未登录，是否要去登录？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive((dialog, which) -> {
                                // The current course type, course code and resource code go into
                                // shared constants before the login screen replaces all other
                                // activities.
                                Constants.ONLINE_COURSE_CODE = courseCode;
                                Constants.ONLINE_RES_CODE = resCode;
                                Constants.CURRENT_COURSE_TYPE = courseType;
                                clearLoginInfo();
                                LoginActivity.start(CourseVideoPlayActivity.this);
                                BaseApplication.finishAllActivityExceptTargetActivity(LoginActivity.class);
                            })
                            .show();

                } else {
                    // The note screen gets the current position, or the full duration once the
                    // video has finished.
                    PublishNoteActivity.start(CourseVideoPlayActivity.this, courseCode, resCode, isFinish ? currentVideoDuration : mVideoView.getCurrentPosition());
                }
            }
        });
        courseCenterPresenter.getCourseInfo(courseType, courseCode);
        courseCenterPresenter.getCourseVideoList(courseCode, resCode);
        // Tapping the item already playing only marks it as started, with no new request and no
        // extra play count.
        courseVideoAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (TextUtils.equals(resCode, videoList.get(position).getResCode())) {
                isStartedPlay = true;
                return;
            }
            // Cleared so the next STATE_PLAYING counts a play for the newly chosen video.
            isStartedPlay = false;
            courseCenterPresenter.getCourseVideoInfo(videoList.get(position).getResCode());
            // resCode changes before the video info returns, so reports sent in between already
            // carry the new resource code.
            resCode = videoList.get(position).getResCode();
            oldList.clear();
            oldList.addAll(videoList);
            // Exactly one item, the tapped one, ends up marked as chosen.
            for (int i = 0; i < videoList.size(); i++) {
                if (i == position) {
                    videoList.get(i).setChoose(true);
                } else {
                    videoList.get(i).setChoose(false);
                }
            }
            updateAdapter(videoList);
        });
        // Starts the periodic reports with no initial delay, so one goes out at once.
        pollSave();

    }

    private void initVideo(CourseVideoInfoEntity.DataBean dataBean) {
        String videoPath;
        // Starts a new session for this video: the join time is now, both points are 0, and
        // leaveTime is null, so savePoint sends joinTime as the leave time.
        flagLeave = 0;
        joinTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        joinTimePoint = 0L;
        leaveTime = null;
        leaveTimePoint = 0L;
        mVideoView.release();
        // Removing the listener before adding it keeps it from being registered twice when one
        // video replaces another.
        mVideoView.removeOnStateChangeListener(this);
        mVideoView.addOnStateChangeListener(this);
        isFinish = false;
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent("", false, null);

        //设置界面
        mVideoView.setVideoController(controller);
        currentVideoDuration = dataBean.getDurationMS();
        // The high-quality path is preferred; the low path is used only when the high one is
        // empty.
        videoPath = TextUtils.isEmpty(dataBean.getHighPath()) ? dataBean.getLowPath() : dataBean.getHighPath();
        if (!TextUtils.isEmpty(videoPath)) {
            // A bare path such as "a.mp4" gets "/videoView/" inserted after the host; a path
            // already starting with "/videoView", such as "/videoView/a.mp4", is appended to the
            // host as it is.
            if (!videoPath.startsWith("/videoView") && !videoPath.startsWith("videoView")) {
                videoPath = "http://video.example" + "/videoView/" + videoPath;
            } else {
                videoPath = "http://video.example" + videoPath;
            }
            mVideoView.setUrl(videoPath);
            mVideoView.start();
            mVideoView.setVisibility(View.VISIBLE);
        } else {
            // With no path the player is hidden and nothing is started.
            mVideoView.setVisibility(View.GONE);
        }


    }

    private void recordLog() {
        // A one-shot task run 60 minutes after scheduling that logs the player's position; each
        // STATE_PLAYING schedules another.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                courseCenterPresenter.saveVideoPlayLog(courseCode, resCode, mVideoView.getCurrentPosition());
            }
        }, 60, TimeUnit.MINUTES);

    }

    private void pollSave() {
        // Runs savePoint on the executor thread every 30 seconds, starting at once, with whatever
        // session fields hold at that moment.
        schedulerSave.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                savePoint();
            }
        }, 0, 30, TimeUnit.SECONDS);
    }


    private void savePoint() {
        // Before any pause leaveTime is null, so the leave time sent equals joinTime; for example,
        // a join at 10:00:00 with no pause reports 10:00:00 for both.
        courseCenterPresenter.save(courseCode, resCode, joinTime,
                joinTimePoint, !TextUtils.isEmpty(leaveTime) ? leaveTime : joinTime,
                leaveTimePoint, playOnlyId, flagLeave);
    }


    /**
     * Packs the three values under the keys that initData reads.
     */
    public static void start(Context context, int courseType, String courseCode, String resCode) {
        Intent intent = new Intent(context, CourseVideoPlayActivity.class);
        intent.putExtra(COURSE_TYPE, courseType);
        intent.putExtra(COURSE_CODE, courseCode);
        intent.putExtra(RES_CODE, resCode);
        context.startActivity(intent);
    }

    @Override
    public void getCourseInfoSuccess(CourseDetailInfoEntity courseDetailInfoEntity) {
        // Fills the course-name label from the course-detail reply.
        textView.setText(courseDetailInfoEntity.getData().getCourseName());
    }

    @Override
    public void getCourseInfoFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void getCourseInfoSuccess(CourseVideoListEntity courseVideoListEntity, CourseVideoListEntity.DataBean choosed) {
        // Plays the server's chosen video, otherwise the first item; an empty data list plays
        // nothing.
        if(choosed != null){
            courseCenterPresenter.getCourseVideoInfo(choosed.getResCode());
        }else if (!courseVideoListEntity.getData().isEmpty()) {
            // resCode is set to the first item so that later reports and the adapter's
            // current-item check use it.
            resCode = courseVideoListEntity.getData().get(0).getResCode();
            courseCenterPresenter.getCourseVideoInfo(courseVideoListEntity.getData().get(0).getResCode());
            courseVideoListEntity.getData().get(0).setChoose(true);
        }
        // Only items with resTypeL1 10 are kept for the list; other types are dropped.
        for (CourseVideoListEntity.DataBean dataBean : courseVideoListEntity.getData()) {
            if (dataBean.getResTypeL1() == 10) {
                videoList.add(dataBean);
            }
        }
        updateAdapter(videoList);
    }

    @Override
    public void getVideoListFailed(String msg) {
        ToastUtils.showShort(msg);
    }


    @Override
    public void getCourseVideoInfoSuccess(CourseVideoInfoEntity courseVideoInfoEntity) {
        initVideo(courseVideoInfoEntity.getData());
    }

    @Override
    public void getCourseVideoInfoFailed(String msg) {
        ToastUtils.showShort(msg);
    }


    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // 3: 播放中
        if (playState == VideoView.STATE_PLAYING && !isStartedPlay) {
            // The play count goes out on the first STATE_PLAYING of each video, even when the user
            // is not logged in.
            courseCenterPresenter.addPlayCount(courseCode, resCode);
            isStartedPlay = true;
        }
        // Logged-out users send no progress reports; only the play count above is recorded.
        if (!ApiTokenManager.getInstance().isLogin()) {
            return;
        }

        switch (playState) {
            // 播放中
            case VideoView.STATE_PLAYING:
                if (!isStartedPlay) {
                    courseCenterPresenter.addPlayCount(courseCode, resCode);
                    isStartedPlay = true;
                }
                if (isFinish) {
                    isFinish = false;
                }
                // Each resume starts a new join time and point; the report sent here still carries
                // the leave values from the last pause.
                joinTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                joinTimePoint = mVideoView.getCurrentPosition();
                savePoint();
                // Every transition into playing schedules another 60-minute log task.
                recordLog();
                break;
            // 播放完成
            case VideoView.STATE_PLAYBACK_COMPLETED:
                isFinish = true;
                courseCenterPresenter.saveVideoPlayLog(courseCode, resCode, currentVideoDuration);
                // flagLeave is 1 only for this completion report and goes back to 0, so later
                // periodic reports are ordinary ones.
                flagLeave = 1;
                savePoint();
                flagLeave = 0;
                break;
            // 暂停
            case VideoView.STATE_PAUSED:
                courseCenterPresenter.saveVideoPlayLog(courseCode, resCode, mVideoView.getCurrentPosition());
                // A pause records the leave time and point, using the full duration if the video
                // had already finished.
                leaveTime = simpleDateFormat.format(System.currentTimeMillis());
                if (isFinish) {
                    leaveTimePoint = currentVideoDuration;
                } else {
                    leaveTimePoint = mVideoView.getCurrentPosition();
                }
                savePoint();
                break;
        }
    }

    @Override
    public void savePointFinish(SavePointLogEntity savePointLogEntity) {
        // Every save reply closes the loading dialog, including the periodic ones.
        dismissLoadingDialog();
        if (savePointLogEntity != null && (savePointLogEntity.getData() != null)
                && !TextUtils.isEmpty(savePointLogEntity.getData().getPlayOnlyId())) {
            // A non-empty id from the server replaces the current one, and later reports carry it.
            playOnlyId = savePointLogEntity.getData().getPlayOnlyId();
        }
        // Only the back-press report closes the screen.
        if (isNeedFinish) {
            finish();
        }
    }
}
