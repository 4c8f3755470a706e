/*
 * Sets the live SDK's base URL and partner, then picks a message engine and calls init. It checks
 * that BIMManager holds the chosen engine after each init, and that a later init with another
 * choice replaces it. It then asks BIMManager for a user token and polls the main looper for up to
 * 10 s until the callback answers. The stub server must have received the user id of the token
 * request.
 */
package com.pribetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.engine.impl.netease.NeteaseMessageEngine;
import com.pribetia.message.sdk.engine.impl.tencent.TencentMessageEngine;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A host app configures the live SDK: base URL, partner, message engine, then the IM init of entry. */
@RunWith(RobolectricTestRunner.class)
public class BztLiveSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Utils needs the application before the SDK can be used.
        Utils.init(app);
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configurationReachesBothTheLiveAndTheImSide() throws Exception {
        BztLiveSdk.initBaseUrl("http://live.example/");
        BztLiveSdk.setPartnerInfo(1001, "k-1001-live");

        BztLiveSdk.setMessageEngineFactory(BztLiveSdk.MessageEngineEnum.NETEASE);
        BztLiveSdk.init(app, "nim-app-key");
        // The NETEASE choice makes init install the matching engine class in BIMManager.
        assertTrue(BIMManager.getInstance().getMessageEngine() instanceof NeteaseMessageEngine);

        BztLiveSdk.setMessageEngineFactory(BztLiveSdk.MessageEngineEnum.TENCENT);
        // A second init, after a new choice, replaces the engine instead of keeping the first.
        BztLiveSdk.init(app, "1400000001");
        assertTrue(BIMManager.getInstance().getMessageEngine() instanceof TencentMessageEngine);

        // The IM user token comes from the base URL the live SDK was given.
        List<String> token = new ArrayList<>();
        // Either outcome adds one entry, with errors marked "error", so the poll below ends on the
        // first answer.
        BIMManager.getInstance().getUserToken(app, null, "s2001", new IMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                token.add(s);
            }

            @Override
            public void onError(int code, String msg) {
                token.add("error " + code + " " + msg);
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        // The answer arrives asynchronously through the main looper, so the looper is idled every
        // 10 ms until a result arrives or the 10 s deadline passes.
        while (token.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one answer: a second callback would also fail here.
        assertEquals(1, token.size());
        assertTrue(token.get(0), !token.get(0).startsWith("error"));
        // The token request carried the user id passed to getUserToken.
        assertEquals("s2001", server.last("/bzt/im/api/user/sig").param("userId"));
    }
}
