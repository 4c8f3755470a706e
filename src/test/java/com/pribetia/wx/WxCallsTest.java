package com.pribetia.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pribetia.wx.login.WxLoginNatObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with WeChat as a host does through the library (the app itself only shares pages),
 * with the settings the host gives BztWxShare. WeChat is another program, absent here: the served
 * SDK checks WeChat's signature before it sends a log-in, so only the absent case runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WxCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WxLoginNatObject.mInstance = null;
        BztWxShare.getInstance().setWxAppId("wx0123456789abcdef").setWxAppSecret("s3cr3t").setWxAppletsId("gh_0a1b2c3d4e5f");
    }

    @Test
    public void withoutWeChatLogInOnlyAsksToInstallIt() {
        WxLoginNatObject.getInstance(app).loginto();
        assertEquals("请安装微信App", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // where the host trades the code WeChat answers with for a token
        assertEquals("https://api.weixin.qq.com/sns/oauth2/access_token?appid=wx0123456789abcdef&secret=s3cr3t&code=",
                BztWxShare.getInstance().getWxAuthUrl());
    }
}
