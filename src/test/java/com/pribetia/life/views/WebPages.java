/*
 * Test helpers for Robolectric tests of the app's web screens. They drain the main looper, hand
 * bridge commands to a BaseWebView and read back the last evaluated script, log in over HTTP
 * against the StubServer, find a screen's web view through its fragment, reset the picsdk
 * dispatcher, drive a QR scan through its chain of activities, and read the latest toast. post,
 * tabPage, page, scan and lastToast all idle the main looper, so work queued on the main thread
 * has run before the caller checks anything. logIn reads StubServer.current(), so the test must
 * have started a server first.
 */
package com.pribetia.life.views;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribetia.life.R;
import com.pribetia.picsdk.constants.MainConstants;
import com.pribetia.picsdk.view.activity.DataActivity;
import com.pribetia.sdk.bztwebview.CommonWebFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;
import com.pribetia.stub.LoginArea;
import com.pribetia.stub.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the tests of the web page screens share: waiting on the main thread, a page's call, a login. */
public final class WebPages {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private WebPages() {
    }

    /**
     * Polls the condition, idling the main looper and sleeping 20 ms between checks, so callbacks
     * posted to the main thread from other threads get to run. If the condition is already true it
     * returns at once without idling. Otherwise the test fails once 20000 ms have passed since the
     * call.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed poll, so the failure can come up to one
            // idle plus one 20 ms sleep past the 20000 ms.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the tasks queued on the main looper, so that results delivered there can make
            // the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the tasks due on the main looper now, so the UI changes an action posted to the main
     * thread are visible to the next assertion.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls window.webview.post(command, json). */
    public static void post(BaseWebView page, String command, String json) {
        // The idle lets the native handler of the command, and anything it posts to the main
        // thread, finish before the test checks the screen.
        page.post(command, json);
        idle();
    }

    /** The JS the native side last sent to the page. */
    public static String lastJs(BaseWebView page) {
        // Reads the shadow's record of the last script passed to evaluateJavascript on this web
        // view, or null if none was passed.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** Logs student01 in on the stand-in server (captcha, password, session) and stores the session. */
    public static String logIn(Context context) throws Exception {
        // Uses the base URL of the server this test started.
        String base = StubServer.current().base();
        // The captcha request returns a captchaKey, and the login form must send that key back.
        JsonObject captcha = call(base + "/aep/eduplat-api-service/login/getCaptcha?username=student01", null);
        String key = captcha.getAsJsonObject("data").get("captchaKey").getAsString();
        // The form carries the password hex-encrypted by the app's RSAUtil, the captchaKey
        // URL-encoded, and the code read back from LoginArea.last().lastCaptcha().
        JsonObject login = call(base + "/aep/eduplat-api-service/login/externalLogin",
                "username=student01&password=" + RSAUtil.getHexEncrypt(context, "Study@2024")
                        + "&captchaKey=" + URLEncoder.encode(key, "UTF-8") + "&code=" + LoginArea.last().lastCaptcha());
        // The userId from the login reply is what the session request is keyed on.
        String userId = login.getAsJsonObject("data").get("userId").getAsString();
        JsonObject session = call(base + "/public/espace/doLogin/userId?userId=" + userId, null);
        String id = session.getAsJsonObject("data").get("longlifesessionid4pad").getAsString();
        // Storing the session id through PreferencesUtils.setAccount makes it the account that
        // screens and presenters read later, for example through getAccount in the sign-in test.
        PreferencesUtils.setAccount(context, id);
        return id;
    }

    /**
     * Sends a GET when form is null and a form-encoded POST otherwise, then parses the body as a
     * JSON object. An error status makes getInputStream throw and fail the caller, and a body that
     * is not a JSON object throws IllegalStateException.
     */
    private static JsonObject call(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // On HttpURLConnection, setDoOutput(true) while the method is still GET switches the
            // request to POST.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The web view of the tab page at index of a home built from life_activity_page. */
    public static BaseWebView tabPage(FragmentActivity home, int index) {
        // Idles first so that pending fragment transactions have committed before the lookup.
        idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so index is the tab's position in main_vp. Each tab then holds a
        // CommonWebFragment in its child container frame_layout.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":" + index);
        return ((CommonWebFragment) tab.getChildFragmentManager().findFragmentById(R.id.frame_layout)).getBaseWebView();
    }

    /** The web view of the page a screen holds in its container. */
    public static BaseWebView page(FragmentActivity activity, int container) {
        idle();
        // Throws NullPointerException if the container holds no fragment, and ClassCastException
        // if that fragment is not a CommonWebFragment.
        return ((CommonWebFragment) activity.getSupportFragmentManager().findFragmentById(container)).getBaseWebView();
    }

    /** A fresh picsdk dispatcher (its commands bind to the first caller) and the permissions the scan needs. */
    public static void resetPicSdk() throws Exception {
        // Uses reflection to build a new ActionCommon through its non-public no-arg constructor
        // and put it into the holder's static actionCommon field, replacing any instance an
        // earlier test bound to its own activity.
        Constructor<?> fresh = Class.forName("com.pribetia.picsdk.main.ActionCommon").getDeclaredConstructor();
        fresh.setAccessible(true);
        Field holder = Class.forName("com.pribetia.picsdk.main.ActionCommon$ActionCommonHolder").getDeclaredField("actionCommon");
        holder.setAccessible(true);
        // The field is static, so no target object is passed.
        holder.set(null, fresh.newInstance());
        // Grants the camera, storage and internet permissions on the shadow application, so the
        // scan's permission checks pass without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // Marks external storage as mounted, so the storage paths used below and by the scan are
        // treated as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test has its own external storage: the download folder follows it, as at app start
        MainConstants.DOWNLOAD_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yjrc/DOWNLOAD";
    }

    /** The scan that caller started reads a QR code of text: the user picks an image of it. */
    public static void scan(Activity caller, String text) throws Exception {
        // Encodes the text as a 240×240 QR matrix, then paints each set module opaque black and
        // each clear one opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Written as a lossless PNG named qr.png in the caller's cache directory, replacing the
        // file from any earlier call.
        File image = new File(caller.getCacheDir(), "qr.png");
        try (OutputStream out = new FileOutputStream(image)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The caller's next started intent must be the one for DataActivity. That activity is
        // built from it, and the activity it starts for result is then built by the class name
        // found in that intent. If the caller started nothing, getNextStartedActivity returns null
        // and the chain fails.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(data).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(
                Class.forName(scan.intent.getComponent().getClassName()).asSubclass(Activity.class), scan.intent).setup().get();
        // The capture screen starts an image picker for result. The test answers it with RESULT_OK
        // and the PNG's file URI, as if the user had chosen that image.
        ShadowActivity.IntentForResult picker = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Robolectric does not carry results back on its own, so the capture screen's result code
        // and intent are handed to DataActivity under the scan's request intent.
        shadowOf(data).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    /** The text of the last toast shown (a plain toast, or blankj's with its own view). */
    public static String lastToast() {
        // Idles first so that a toast posted to the main thread has been shown.
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        if (toast == null) {
            return null;
        }
        // This gives the text of a toast made through makeText or setText. For a toast with its
        // own view it can be null, so the view is read instead: the view itself if it is a
        // TextView, or else its child with android.R.id.message.
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            TextView view = toast.getView() instanceof TextView ? (TextView) toast.getView()
                    : toast.getView().findViewById(android.R.id.message);
            // Returns null when the custom view has no such TextView.
            text = view == null ? null : view.getText().toString();
        }
        return text;
    }
}
