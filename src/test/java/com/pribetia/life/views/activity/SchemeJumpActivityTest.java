package com.pribetia.life.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * bztyjzs://live links as the system hands them over: the manifest routes them to
 * SchemeJumpActivity, which opens the screen through LiveJumpUtil when the home runs, and else
 * keeps the link and starts the home.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeJumpActivityTest {

    /**
     * A broadcast link with all its parameters; shareDetailUrl is percent-encoded and is expected
     * decoded in the started screen's extras.
     */
    private static final String BROADCAST = "bztyjzs://live/goBroadcast?exhibitionType=0&activityCode=ACT2024A"
            + "&activityDetailCode=EXH01&shareDetailUrl=http%3A%2F%2Fportal.example%2Fs%2F1&shareDetailTitle=%E4%B9%A6%E6%B3%95&shareDetailDesc=d";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The activity the system picks for a link, started with it. */
    private ActivityController<SchemeJumpActivity> open(String link) {
        // BROWSABLE is added so that the manifest's intent filters resolve the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeJumpActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(SchemeJumpActivity.class, view).setup();
    }

    private static void homeRunning() {
        // Only created, not set up; the tests below show that this is enough for the jump screen
        // to treat the home as running.
        Robolectric.buildActivity(TabCatalogActivity.class).create();
    }

    @Test
    public void withTheHomeRunningALinkOpensItsScreen() {
        homeRunning();
        SchemeJumpActivity jump = open(BROADCAST).get();
        Intent next = shadowOf(jump).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        // exhibitionType=0 arrives as an int extra; the default -1 tells a missing extra apart
        // from 0.
        assertEquals(0, next.getIntExtra(AlbumDetailActivity.DETAIL_TYPE, -1));
        assertEquals("EXH01", next.getStringExtra(AlbumDetailActivity.ACTIVITY_DETAIL_CODE));
        assertEquals("http://portal.example/s/1", next.getStringExtra(AlbumDetailActivity.SHARE_DETAIL_URL));
        assertTrue(jump.isFinishing());

        SchemeJumpActivity live = open("bztyjzs://live/goLive?activityCode=ACT2024A&shareDetailTitle=t").get();
        assertEquals(LiveExhibitionActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        SchemeJumpActivity sel = open("bztyjzs://live/goSelection?activityCode=ACT2024A&activityDetailCode=EXH01").get();
        assertEquals(AppraisalContentActivity.class.getName(), shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
        SchemeJumpActivity course = open("bztyjzs://live/goOfflineCourse?shareDetailUrl=http%3A%2F%2Fportal.example%2Fc").get();
        Intent web = shadowOf(course).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void aLinkOfNoKnownPathClosesTheJumpScreen() {
        homeRunning();
        SchemeJumpActivity jump = open("bztyjzs://live/goElsewhere?activityCode=ACT2024A").get();
        // An unknown path starts nothing, yet the jump screen still finishes.
        assertNull(shadowOf(jump).getNextStartedActivity());
        assertTrue(jump.isFinishing());
    }

    @Test
    public void aBadParameterIsReported() {
        homeRunning();
        // exhibitionType=x is not a number, so the jump shows the failure toast and starts
        // nothing.
        SchemeJumpActivity jump = open(BROADCAST.replace("exhibitionType=0", "exhibitionType=x")).get();
        assertEquals("获取跳转参数失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(jump).getNextStartedActivity());
        // A shareDetailUrl on a host other than the portal's fails the same way for both web
        // paths.
        for (String path : new String[]{"goActivity", "goOfflineCourse"}) {
            // Cleared so that each round's toast comes from its own link.
            ShadowToast.reset();
            SchemeJumpActivity other = open("bztyjzs://live/" + path + "?shareDetailUrl=http%3A%2F%2Felsewhere.example%2Fa").get();
            assertEquals("获取跳转参数失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(other).getNextStartedActivity());
        }
    }

    @Test
    public void withoutTheHomeTheLinkIsKeptAndTheHomeStarts() {
        SchemeJumpActivity jump = open(BROADCAST).get();
        // The link is stored exactly as received.
        assertEquals(BROADCAST, PreferencesUtils.getString(jump, "broadcastUri"));
        assertEquals(TabCatalogActivity.class.getName(), shadowOf(jump).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keptLinksOpenOnceTheHomeIsUp() {
        // Two links arrive with no home: each is stored and each jump starts the home; home is the
        // first jump's intent.
        Intent home = shadowOf(open("bztyjzs://live/goLive?activityCode=ACT2024A").get()).getNextStartedActivity();
        shadowOf(open("bztyjzs://live/goActivity?shareDetailUrl=http%3A%2F%2Fportal.example%2Fa").get()).getNextStartedActivity();
        TabCatalogActivity first = Robolectric.buildActivity(TabCatalogActivity.class, home).setup().get();
        // The home opens the stored links in this order: the activity link's web page first, then
        // the live screen.
        assertEquals("http://portal.example/a", shadowOf(first).getNextStartedActivity().getStringExtra("webUrl"));
        assertEquals(LiveExhibitionActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(first.isFinishing());
        // Setting up a second home starts nothing more from first.
        Robolectric.buildActivity(TabCatalogActivity.class, home).setup();
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
