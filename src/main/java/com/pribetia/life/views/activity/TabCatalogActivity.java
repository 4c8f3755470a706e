/*
 * Main tabbed screen: four web pages (home, courses, activities, personal) in a pager under a
 * bottom navigation bar, built in initViews the same way as the study circle screen. On create it
 * also replays deep links that were stored in preferences, and on each resume, once a token and
 * account exist, it opens a pending course video or web page left in static Constants fields. Back
 * presses never close the screen directly; exitBy2Click needs two presses within two seconds and
 * then shuts the whole process down.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.utils.ApiTokenManager;
import com.pribetia.life.utils.LiveJumpUtil;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.WebUrlUtils;
import com.pribetia.life.views.adapter.FragmentPageAdapter;
import com.pribetia.life.views.fragment.BaseFragment;
import com.pribetia.life.views.fragment.CommonWebFragment;
import com.pribetia.life.views.widget.NavigationBar;
import com.pribetia.life.views.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TabCatalogActivity extends BaseActivity {
    private FragmentPageAdapter adapter;
    private List<BaseFragment> fragmentList;
    private CommonWebFragment mainFragment;
    private NavigationBar navigationBar;
    private CommonWebFragment courseCenterFragment;
    private CommonWebFragment activityCenterFragment;
    private CommonWebFragment userCenterFragment;
    private NoScrollViewPager viewPager;
    private List<Integer> drawableList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    /**
     * Static flag shared by every instance; true only during the two seconds after a first back
     * press.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_page);
        setStatusBarFontIconDark(true);
        initViews();
        // On each tab click the bar's fixed-tab state is copied from the home fragment, whichever
        // tab was clicked.
        navigationBar.setOnMenuItemClickListener((tabView, position) -> {
            navigationBar.setFixedTab(mainFragment.isFixedTab());
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position){

            }

            @Override
            public void onPageScrollStateChanged(int state){

            }
        });
        // Links LiveJumpUtil kept while no home was up open now; each method clears its own.
        LiveJumpUtil jump = LiveJumpUtil.getInstance();
        // Reused by each check below: the assignment inside each condition reads one stored URI
        // and tests it, and all non-empty ones are handled in the listed order, broadcast first
        // and offline course last.
        String uri;
        if (!TextUtils.isEmpty(uri = PreferencesUtils.getBroadcastUri(this))) jump.goBroadcast(this, Uri.parse(uri), false);
        if (!TextUtils.isEmpty(uri = PreferencesUtils.getLiveExhibitionUri(this))) jump.goLive(this, Uri.parse(uri), false);
        if (!TextUtils.isEmpty(uri = PreferencesUtils.getSelectionUri(this))) jump.goSelection(this, Uri.parse(uri), false);
        if (!TextUtils.isEmpty(uri = PreferencesUtils.getCampaignUri(this))) jump.goCampaign(this, Uri.parse(uri), false);
        if (!TextUtils.isEmpty(uri = PreferencesUtils.getOfflineCourseUri(this))) jump.goOfflineCourse(this, Uri.parse(uri), false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pending jumps are left untouched while either the API token or the account is missing,
        // so a later resume after login can still open them.
        if(!TextUtils.isEmpty(ApiTokenManager.getInstance().getApiToken())&&!TextUtils.isEmpty(PreferencesUtils.getAccount(this))){
            // Both codes must be present; each is set to null right after starting the player so
            // the next resume does not open the video again.
            if(!TextUtils.isEmpty(Constants.ONLINE_COURSE_CODE)&&!TextUtils.isEmpty(Constants.ONLINE_RES_CODE)){
                CourseVideoPlayActivity.start(this,Constants.CURRENT_COURSE_TYPE,Constants.ONLINE_COURSE_CODE,Constants.ONLINE_RES_CODE);
                Constants.ONLINE_COURSE_CODE=null;
                Constants.ONLINE_RES_CODE=null;
            }
            if(!TextUtils.isEmpty(Constants.CURRENT_OPEN_WEB_URL)){
                // The stored URL gets session data added through WebUrlUtils before opening and is
                // then nulled; if a course is also pending, both screens are started in the same
                // resume.
                CommonWebActivity.start(this, WebUrlUtils.addSessionWithUrl(Constants.CURRENT_OPEN_WEB_URL,this));
                Constants.CURRENT_OPEN_WEB_URL=null;
            }
        }
    }

    protected void initViews() {
        setStatusBarFontIconDark(true);
        fragmentList = new ArrayList<>();
        navigationBar = findViewById(R.id.main_bottom_bar);
        viewPager = findViewById(R.id.main_vp);
        drawableList.add(R.drawable.life_tab_main_icon);
        drawableList.add(R.drawable.life_tab_course_icon);
        drawableList.add(R.drawable.life_tab_active_icon);
        drawableList.add(R.drawable.life_tab_person_icon);
        titleList.add("首页");
        titleList.add("课程");
        titleList.add("活动");
        titleList.add("我的");
        mainFragment = CommonWebFragment.newInstance("http://portal.example/wap_longlife/index.html#/index/recommend",true);
        fragmentList.add(mainFragment);
        courseCenterFragment = CommonWebFragment.newInstance("http://portal.example/wap_longlife/index.html#/lesson/LessonIndex", true);
        fragmentList.add(courseCenterFragment);
        activityCenterFragment=CommonWebFragment.newInstance("http://portal.example/wap_longlife/index.html#/activity/activityIndex",true);
        fragmentList.add(activityCenterFragment);
        userCenterFragment = CommonWebFragment.newInstance("http://portal.example/wap_longlife/index.html#/my/personalCenter", false);
        fragmentList.add(userCenterFragment);
        adapter = new FragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        navigationBar.setBottomNumber(drawableList, titleList);
        navigationBar.setCurrentIndex(0);
        navigationBar.bingViewPager(viewPager);
        viewPager.setNoScroll(true);
        // As in the study circle pager, the offscreen limit equals the four pages, keeping every
        // tab's fragment alive.
        viewPager.setOffscreenPageLimit(fragmentList.size());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TabCatalogActivity.class);
        context.startActivity(intent);
    }

    /**
     * Example: back at 0 s sets isExit and shows the toast; back again at 1.5 s exits, but at 2.5
     * s the timer has already reset the flag, so the toast shows again.
     */
    private void exitBy2Click() {
        try {
            if (!isExit) {
                isExit = true;
                shortToast("再按一次退出程序");
                Timer tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false; // 取消退出
                        // Cancelling the timer lets its background thread end after this single
                        // task.
                        tExit.cancel();
                    }
                }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
            } else {
                // Exit order: stop the token manager's executor, finish every tracked activity and
                // this one, then end the process with System.exit(0).
                ApiTokenManager.getInstance().closeExecutorService();
                BaseApplication.finishAllActivity();
                finish();
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never pops this screen by default; only the double-press
        // path leaves.
        exitBy2Click();
    }

}
