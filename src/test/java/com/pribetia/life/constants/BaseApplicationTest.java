/*
 * Checks that BaseApplication's static activity stack follows the activity lifecycle: created
 * activities can be found by class, the finish helpers mark activities finishing and drop them
 * from the stack, and destroying an activity removes it. Home and Page are empty AppCompatActivity
 * subclasses that give two distinct classes to look up.
 */
package com.pribetia.life.constants;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    public static class Home extends AppCompatActivity {
    }

    public static class Page extends AppCompatActivity {
    }

    @Test
    public void activityStackFollowsTheLifecycle() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getInstance());
        Activity home = Robolectric.buildActivity(Home.class).setup().get();
        Activity page = Robolectric.buildActivity(Page.class).setup().get();
        assertSame(home, BaseApplication.findActivity(Home.class));

        BaseApplication.finishAllActivityExceptTargetActivity(Home.class);
        assertTrue(page.isFinishing());
        assertFalse(home.isFinishing());
        assertNull(BaseApplication.findActivity(Page.class));

        // Called through com.pribetia.live.util.BaseApplication, and the result is then checked
        // through the constants BaseApplication, so both must act on the same stack.
        com.pribetia.live.util.BaseApplication.finishActivity(Home.class);
        assertTrue(home.isFinishing());
        assertNull(BaseApplication.findActivity(Home.class));
    }

    @Test
    public void destroyedActivityLeavesTheStack() {
        org.robolectric.android.controller.ActivityController<Page> c = Robolectric.buildActivity(Page.class).setup();
        assertSame(c.get(), BaseApplication.findActivity(Page.class));
        // The full path to destroy, with no finish helper involved.
        c.pause().stop().destroy();
        assertNull(BaseApplication.findActivity(Page.class));
    }
}
