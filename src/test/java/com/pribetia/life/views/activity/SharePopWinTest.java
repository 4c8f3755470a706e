/*
 * Opens the share popup on a bare BaseActivity through showPopWindow and taps its WeChat icons
 * under Robolectric. With no package of WeChat's name installed, a tap only shows a toast and
 * closes the popup, and nothing is started. With such a package registered in the shadow package
 * manager, the test reads the started intent back into a SendMessageToWX.Req and checks each field
 * against what was passed to showPopWindow. The static ShareNatObject instance is cleared before
 * each test.
 */
package com.pribetia.life.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pribetia.life.R;
import com.pribetia.life.views.widget.SharePopWin;
import com.pribetia.wx.share.ShareNatObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a page through the share popup a screen opens with showPopWindow: to WeChat through the
 * served WeChat SDK (WeChat is another program: here a package named com.tencent.mm, or none),
 * and the copy-link button.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePopWinTest {

    private BaseActivity activity;

    @Before
    public void setUp() {
        // Clears the static instance so that the share object is built again in this test, not
        // kept from an earlier one.
        ShareNatObject.mInstance = null;
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private SharePopWin open() {
        // The title, description and link given here are the values the chat test later reads back
        // out of the request.
        activity.showPopWindow("书法作品专题", "来看看", "http://portal.example/share/EXH01", activity.getWindow().getDecorView());
        SharePopWin pop = activity.mSharePopWin;
        assertTrue(pop.isShowing());
        return pop;
    }

    @Test
    public void withoutWeChatTheUserIsAskedToInstallIt() {
        SharePopWin pop = open();
        // No package named com.tencent.mm is installed in this test, so this tap takes the
        // install-prompt path.
        pop.getContentView().findViewById(R.id.iv_share_medal_wx).performClick();
        assertEquals("请安装微信App", ShadowToast.getTextOfLatestToast());
        // Nothing may be started when WeChat is missing, yet the popup must still close.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(pop.isShowing());
    }

    @Test
    public void aPageSharedToAChatIsSentToWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a PackageInfo with WeChat's package name makes the shadow package manager
        // report WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        SharePopWin pop = open();
        // The friend icon sends to a single chat: the scene checked below is WXSceneSession.
        pop.getContentView().findViewById(R.id.iv_share_medal_wx_friend).performClick();
        // what the SDK hands to WeChat, read back as WeChat reads it
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=" + activity.getString(R.string.life_wx_app_id),
                sent.getStringExtra("_mmessage_content"));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request from the intent's extras with the SDK's own fromBundle.
        req.fromBundle(sent.getExtras());
        System.out.println("sent to WeChat: scene " + req.scene + ", " + req.transaction + ", \"" + req.message.title
                + "\" / \"" + req.message.description + "\" -> " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.transaction.startsWith("webpage"));
        assertEquals("书法作品专题", req.message.title);
        assertEquals("来看看", req.message.description);
        assertEquals("http://portal.example/share/EXH01", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A thumbnail must be attached, not just the link.
        assertTrue(req.message.thumbData.length > 0);
        assertFalse(pop.isShowing());
    }
}
