/*
 * Robolectric tests of the native screens the pages lead to: the mobile-data playback switch in
 * SettingActivity, search history and result loading in SearchWebActivity, the result
 * FilterActivity returns, the PDF viewer on a downloaded file, and SignInPresenter against the
 * StubServer. setUp gives each test a fresh server and a plain BaseActivity as home, and tearDown
 * stops the server so the next test can start its own. The page and loaded helpers idle the main
 * looper before the fragment lookup, so the search result fragment has been added by the time they
 * look.
 */
package com.pribetia.life.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dueeeke.videoplayer.player.VideoViewManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.SignInEntity;
import com.pribetia.life.net.listener.ISignInListener;
import com.pribetia.life.net.presenter.SignInPresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.activity.BaseActivity;
import com.pribetia.life.views.activity.CommonPdfViewerActivity;
import com.pribetia.life.views.activity.SearchWebActivity;
import com.pribetia.life.views.activity.SettingActivity;
import com.pribetia.life.views.dialog.FilterActivity;
import com.pribetia.sdk.bztwebview.CommonWebFragment;
import com.pribetia.stub.StubServer;

import co.lujun.androidtagview.TagContainerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens the web pages open: settings, search, lesson filter, PDF viewer, and the sign-in request. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Started for each test; tests read the requests it recorded through last(path).
     */
    private StubServer server;
    /**
     * A plain BaseActivity that serves as the Context and as the screen that opens other screens.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // setup() takes the activity through create, start and resume, so its views exist.
        home = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null when the container holds no fragment, and loaded would then throw.
     */
    private static CommonWebFragment page(FragmentActivity activity, int container) {
        WebPages.idle();
        return (CommonWebFragment) activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static String loaded(FragmentActivity activity, int container) {
        // The shadow records the URL of the last loadUrl call without loading anything, so the
        // test checks the exact URL that was built.
        return shadowOf(page(activity, container).getBaseWebView()).getLastLoadedUrl();
    }

    @Test
    public void mobileDataSwitchIsKeptAndAppliedToThePlayer() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchMaterial sw = setting.findViewById(R.id.setting_sk_network_play);
        // With nothing stored yet, the switch starts unchecked.
        assertFalse(sw.isChecked());
        // A single click both stores the preference and sets the player's global flag.
        sw.performClick();
        assertTrue(PreferencesUtils.getNetWorkStatus(setting));
        assertTrue(VideoViewManager.instance().playOnMobileNetwork());
        // A second SettingActivity shows the switch checked, which proves the choice was stored
        // and not just held by the first screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchMaterial) again.findViewById(R.id.setting_sk_network_play)).isChecked());
        VideoViewManager.instance().setPlayOnMobileNetwork(false); // a new process: the player's default
        // Running the application's onCreate again, as at launch, has to copy the stored
        // preference back into VideoViewManager.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(VideoViewManager.instance().playOnMobileNetwork());
    }

    private static SearchWebActivity search(String url) {
        // The screen takes the base search URL from the "webUrl" extra.
        Intent intent = new Intent().putExtra("webUrl", url);
        return Robolectric.buildActivity(SearchWebActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String text) {
        EditText et = activity.findViewById(R.id.et_search_keyword);
        et.setText(text);
        // Passing IME_ACTION_SEARCH to onEditorAction runs the field's editor action listener, as
        // the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchKeepsTenHistoryTagsNewestFirstAndLoadsTheKeyword() {
        // Ten stored entries, k1 to k10, fill the history, so one new keyword has to push out the
        // last one, k10.
        List<String> history = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            history.add("k" + i);
        }
        PreferencesUtils.putResSearchHistoryList(home, history);
        SearchWebActivity activity = search("http://portal.example/wap_longlife/index.html#/activity/search?activityCode=A1");
        assertEquals(10, ((TagContainerLayout) activity.findViewById(R.id.tag_search_history)).getChildCount());

        // The surrounding spaces are trimmed, so the keyword is stored and loaded without them and
        // goes to the front of the list.
        type(activity, " 书法 ");
        List<String> kept = PreferencesUtils.getResSearchHistoryList(activity);
        assertEquals(10, kept.size());
        assertEquals("书法", kept.get(0));
        assertFalse(kept.contains("k10"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        // The base URL already has a query, so the keyword is appended with & and is not
        // URL-encoded.
        assertEquals("http://portal.example/wap_longlife/index.html#/activity/search?activityCode=A1&keyWord=书法",
                loaded(activity, R.id.fl_search_result));

        SearchWebActivity next = search("http://portal.example/s");
        TagContainerLayout tags = next.findViewById(R.id.tag_search_history);
        // The history now reads 书法, k1, k2, k3 and onward, so child 3 is the k3 tag. Clicking it
        // loads k3 but leaves the first four entries in the same order.
        tags.getChildAt(3).performClick();
        assertEquals(Arrays.asList("书法", "k1", "k2", "k3"), PreferencesUtils.getResSearchHistoryList(next).subList(0, 4));
        // This base URL has no query, so the keyword is appended with ?.
        assertEquals("http://portal.example/s?keyWord=k3", loaded(next, R.id.fl_search_result));
    }

    @Test
    public void emptySearchKeywordOnlyPrompts() {
        SearchWebActivity activity = search("http://portal.example/s");
        // A whitespace-only entry is empty once trimmed.
        type(activity, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesUtils.getResSearchHistoryList(activity).isEmpty());
        // No result fragment is added, so no page is loaded.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.fl_search_result));
    }

    @Test
    public void lessonFilterPageConfirmsTheTypeBackToItsOpener() {
        FilterActivity.start(home, "http://portal.example/wap_longlife/index.html#/lesson/type");
        // Robolectric only records the intent that start(...) sent for a result, so the test
        // builds the FilterActivity from that intent itself.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        CommonWebFragment web = page(filter, R.id.filter_dialog_fl);
        // The filter page confirms category CAT3 with an empty orgCode.
        WebPages.post(web.getBaseWebView(), "confirmType", "{\"courseCategoryCode\":\"CAT3\",\"orgCode\":\"\"}");
        assertTrue(filter.isFinishing());
        assertEquals(FilterActivity.CONFIRM_FILTER, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("CAT3", result.getStringExtra("courseCategoryCode"));
        // The empty orgCode is left out of the result intent rather than stored as an empty
        // string.
        assertFalse(result.hasExtra("orgCode"));
    }

    @Test
    public void pdfViewerOpensTheDownloadedFileAndKnowsItsPages() throws Exception {
        // The viewer is given only the file name, so the file has to sit in yjrc/DOWNLOAD under
        // external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "yjrc/DOWNLOAD");
        dir.mkdirs();
        // A minimal PDF: a catalog, a pages node with /Count 3, and three page objects with no
        // content or cross-reference table. The test expects PDFView to report three pages from
        // it.
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "5 0 obj << /Type/Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        // ISO_8859_1 writes each character of the text as a single byte.
        Files.write(new File(dir, "guide.pdf").toPath(), pdf.getBytes(StandardCharsets.ISO_8859_1));
        CommonPdfViewerActivity.start(home, "guide.pdf");
        Intent open = shadowOf(home).getNextStartedActivity();
        CommonPdfViewerActivity viewer = Robolectric.buildActivity(CommonPdfViewerActivity.class, open).setup().get();
        // Idles so that work the viewer posted to the main thread finishes before the page count
        // is read.
        WebPages.idle();
        PDFView view = viewer.findViewById(R.id.pdfView);
        assertEquals(3, view.getPageCount());
        // Pages are numbered from zero, so 0 is the first page.
        assertEquals(0, view.getCurrentPage());
    }

    @Test
    public void qrSignInIsSavedOnceForTheLoggedInUser() throws Exception {
        // Logging in stores the session account that SignInPresenter reads, and the save request
        // is checked against it below.
        WebPages.logIn(home);
        List<String> results = new ArrayList<>();
        // Records each outcome as "ok " plus the message on success, or the bare message on
        // failure. The callbacks arrive asynchronously, so the test waits on the size of the list.
        ISignInListener listener = new ISignInListener() {
            @Override
            public void signInSuccess(SignInEntity entity) {
                results.add("ok " + entity.getMsg());
            }

            @Override
            public void signInFailed(String msg) {
                results.add(msg);
            }
        };
        SignInPresenter presenter = new SignInPresenter(home, listener);
        presenter.signIn("C2024001", 2);
        WebPages.waitFor(() -> results.size() == 1);
        // Repeating the same course and number brings the server's duplicate message instead of a
        // second success.
        presenter.signIn("C2024001", 2);
        WebPages.waitFor(() -> results.size() == 2);
        // An unknown course code brings the server's not-found message.
        presenter.signIn("C2099999", 1);
        WebPages.waitFor(() -> results.size() == 3);
        assertEquals(Arrays.asList("ok 签到成功", "本课次已签到，请勿重复签到", "课程不存在"), results);
        // last(path) gives the most recent request to that path, which here is the third call,
        // whose second argument was 1, matching signInType "1".
        StubServer.Request saved = server.last("/longlife/teacher/courseSignIn/save");
        assertEquals(PreferencesUtils.getAccount(home), saved.param("longlifesessionid4pad"));
        assertEquals("1", saved.param("signInType"));
    }
}
