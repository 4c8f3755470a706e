/*
 * Builds the home's bottom bar over its NoScrollViewPager from life_activity_page, with four empty
 * BaseFragments, four icons and four titles. The setup calls follow the same order as in the home,
 * and a listener records each tapped index. A tap sends a down and an up touch to a bar item and
 * then idles the main looper. The tests check the titles and the initial selection, that tabs stay
 * put by default while the tap is still reported, and that they turn the pager once
 * setFixedTab(false) is called.
 */
package com.pribetia.life.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pribetia.life.R;
import com.pribetia.life.views.activity.BaseActivity;
import com.pribetia.life.views.adapter.FragmentPageAdapter;
import com.pribetia.life.views.fragment.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home's bottom bar over its pager, set up from life_activity_page as the home does. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {
    private NavigationBar bar;
    private NoScrollViewPager pager;
    /**
     * Indexes reported to the menu listener, in tap order.
     */
    private final List<Integer> tapped = new ArrayList<>();

    @Before
    public void setUp() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(R.layout.life_activity_page);
        bar = activity.findViewById(R.id.main_bottom_bar);
        pager = activity.findViewById(R.id.main_vp);
        List<BaseFragment> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pages.add(new BaseFragment());
        }
        // The pager has four pages, one for each bar item, so every index the bar reports is a
        // valid page.
        pager.setAdapter(new FragmentPageAdapter(activity.getSupportFragmentManager(), pages));
        // Icons and titles are paired by position: item 2 gets the third icon and the title "活动".
        bar.setBottomNumber(Arrays.asList(R.drawable.life_tab_main_icon, R.drawable.life_tab_course_icon,
                R.drawable.life_tab_active_icon, R.drawable.life_tab_person_icon), Arrays.asList("首页", "课程", "活动", "我的"));
        bar.setCurrentIndex(0);
        // Binds after the current index is set, so the bar and the pager both start on tab 0.
        bar.bingViewPager(pager);
        pager.setNoScroll(true);
        bar.setOnMenuItemClickListener((v, index) -> tapped.add(index));
        // Runs the work queued on the main looper by the setup, so the tests see the bar in its
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int index) {
        View item = bar.getChildAt(index);
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up comes 50 ms after the down at point (1,1), then the looper is idled so the
        // listener and the selection have run.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFourTitledTabsWithTheFirstSelected() {
        assertEquals(4, bar.getChildCount());
        String[] titles = {"首页", "课程", "活动", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) bar.getMenuTextView(i)).getText().toString());
            assertEquals(i == 0, bar.getMenuIcon(i).isSelected());
        }
    }

    @Test
    public void tappingATabSelectsItAndTurnsThePager() {
        // Unfixes the tabs so a tap may turn the pager.
        bar.setFixedTab(false);
        tap(2);
        assertEquals(Arrays.asList(2), tapped);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(bar.getMenuIcon(2).isSelected());
        assertFalse(bar.getMenuIcon(0).isSelected());
    }

    @Test
    public void fixedTabsReportTheTapButStay() {
        // setUp never calls setFixedTab, so this shows the bar's default: the tap is reported, but
        // the pager and the selection stay on tab 0.
        tap(3);
        assertEquals(Arrays.asList(3), tapped);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(bar.getMenuIcon(0).isSelected());
        assertFalse(bar.getMenuIcon(3).isSelected());
    }
}
