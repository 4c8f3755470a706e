/*
 * Tests the bridge from page script to registered commands. Each test registers a Command at a
 * level with CommandsManager and hosts a CommonWebFragment or AccountWebFragment in a bare
 * activity. It then posts a named call on the fragment's web view and drains the main looper. The
 * received field records the params the command ran with. Robolectric's web view shadow shows the
 * URL that was loaded and the script that was evaluated back, and each test uses its own command
 * name.
 */
package com.pribetia.sdk.bztwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pribetia.sdk.bztwebview.command.Command;
import com.pribetia.sdk.bztwebview.command.CommandsManager;
import com.pribetia.sdk.bztwebview.command.ResultBack;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Params of the last command run, as the raw Map that exec takes. JUnit makes a new instance
     * for each test, so it starts null in each.
     */
    private Map received;

    /**
     * Registers a command that records its params and answers through resultBack with a map
     * echoing params n, so a test sees both what arrived and what went back to the page. The level
     * is the access level it is filed under, and pageReachesOnlyCommandsUpToItsLevel shows that a
     * page cannot reach level 2.
     */
    private Command command(String name, int level) {
        Command c = new Command() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public void exec(Context context, Map params, ResultBack resultBack) {
                received = params;
                Map back = new HashMap();
                back.put("echo", params.get("n"));
                resultBack.onResult(1, name, back);
            }
        };
        CommandsManager.getInstance().registerCommand(level, c);
        return c;
    }

    /**
     * Hosts a CommonWebFragment for the given URL in a fresh activity. commitNow attaches it at
     * once, so the fragment's web view exists when getBaseWebView is called.
     */
    private BaseWebView pageWebView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonWebFragment fragment = CommonWebFragment.newInstance("http://portal.example/wap_longlife/index.html#/index/recommend");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getBaseWebView();
    }

    @Test
    public void pageCallByNameRunsCommandAndAnswersTheCallback() {
        command("bridgeJob", 1);
        BaseWebView webView = pageWebView();
        // The fragment loads exactly the URL it was made with, including the part after #.
        assertEquals("http://portal.example/wap_longlife/index.html#/index/recommend", shadowOf(webView).getLastLoadedUrl());

        // JSON numbers arrive as doubles, so 3 is 3.0 both in the params and in the echoed JSON.
        // The callback value names the page function that the result is passed to.
        webView.post("bridgeJob", "{\"n\":3,\"callback\":\"onJob\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3.0, received.get("n"));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The whole evaluated script is the failure message, so a mismatch shows what was sent.
        assertTrue(js, js.contains("onJob({\"echo\":3.0})"));
    }

    @Test
    public void pageCallWithNullParamsRunsTheCommandWithNone() {
        command("plainJob", 1);
        BaseWebView webView = pageWebView();
        // The literal JSON null still runs the command, with an empty params map rather than null.
        webView.post("plainJob", "null");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void accountHeadersFollowLinksOnlyOnTheAccountsHost() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "session-1");
        AccountWebFragment fragment = AccountWebFragment.newInstance("http://portal.example/account.html", headers, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BaseWebView webView = fragment.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://portal.example/orders.html")));
        assertEquals("http://portal.example/orders.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(headers, shadowOf(webView).getLastAdditionalHttpHeaders());
        assertFalse(client.shouldOverrideUrlLoading(webView, request("http://news.example/")));
        assertEquals("http://portal.example/orders.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * A main-frame GET request with a user gesture, enough to drive shouldOverrideUrlLoading with
     * a URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void pageReachesOnlyCommandsUpToItsLevel() {
        command("deepJob", 2);
        BaseWebView webView = pageWebView();
        // A level-2 command does not run for this page, so nothing is recorded and no script is
        // evaluated back.
        webView.post("deepJob", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
