/*
 * Starts the home activity as the launcher would, against a stub server that is started and
 * stopped around each test. launch and tap are public statics so that other tests reuse them:
 * launch checks the launcher intent resolves to TabCatalogActivity before building it, and tap
 * sends a real touch sequence to a bar item. The tests cover the four tabs at start, tab switching
 * that takes effect only after the page posts clearTab, and the double back press. That last test
 * traps System.exit with a SecurityManager.
 */
package com.pribetia.life.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pribetia.life.R;
import com.pribetia.life.views.WebPages;
import com.pribetia.life.views.widget.NavigationBar;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;

/** The home as the launcher opens it: four web tabs, switching tabs, and leaving with two back presses. */
@RunWith(RobolectricTestRunner.class)
public class TabCatalogActivityTest {

    /**
     * Prefix of every tab page URL the tests expect; each tab appends its own route.
     */
    private static final String PORTAL = "http://portal.example/wap_longlife/index.html#/";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the home with the same MAIN/LAUNCHER intent the query used, so it starts exactly as
     * from the launcher.
     */
    public static TabCatalogActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Fails if another activity is the first launcher match; with no match at all, get(0)
        // throws instead.
        assertEquals(TabCatalogActivity.class.getName(), found.get(0).activityInfo.name);
        TabCatalogActivity home = Robolectric.buildActivity(TabCatalogActivity.class, main).setup().get();
        // WebPages.idle runs before returning, so callers check the tabs only after it.
        WebPages.idle();
        return home;
    }

    public static void tap(View item) {
        long t = SystemClock.uptimeMillis();
        // A down and then an up at point (1,1), the up 50 ms after the down, both stamped from the
        // same start time.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        WebPages.idle();
    }

    @Test
    public void launcherOpensTheHomeWithFourTitledWebTabs() {
        TabCatalogActivity home = launch();
        NavigationBar bar = home.findViewById(R.id.main_bottom_bar);
        String[] titles = {"首页", "课程", "活动", "我的"};
        assertEquals(4, bar.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) bar.getMenuTextView(i)).getText().toString());
            // Only tab 0 starts selected.
            assertEquals(i == 0, bar.getMenuIcon(i).isSelected());
        }
        assertEquals(PORTAL + "index/recommend", shadowOf(WebPages.tabPage(home, 0)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_drop_search).getVisibility());
    }

    @Test
    public void tappingATabSelectsItOnceThePageFreesTheTabs() {
        TabCatalogActivity home = launch();
        NavigationBar bar = home.findViewById(R.id.main_bottom_bar);
        ViewPager pager = home.findViewById(R.id.main_vp);
        tap(bar.getChildAt(2));
        // The first tap is refused: the pager stays on tab 0 while the tabs are held.
        assertEquals(0, pager.getCurrentItem());

        // The page's clearTab command over the JS bridge releases the tabs, so the same tap now
        // switches.
        WebPages.post(WebPages.tabPage(home, 0), "clearTab", "{}");
        tap(bar.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(bar.getMenuIcon(2).isSelected());
        assertFalse(bar.getMenuIcon(0).isSelected());
        assertEquals(PORTAL + "activity/activityIndex", shadowOf(WebPages.tabPage(home, 2)).getLastLoadedUrl());
    }

    /**
     * Records the status passed to System.exit and throws, so the test process survives the app's
     * exit call. checkPermission is empty so that installing the manager and every other check
     * still succeed.
     */
    private static final class ExitTrap extends SecurityManager {
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void twoBackPressesWithinTwoSecondsEndTheAppOneDoesNot() throws Exception {
        TabCatalogActivity home = launch();
        ExitTrap trap = new ExitTrap();
        // Removed again in finally, so later tests run without the trap.
        System.setSecurityManager(trap);
        try {
            home.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // Sleeps 2.3 s of real time, past the two-second window, so the next press counts as a
            // first press again and must not exit.
            Thread.sleep(2300);
            home.onBackPressed();
            assertNull(trap.status);
            assertFalse(home.isFinishing());
            // Pressed right after the previous one, inside the window, so the app calls
            // System.exit(0), which the trap catches.
            home.onBackPressed();
            assertEquals(Integer.valueOf(0), trap.status);
            assertTrue(home.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
