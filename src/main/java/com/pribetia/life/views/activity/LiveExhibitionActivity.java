/*
 * Lists the lives of one activity and logs how long the user watches each. onCreate requests the
 * activity detail and a page of lives, and onGetLiveSuc refills mLiveList. A row tap or its
 * play-back button calls watch. watch first closes any open watch through leave, then logs a join
 * and notes the start time; leave logs the seconds watched. leave runs when the user switches
 * rows, exits the live room through exitCall, or destroys the screen, and its null check means
 * each watch is closed once. The live class is entered through BztLiveEnterUtils with the join
 * code parsed from the row's liveCourseJson.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.net.entity.ActivityLiveListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.listener.IExhibitionLiveListener;
import com.pribetia.life.net.presenter.ActivityLivePresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.adapter.AlbumCatalogAdapter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.util.BztLiveEnterUtils;
import com.pribetia.live.views.interface4view.BztLiveExitCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 直播活动: the lives of an activity; watching one (live, or its playback) keeps its play log and
 * its study log (join, then leave under the same playOnlyId), and enters its live class (the live
 * room, or its recording) by the join code of its liveCourseJson.
 */
public class LiveExhibitionActivity extends BaseActivity implements IExhibitionLiveListener {

    public static final String ACTIVITY_CODE = "activityCode";
    public static final String SHARE_DETAIL_URL = "shareDetailUrl";
    public static final String SHARE_DETAIL_TITLE = "shareDetailTitle";
    public static final String SHARE_DETAIL_DESC = "shareDetailDesc";
    private static final int PAGE_SIZE = 20;

    private String activityCode;
    private ActivityLivePresenter mPresenter;
    private final List<ActivityLiveListEntity.DataBean> mLiveList = new ArrayList<>();
    private AlbumCatalogAdapter<ActivityLiveListEntity.DataBean> mAdapter;
    private TextView tvWatching;

    /** Leaving the live room ends the watch. */
    private final BztLiveExitCall exitCall = new BztLiveExitCall() {
        @Override
        public void onExitBztLive() {
            leave();
        }

        @Override
        public void onInRoom() {
        }
    };

    /**
     * Non-null only between watch and leave, which uses it to tell whether a watch is open.
     * joinMillis times the watch, and joinTime is the formatted start sent with both study-log
     * calls.
     */
    private ActivityLiveListEntity.DataBean watching;
    private long joinMillis;
    private String joinTime;

    public static void start(Context context, String activityCode, String shareUrl, String shareTitle, String shareDesc) {
        Intent intent = new Intent(context, LiveExhibitionActivity.class);
        intent.putExtra(ACTIVITY_CODE, activityCode);
        intent.putExtra(SHARE_DETAIL_URL, shareUrl);
        intent.putExtra(SHARE_DETAIL_TITLE, shareTitle);
        intent.putExtra(SHARE_DETAIL_DESC, shareDesc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_live_exhibition);
        setStatusBarFontIconDark(true);
        activityCode = getIntent().getStringExtra(ACTIVITY_CODE);
        tvWatching = findViewById(R.id.tv_live_watching);
        ((TextView) findViewById(R.id.tv_live_title)).setText(getIntent().getStringExtra(SHARE_DETAIL_TITLE));
        findViewById(R.id.iv_live_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_share).setOnClickListener(v -> showPopWindow(getIntent().getStringExtra(SHARE_DETAIL_TITLE),
                getIntent().getStringExtra(SHARE_DETAIL_DESC), getIntent().getStringExtra(SHARE_DETAIL_URL), findViewById(R.id.ll_live_title)));

        RecyclerView rcy = findViewById(R.id.rcy_live_list);
        rcy.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlbumCatalogAdapter<>(mLiveList);
        rcy.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A status of exactly 30 logs the watch and enters the live room, and a status below
            // 30 only shows a toast. Above 30 a row tap does nothing, so such a row is watched
            // only through its play-back button.
            if (mLiveList.get(position).getLiveCourseStatus() == 30) {
                watch(position);
                ActivityLiveListEntity.LiveCourseInfo course = course(position);
                // A row whose JSON gives no course or no join code is still logged as watched, but
                // no room opens.
                if (course != null && !TextUtils.isEmpty(course.getJoinCode())) {
                    BztLiveEnterUtils.getInstance(this).enterBztLiveByJoinCode(course.getJoinCode(),
                            PreferencesUtils.getUserName(this), exitCall, null);
                }
            } else if (mLiveList.get(position).getLiveCourseStatus() < 30) {
                shortToast("直播未开始");
            }
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Play-back works for any status. It opens the recording by join code and room id,
            // with the student role.
            if (view.getId() == R.id.tv_play_back) {
                watch(position);
                ActivityLiveListEntity.LiveCourseInfo course = course(position);
                if (course != null && !TextUtils.isEmpty(course.getJoinCode())) {
                    BztLiveEnterUtils.getInstance(this).enterPlaybackByJoinCode(this, course.getJoinCode(),
                            course.getRoomId(), Constants.UserRole.STUDENT);
                }
            }
        });

        mPresenter = new ActivityLivePresenter(this, this);
        String session = PreferencesUtils.getAccount(this);
        mPresenter.getActivityDetail(activityCode, session);
        // Page size 20; the result arrives in onGetLiveSuc.
        mPresenter.activityLiveList(activityCode, PAGE_SIZE, session);
    }

    /** The live class behind a live of the list, as its liveCourseJson names it. */
    private ActivityLiveListEntity.LiveCourseInfo course(int position) {
        // Parsed again on each call and may return null, which both callers check.
        return GsonUtils.fromJson(mLiveList.get(position).getLiveCourseJson(), ActivityLiveListEntity.LiveCourseInfo.class);
    }

    private void watch(int position) {
        // Closing the previous watch first keeps one watch open at a time; tapping the same row
        // again closes it and opens a new one.
        leave();
        watching = mLiveList.get(position);
        mAdapter.setCurrentPosition(position);
        tvWatching.setText(watching.getLiveTitle());
        joinMillis = System.currentTimeMillis();
        joinTime = now();
        String session = PreferencesUtils.getAccount(this);
        // The play log starts at "0" seconds. The study log's join entry gets a fresh random id,
        // flag 0 and an empty leave time.
        mPresenter.addOrUpdateLivePlayLog(activityCode, watching.getActivityDetailCode(), "0", session);
        mPresenter.liveLogSave(activityCode, watching.getActivityDetailCode(), joinTime, 0, 0,
                UUID.randomUUID().toString(), 0, "", session);
    }

    /** Ends watching the current live: the time watched goes to the play log and the study log. */
    private void leave() {
        if (watching == null) {
            return;
        }
        // Elapsed milliseconds over 1000, truncated, so a 125.9 s watch is logged as 125 s.
        int seconds = (int) ((System.currentTimeMillis() - joinMillis) / 1000);
        String session = PreferencesUtils.getAccount(this);
        mPresenter.addOrUpdateLivePlayLog(activityCode, watching.getActivityDetailCode(), String.valueOf(seconds), session);
        // The leave entry repeats the join time and adds the seconds watched, flag 1 and the
        // current time as the leave time.
        mPresenter.liveLogSave(activityCode, watching.getActivityDetailCode(), joinTime, 0, seconds,
                BaseApplication.getPlayOnlyId(), 1, now(), session);
        // Cleared so a later call from exitCall or onDestroy does not log the same watch twice.
        watching = null;
    }

    private static String now() {
        // Local wall-clock time to the second, as year-month-day hour:minute:second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    @Override
    public void onGetExhibitionDetailSuc(AppraisalDetailEntity appraisalDetailEntity) {
    }

    @Override
    public void onGetExhibitionDetailFail(String msg) {
        shortToast(msg);
    }

    @Override
    public void onGetLiveSuc(ActivityLiveListEntity entity) {
        // Refilled in place because the adapter holds this same list; null data leaves it empty.
        mLiveList.clear();
        if (entity.getData() != null) {
            mLiveList.addAll(entity.getData());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetLiveFailed(String msg) {
        shortToast(msg);
    }

    @Override
    protected void onDestroy() {
        // Closes an open watch before teardown, so its time is logged even when the screen closes
        // mid-watch.
        leave();
        super.onDestroy();
        if (mSharePopWin != null) {
            mSharePopWin.dismiss();
        }
    }
}
