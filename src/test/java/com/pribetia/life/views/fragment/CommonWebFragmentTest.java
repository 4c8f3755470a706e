/*
 * Drives the home's first tab page by posting bridge commands through WebPages.post, then checks
 * the activity started, the toast shown, the JS run in the page, or the stub server request. open
 * launches the home through TabCatalogActivityTest.launch and keeps tab 0's web view, and next
 * pops the home's next started intent, or null when none. Login happens through WebPages.logIn
 * either before open, on an activity that was never set up, or after it, on the home itself. The
 * stub server is started and the picture SDK reset before each test, and the server is stopped
 * after.
 */
package com.pribetia.life.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.afollestad.materialdialogs.DialogAction;
import com.github.barteksc.pdfviewer.PDFView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.life.R;
import com.pribetia.life.utils.MapCheckUtil;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.WebPages;
import com.pribetia.life.views.activity.CommonPdfViewerActivity;
import com.pribetia.life.views.activity.CommonWebActivity;
import com.pribetia.life.views.activity.SettingActivity;
import com.pribetia.life.views.activity.StudyCircleActivity;
import com.pribetia.life.views.activity.TabCatalogActivity;
import com.pribetia.life.views.activity.TabCatalogActivityTest;
import com.pribetia.life.views.widget.NavigationBar;
import com.pribetia.picsdk.view.activity.DataActivity;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The commands a tab page of the home sends through the JS bridge, the search bar and the scan icon. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebFragmentTest {

    private StubServer server;
    private TabCatalogActivity home;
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

    private void open() {
        home = TabCatalogActivityTest.launch();
        page = WebPages.tabPage(home, 0);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    private void search(String keyword) {
        EditText et = home.findViewById(R.id.et_search_keyword);
        et.setText(keyword);
        // Fires the keyboard's search action, the same path as the user pressing search.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchBarOpensTheSearchPageAndRefusesAnEmptyKeyword() throws Exception {
        // Logs in before the home exists and keeps the session id, which must appear in the search
        // URL.
        String session = WebPages.logIn(home());
        open();
        // A keyword of blanks only counts as empty.
        search("  ");
        WebPages.idle();
        assertEquals("搜索内容不能为空！", WebPages.lastToast());
        assertNull(next());
        search("书法");
        Intent opened = next();
        assertEquals(CommonWebActivity.class.getName(), opened.getComponent().getClassName());
        // The search URL uses the school host, type 10, the keyword unencoded and the session id
        // appended.
        assertEquals("http://school.example/wap_longlife/index.html#/search?type=10&keyword=书法&longlifesessionid4pad=" + session,
                opened.getStringExtra("webUrl"));
    }

    private TabCatalogActivity home() {
        // Built without setup, only to hand an activity to WebPages.logIn.
        return Robolectric.buildActivity(TabCatalogActivity.class).get();
    }

    @Test
    public void goDetailOpensTheWebPageAsACircleOrWithSharing() {
        open();
        // A circleCode in param carries through as an extra of the same name.
        WebPages.post(page, "goDetail", "{\"url\":\"http://portal.example/c/1\",\"param\":{\"circleCode\":\"CC1\"}}");
        Intent circle = next();
        assertEquals("http://portal.example/c/1", circle.getStringExtra("webUrl"));
        assertEquals("CC1", circle.getStringExtra("circleCode"));
        // showShare arrives as the string "true" and turns into the boolean extra isShowShare.
        WebPages.post(page, "goDetail", "{\"url\":\"http://portal.example/a/2\",\"param\":{\"showShare\":\"true\"}}");
        assertTrue(next().getBooleanExtra("isShowShare", false));
        WebPages.post(page, "goDetail", "{\"url\":\"http://portal.example/a/3\"}");
        Intent plain = next();
        assertEquals("http://portal.example/a/3", plain.getStringExtra("webUrl"));
        // With no param at all, the isShowShare extra is absent, not merely false.
        assertFalse(plain.hasExtra("isShowShare"));
    }

    @Test
    public void openMapUsesTheWebMapWithoutAMapAppAndTheAppsMenuWithOne() {
        open();
        String place = "{\"dlat\":30.25,\"dlon\":120.16,\"dname\":\"城东社区学校\"}";
        WebPages.post(page, "openMap", place);
        // No map app is installed yet, so the command falls back to a browser intent.
        assertEquals("当前手机没有安装地图,已为您打开网页地图", WebPages.lastToast());
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The coordinates are passed to MapCheckUtil as strings, the same form in which the
        // command carried them.
        assertEquals(MapCheckUtil.getHtmlAddressDetailUrl("30.25", "120.16", "城东社区学校"), web.getDataString());

        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(home.getPackageManager()).installPackage(gaode);
        WebPages.post(page, "openMap", place);
        // The tag follows FragmentPagerAdapter's pattern for the fragment at position 0 of the
        // pager, which owns the map menu as a child DialogFragment.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":0");
        DialogFragment menu = (DialogFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        WebPages.idle();
        // Clicks the menu entry by its text, since the menu's items are reached only through its
        // dialog's view tree.
        TextView first = findText(menu.getDialog().getWindow().getDecorView(), "高德地图");
        first.performClick();
        // Read from the application's shadow, not the home's, because that is where the map intent
        // is found.
        Intent app = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", app.getPackage());
        // The intent is aimed at the installed map package, with a route URI for it.
        assertTrue(app.getDataString().startsWith("androidamap://route?"));
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given text,
     * checking a view before its children; null when none matches.
     */
    private static TextView findText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logoutAfterConfirmClearsTheLoginAndThePage() throws Exception {
        WebPages.logIn(home());
        open();
        // Frees the tabs first, since otherwise the tap on the fourth tab would not switch.
        WebPages.post(page, "clearTab", "{}");
        TabCatalogActivityTest.tap(((NavigationBar) home.findViewById(R.id.main_bottom_bar)).getChildAt(3));
        // logout is posted from the fourth tab's page, so that page is the one expected to run the
        // clearing JS.
        page = WebPages.tabPage(home, 3);
        WebPages.post(page, "logout", "{}");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Logout takes effect only after the confirm button of the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        WebPages.idle();
        // The stored account counts as cleared when it is either null or empty.
        assertTrue(PreferencesUtils.getAccount(home) == null || PreferencesUtils.getAccount(home).isEmpty());
        assertTrue(WebPages.lastJs(page).contains("clearInfo("));
    }

    @Test
    public void settingsAndStudyCircleOpenFromThePage() {
        open();
        WebPages.post(page, "goSetting", "{}");
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        WebPages.post(page, "goStudyCircle", "{}");
        Intent circle = next();
        assertEquals(StudyCircleActivity.class.getName(), circle.getComponent().getClassName());
        // Starts the circle screen from the intent the command produced, to check what it shows.
        StudyCircleActivity activity = Robolectric.buildActivity(StudyCircleActivity.class, circle).setup().get();
        NavigationBar bar = activity.findViewById(R.id.main_bottom_bar);
        assertEquals(3, bar.getChildCount());
        assertEquals("研习圈", ((TextView) bar.getMenuTextView(1)).getText().toString());
        // The circle screen's first tab loads the portal's study circle route.
        assertEquals("http://portal.example/wap_longlife/index.html#/my/circleHome/study",
                shadowOf(WebPages.tabPage(activity, 0)).getLastLoadedUrl());
    }

    @Test
    public void openFileDownloadsThePdfThenShowsIt() throws Exception {
        open();
        WebPages.post(page, "openFile", "{\"fileUrl\":\"https://files.example/files/course-guide.pdf\",\"fileName\":\"course-guide.pdf\"}");
        // Runs the download screen from the started intent, and only then does the viewer get
        // started from the home.
        Robolectric.buildActivity(DataActivity.class, next()).setup();
        WebPages.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The file was fetched from the stub server's path.
        assertTrue(server.last("/files/course-guide.pdf") != null);
        Intent viewer = next();
        assertEquals(CommonPdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the file name under FILE_URL, not the full link.
        assertEquals("course-guide.pdf", viewer.getStringExtra(CommonPdfViewerActivity.FILE_URL));
        CommonPdfViewerActivity pdf = Robolectric.buildActivity(CommonPdfViewerActivity.class, viewer).setup().get();
        WebPages.idle();
        // The downloaded PDF is read by the viewer as two pages.
        assertEquals(2, ((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount());
    }

    @Test
    public void scanIconSignsInTheLoggedInUserOnly() throws Exception {
        open();
        home.findViewById(R.id.iv_scan).performClick();
        // Scans while logged out: only a toast, and no request to the sign-in endpoint.
        WebPages.scan(home, "http://portal.example/sign?courseCode=C2024001&signInCourseNum=3");
        assertEquals("未登录，请登录后签到", WebPages.lastToast());
        assertNull(server.last("/longlife/teacher/courseSignIn/save"));

        WebPages.logIn(home);
        home.findViewById(R.id.iv_scan).performClick();
        WebPages.scan(home, "http://portal.example/sign?courseCode=C2024001&signInCourseNum=3");
        // Waits for the success toast, since the sign-in request completes asynchronously.
        WebPages.waitFor(() -> "签到成功".equals(WebPages.lastToast()));
        // The count sent is taken from the scanned code's signInCourseNum parameter.
        assertEquals("3", server.last("/longlife/teacher/courseSignIn/save").param("signInCourseNum"));
    }

    @Test
    public void aScannedCodeWithoutACountSignsNothingIn() throws Exception {
        open();
        WebPages.logIn(home);
        home.findViewById(R.id.iv_scan).performClick();
        // The code has a courseCode but no signInCourseNum, so no sign-in request must be sent.
        WebPages.scan(home, "http://portal.example/sign?courseCode=C2024001");
        assertNull(server.last("/longlife/teacher/courseSignIn/save"));
    }

    @Test
    public void scanCommandSendsTheCodeBackToThePage() throws Exception {
        open();
        // The callback named in the command is the JS function later called with the scanned text.
        WebPages.post(page, "sweepCodeCommand", "{\"callback\":\"onScanned\"}");
        WebPages.scan(home, "http://portal.example/sign?courseCode=C2024001&signInCourseNum=1");
        assertEquals("args: http://portal.example/sign?courseCode=C2024001&signInCourseNum=1", WebPages.lastToast());
        // The scanned text reaches the page quoted as the callback's argument.
        assertTrue(WebPages.lastJs(page).contains("onScanned(\"http://portal.example/sign?courseCode"));
    }
}
