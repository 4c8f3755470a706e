/*
 * Starts WeChat login by sending an OAuth authorization request to the installed WeChat client.
 * getInstance must be called first. On its first call it stores the Context, creates the IWXAPI
 * from the app id held in BztWxShare and registers that id. loginto then reads that shared api.
 */
package com.pribetia.wx.login;

import android.content.Context;
import android.widget.Toast;

import com.pribetia.wx.BztWxShare;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLoginNatObject {

    /* 调用WXAPIFactory#createWXAPI工厂方法得到的实例代表应用自身与微信终端通信的唯一接口，提供微信客户端交互的接口。 */
    private static IWXAPI api;
    /**
     * Set only on the first getInstance call, so toasts use this Context even when later callers
     * pass a different one.
     */
    private static Context mcontext;
    //特指微信登录使用，请单独请求创建
    public static WxLoginNatObject mInstance;

    /**
     * 授权类型 ，此处只需写 snsapi_userinfo
     */
    private String WEIXIN_SCOPE = "snsapi_userinfo";
    /**
     * 用于保持请求和回调的状态，授权请求后原样带回给第三方。 该参数可用于防止csrf攻击（跨站请求伪造攻击）
     */
    private String WEIXIN_STATE = "login_state";


    /**
     * Later calls return the cached instance and ignore their context, so BztWxShare's app id must
     * be set before the first call.
     */
    public static WxLoginNatObject getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WxLoginNatObject();
            mcontext = context;
            api = WXAPIFactory.createWXAPI(context, BztWxShare.getInstance().getWxAppId(), true);
            api.registerApp(BztWxShare.getInstance().getWxAppId());
        }
        return mInstance;
    }

    /**
     * Depends on getInstance having run, since api stays null until then.
     */
    public void loginto() {
        //判断手机是否安装了微信客户端
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        req.state = WEIXIN_STATE;
        api.sendReq(req);
    }
}
