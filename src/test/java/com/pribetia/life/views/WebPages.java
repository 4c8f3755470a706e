package com.pribetia.life.views;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

    private WebPages() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls window.webview.post(command, json). */
    public static void post(BaseWebView page, String command, String json) {
        page.post(command, json);
        idle();
    }

    /** The JS the native side last sent to the page. */
    public static String lastJs(BaseWebView page) {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** Logs student01 in on the stand-in server (captcha, password, session) and stores the session. */
    public static String logIn(Context context) throws Exception {
        String base = StubServer.current().base();
        JsonObject captcha = call(base + "/aep/eduplat-api-service/login/getCaptcha?username=student01", null);
        String key = captcha.getAsJsonObject("data").get("captchaKey").getAsString();
        JsonObject login = call(base + "/aep/eduplat-api-service/login/externalLogin",
                "username=student01&password=" + RSAUtil.getHexEncrypt(context, "Study@2024")
                        + "&captchaKey=" + URLEncoder.encode(key, "UTF-8") + "&code=" + LoginArea.last().lastCaptcha());
        String userId = login.getAsJsonObject("data").get("userId").getAsString();
        JsonObject session = call(base + "/public/espace/doLogin/userId?userId=" + userId, null);
        String id = session.getAsJsonObject("data").get("longlifesessionid4pad").getAsString();
        PreferencesUtils.setAccount(context, id);
        return id;
    }

    private static JsonObject call(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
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
}
