/*
 * Hosts the study circle section as three pages in a pager with a bottom navigation bar: a home
 * page, a circle list and a personal page, each a web fragment loading a fixed URL. initViews
 * builds the fragment list together with an icon list and a title list in the same order, hands
 * the fragments to the pager adapter and then binds the bar to the pager.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribetia.life.R;
import com.pribetia.life.views.adapter.FragmentPageAdapter;
import com.pribetia.life.views.fragment.BaseFragment;
import com.pribetia.life.views.fragment.CommonWebFragment;
import com.pribetia.life.views.fragment.StudyCircleFragment;
import com.pribetia.life.views.widget.NavigationBar;
import com.pribetia.life.views.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class StudyCircleActivity extends BaseActivity {

    private FragmentPageAdapter adapter;
    private List<BaseFragment> fragmentList;
    private StudyCircleFragment mainStudyCircleFragment;
    private NavigationBar navigationBar;
    private CommonWebFragment studyCircleMineFragment;
    private StudyCircleFragment studyCircleKindFragment;
    private NoScrollViewPager viewPager;
    /**
     * Parallel to titleList and fragmentList: entry i of each belongs to tab i, so adding a tab
     * means adding to all three at the same position.
     */
    private List<Integer> drawableList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_page);
        setStatusBarFontIconDark(true);
        initViews();
    }

    protected void initViews() {
        setStatusBarFontIconDark(true);
        // Only fragmentList is created fresh here; the icon and title lists are filled on top of
        // their declared instances, so calling initViews twice would double the tabs.
        fragmentList = new ArrayList<>();
        navigationBar = findViewById(R.id.main_bottom_bar);
        viewPager = findViewById(R.id.main_vp);
        drawableList.add(R.drawable.life_tab_main_icon);
        drawableList.add(R.drawable.life_circle_tab_circle_icon);
        drawableList.add(R.drawable.life_circle_tab_mine_icon);
        titleList.add("首页");
        titleList.add("研习圈");
        titleList.add("我的");
        mainStudyCircleFragment= StudyCircleFragment.newInstance("http://portal.example/wap_longlife/index.html#/my/circleHome/study",false);
        fragmentList.add(mainStudyCircleFragment);
        studyCircleKindFragment=StudyCircleFragment.newInstance(
                "http://portal.example/wap_longlife/index.html#/my/circleHome/circleList",true);
        fragmentList.add(studyCircleKindFragment);
        studyCircleMineFragment=CommonWebFragment.newInstance("http://portal.example/wap_longlife/index.html#/my/circleHome/myCircleHome",false);
        fragmentList.add(studyCircleMineFragment);
        adapter = new FragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // Tabs are set up before bingViewPager links the pager, and index 0 selects the home page
        // first.
        navigationBar.setBottomNumber(drawableList, titleList);
        navigationBar.setCurrentIndex(0);
        navigationBar.bingViewPager(viewPager);
        viewPager.setNoScroll(true);
        // The offscreen limit equals the page count, so the pager keeps all three fragments once
        // created instead of destroying distant pages when switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        navigationBar.setFixedTab(false);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, StudyCircleActivity.class);
        context.startActivity(intent);
    }

}
