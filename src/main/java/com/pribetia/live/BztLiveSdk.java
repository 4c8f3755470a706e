/*
 * Static setup calls for the live SDK, all going to process-wide singletons. init passes the app
 * id to BIMManager together with a listener that only logs connection events. initBaseUrl and
 * setPartnerInfo write the same values into both IMSettingConfig and LiveSettingConfig.
 * setMessageEngineFactory chooses which engine factory BIMManager uses. The methods themselves do
 * not enforce any calling order.
 */
package com.pribetia.live;

import android.content.Context;
import android.util.Log;

import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.config.IMSettingConfig;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.engine.impl.netease.NeteaseEngineFactory;
import com.pribetia.message.sdk.engine.impl.tencent.TencentEngineFactory;
import com.pribetia.message.sdk.engine.impl.tencent.TencentMessageEngine;
import com.pribetia.message.sdk.listener.IMSDKListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * BZT Live SDK入口文件
 *
 */
public final class BztLiveSdk {

    /**
     * 初始化Sdk
     *
     * @param context           上下文
     * @param sdkAppId          腾讯云Sdk Id
     */
    public static void init(Context context, String sdkAppId) {
        SDKConfig config = new SDKConfig();
        config.setSdkAppId(sdkAppId);
        // The second argument is passed as null. Every callback only logs under
        // TencentMessageEngine's simple name, whichever engine factory is set.
        BIMManager.getInstance().initSDK(context, null, config, new IMSDKListener() {
            @Override
            public void onConnecting() {
                Log.d(TencentMessageEngine.class.getSimpleName(), "正在连接到腾讯云服务器");
            }

            @Override
            public void onConnectSuccess() {
                Log.d(TencentMessageEngine.class.getSimpleName(), "已经成功连接到腾讯云服务器");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                Log.e(TencentMessageEngine.class.getSimpleName(), "连接腾讯云服务器失败，code = " + code + ", " + error);
            }

            @Override
            public void onKickedOffline() {
                Log.e(TencentMessageEngine.class.getSimpleName(), "您已在其他设备登录");
            }

            @Override
            public void onUserTokenExpired() {
                Log.e(TencentMessageEngine.class.getSimpleName(), "用户token过期");
            }
        });
    }

    /**
     * 初始化接口域名地址
     *
     * @param baseUrl 接口域名地址
     */
    public static void initBaseUrl(String baseUrl) {
        // Both configuration singletons receive the same base address.
        IMSettingConfig.getInstance().setBaseUrl(baseUrl);
        LiveSettingConfig.getInstance().setBaseUrl(baseUrl);
    }

    /**
     * 设置PartnerId和AppKey
     *
     * @param partnerId partnerId
     * @param appKey    appKey
     */
    public static void setPartnerInfo(int partnerId, String appKey) {
        // The partner id and key are copied into both configurations, so calling this once keeps
        // them in step.
        LiveSettingConfig.getInstance().setPartnerId(partnerId);
        LiveSettingConfig.getInstance().setAppKey(appKey);
        IMSettingConfig.getInstance().setPartnerId(partnerId);
        IMSettingConfig.getInstance().setAppKey(appKey);
    }

    /**
     * 消息引擎类型
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageEngineEnum {
        int TENCENT = 0;
        int NETEASE = 1;
    }

    /**
     * 设置消息引擎
     *
     * @param engineType engineType
     */
    public static void setMessageEngineFactory(@MessageEngineEnum int engineType) {
        // A value other than TENCENT (0) or NETEASE (1) matches no case and leaves the current
        // factory unchanged.
        switch (engineType) {
            case MessageEngineEnum.TENCENT:
                BIMManager.getInstance().setMessageEngineFactory(new TencentEngineFactory());
                break;
            case MessageEngineEnum.NETEASE:
                BIMManager.getInstance().setMessageEngineFactory(new NeteaseEngineFactory());
                break;
        }
    }
}
