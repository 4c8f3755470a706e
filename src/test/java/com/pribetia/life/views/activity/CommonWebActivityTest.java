/*
 * Tests the JS bridge commands a page sends to CommonWebActivity. Each test calls WebPages.post on
 * the page's BaseWebView, then checks the views, the next started intent, the last evaluated
 * script or the requests the StubServer recorded. setUp starts a fresh server and resets picsdk,
 * so the scan dispatcher binds to this test's activity. open(url) replaces the activity and page
 * fields, so a test that opens more than one screen keeps its own reference to the earlier one.
 */
package com.pribetia.life.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pribetia.life.R;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.utils.ApiTokenManager;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.WebPages;
import com.pribetia.life.views.dialog.FilterActivity;
import com.pribetia.life.views.dialog.SelectDialog;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The commands a page sends to CommonWebActivity through the JS bridge, and what the native side does. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    /**
     * The lesson URL has no query, so parameters added to it start with ?.
     */
    private static final String LESSON = "http://portal.example/wap_longlife/index.html#/lesson/detail";

    private StubServer server;
    private CommonWebActivity activity;
    private BaseWebView page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        WebPages.resetPicSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and resumes the screen with the URL in "webUrl", then finds its page in
     * fl_common_web.
     */
    private void open(String url) {
        activity = Robolectric.buildActivity(CommonWebActivity.class, new Intent().putExtra("webUrl", url)).setup().get();
        page = WebPages.page(activity, R.id.fl_common_web);
    }

    /**
     * Takes the next intent the current activity started, or null if it started none.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void titleSearchAndShareFollowThePage() throws Exception {
        // Logs in through a separate blank activity so the session is stored before the lesson
        // page opens.
        String session = WebPages.logIn(activity());
        open(LESSON);
        WebPages.post(page, "bzt_webview_update_title", "{\"bzt_webview_update_title_params_title\":\"书法入门\"}");
        assertEquals("书法入门", ((TextView) activity.findViewById(R.id.tv_web_title)).getText().toString());

        WebPages.post(page, "showSearch", "{\"url\":\"http://portal.example/wap_longlife/index.html#/activity/search\",\"activityCode\":\"A7\"}");
        View search = activity.findViewById(R.id.iv_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        Intent opened = next();
        assertEquals(SearchWebActivity.class.getName(), opened.getComponent().getClassName());
        // The search URL from the page gets activityCode and then the stored session id appended.
        assertEquals("http://portal.example/wap_longlife/index.html#/activity/search?activityCode=A7&longlifesessionid4pad=" + session,
                opened.getStringExtra("webUrl"));

        // The share icon stays hidden until the page sends showShare.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());
        WebPages.post(page, "showShare", "{\"title\":\"书法入门\",\"desc\":\"见面课\",\"shareUrl\":\"http://portal.example/s/1\"}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
    }

    /**
     * A screen on about:blank, used only as a Context for logIn.
     */
    private CommonWebActivity activity() {
        return Robolectric.buildActivity(CommonWebActivity.class, new Intent().putExtra("webUrl", "about:blank")).setup().get();
    }

    @Test
    public void backClosesThePageAndDeepBackTheGivenNumberOfScreens() {
        // The home screen from TabCatalogActivityTest.launch must still be running after deepBack.
        TabCatalogActivity home = TabCatalogActivityTest.launch();
        open(LESSON);
        CommonWebActivity first = activity;
        open(LESSON + "/notes");
        // back finishes only the current page and leaves the earlier one open.
        WebPages.post(page, "back", "{}");
        assertTrue(activity.isFinishing());
        assertFalse(first.isFinishing());

        open(LESSON + "/notes");
        // With count "2", both the new page and first end up finishing, while home does not.
        WebPages.post(page, "deepBack", "{\"count\":\"2\"}");
        assertTrue(activity.isFinishing());
        assertTrue(first.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void goLoginRemembersThePageAndTheHomeReopensItAfterLogin() throws Exception {
        open(LESSON);
        // goLogin saves the page URL in the static Constants.CURRENT_OPEN_WEB_URL and starts
        // LoginActivity.
        WebPages.post(page, "goLogin", "{}");
        assertEquals(LESSON, Constants.CURRENT_OPEN_WEB_URL);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        String session = WebPages.logIn(activity);
        // With a session stored and an API token set, launching home reopens the saved page with
        // the session appended, and the static is cleared.
        ApiTokenManager.getInstance().setApiToken("token-1");
        TabCatalogActivity home = TabCatalogActivityTest.launch();
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(LESSON + "?longlifesessionid4pad=" + session, reopened.getStringExtra("webUrl"));
        assertNull(Constants.CURRENT_OPEN_WEB_URL);
    }

    @Test
    public void loginTipsStatusIsSentBackWhenThePageHasLoaded() {
        open(LESSON);
        // The status is set before the page finishes loading and is sent back as
        // loginTipsStatus(1) only after loadFinish.
        WebPages.post(page, "loginTips", "{\"isHideTips\":1}");
        WebPages.post(page, "loadFinish", "{}");
        assertTrue(WebPages.lastJs(page).contains("loginTipsStatus(1)"));
    }

    @Test
    public void lessonTypeChosenInTheFilterRefreshesTheLessons() {
        open(LESSON);
        WebPages.post(page, "openLessonType", "{\"typeUrl\":\"http://portal.example/wap_longlife/index.html#/lesson/type\"}");
        // openLessonType starts FilterActivity for a result. The test builds that activity, and
        // its result is handed back by hand through receiveResult.
        ShadowActivity.IntentForResult filterOpen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), filterOpen.intent.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterOpen.intent).setup().get();
        WebPages.post(WebPages.page(filter, R.id.filter_dialog_fl), "confirmType",
                "{\"courseCategoryCode\":\"CAT3\",\"orgCode\":\"ORG001\"}");
        shadowOf(activity).receiveResult(filterOpen.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        WebPages.idle();
        String js = WebPages.lastJs(page);
        // The script is passed as the assertion message, so a failure shows what was actually
        // sent.
        assertTrue(js, js.contains("refreshLesson({") && js.contains("\"courseCategoryCode\":\"CAT3\"") && js.contains("\"orgCode\":\"ORG001\""));
    }

    @Test
    public void scannedCourseMustMatchThePagesCourseBeforeSigningIn() throws Exception {
        WebPages.logIn(activity());
        open(LESSON);
        // scanQRCode gives the page's course, C2024001. A scanned code for another course shows a
        // toast, and no save request reaches the server.
        WebPages.post(page, "scanQRCode", "{\"courseCode\":\"C2024001\"}");
        WebPages.scan(activity, "http://portal.example/sign?courseCode=C2024002&signInCourseNum=1");
        assertEquals("课程不一致", WebPages.lastToast());
        assertNull(server.last("/longlife/teacher/courseSignIn/save"));

        WebPages.post(page, "scanQRCode", "{\"courseCode\":\"C2024001\"}");
        WebPages.scan(activity, "http://portal.example/sign?courseCode=C2024001&signInCourseNum=1");
        // For the matching course the save is sent and its toast arrives asynchronously, so the
        // test polls. The page is then told to refresh through refreshSignIn.
        WebPages.waitFor(() -> "签到成功".equals(WebPages.lastToast()));
        assertTrue(WebPages.lastJs(page).contains("refreshSignIn("));
        assertEquals("C2024001", server.last("/longlife/teacher/courseSignIn/save").param("courseCode"));
    }

    @Test
    public void commandsOfOtherJobsReachTheirScreens() {
        open(LESSON);
        WebPages.post(page, "changePassword", "{}");
        assertEquals(FindPassWordNoPhoneNumVerifyActivity.class.getName(), next().getComponent().getClassName());
        WebPages.post(page, "playCourseVideo", "{\"courseCode\":\"C2024001\",\"courseType\":1,\"resCode\":\"R1\"}");
        assertEquals(CourseVideoPlayActivity.class.getName(), next().getComponent().getClassName());
        WebPages.post(page, "goAddNotes", "{\"courseCode\":\"C2024001\",\"resCode\":\"R1\"}");
        assertEquals(PublishNoteActivity.class.getName(), next().getComponent().getClassName());
        // showPublish with flagJoin 1 makes tv_publish the way to open PublishCircleActivity.
        WebPages.post(page, "showPublish", "{\"flagJoin\":1}");
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals(PublishCircleActivity.class.getName(), next().getComponent().getClassName());
        // changeAvatar shows a SelectDialog instead of starting a screen.
        WebPages.post(page, "changeAvatar", "{}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
