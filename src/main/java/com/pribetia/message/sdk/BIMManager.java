/*
 * Provides one process-wide entry point for the IM SDK and forwards login, logout, listener and
 * group calls to a message engine built by a pluggable factory. initSDK must be called first. It
 * asks the factory for an engine and falls back to the Tencent engine factory when none was set.
 * Until then the forwarding methods return without doing anything. A factory set with
 * setMessageEngineFactory only takes effect at the next initSDK. Message operations go through a
 * separate manager reached statically, independent of the engine.
 */
package com.pribetia.message.sdk;

import android.content.Context;

import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.engine.IMessageEngine;
import com.pribetia.message.sdk.engine.factory.MessageEngineFactory;
import com.pribetia.message.sdk.engine.impl.tencent.TencentEngineFactory;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.listener.IMSimpleMessageListener;
import com.pribetia.message.sdk.message.BIMMessageManager;
import com.pribetia.message.sdk.message.BIMMessageManagerImpl;

public final class BIMManager {
    /**
     * Kept across initSDK calls, so once the default factory is filled in it is reused until
     * replaced.
     */
    private MessageEngineFactory messageEngineFactory;

    /**
     * Null until initSDK runs; every forwarding method checks it first.
     */
    private IMessageEngine messageEngine;

    private BIMManager() {
    }

    public static BIMManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 重要 若需要拿到当前初始化时的messageEngine对象 使用该方法 注意空指针处理
     */
    public IMessageEngine getMessageEngine() {
        return messageEngine;
    }

    /**
     * 可选扩展 设置自定义消息引擎工厂 未设置时初始化默认使用腾讯引擎
     */
    public void setMessageEngineFactory(MessageEngineFactory messageEngineFactory) {
        this.messageEngineFactory = messageEngineFactory;
    }

    /**
     * 重要 获取IM SDK userToken
     * @param callback 此处返回String类型userToken
     */
    public void getUserToken(Context context, String partnerId, String userName, IMValueCallback<String> callback) {
        // Without an engine the call returns at once, and the callback receives neither onSuccess
        // nor onError.
        if (messageEngine == null) {
            return;
        }
        messageEngine.getUserToken(context, partnerId, userName, callback);
    }

    /**
     * 重要 初始化SDK
     */
    public void initSDK(Context context, String partnerId, SDKConfig sdkConfig, IMSDKListener listener) {
        // Each call replaces the engine with a fresh create() result, so an earlier engine
        // reference is dropped when initSDK is repeated.
        if (messageEngine != null) {
            messageEngine = null;
        }

        if (messageEngineFactory == null) {
            messageEngineFactory = new TencentEngineFactory();
        }

        // The engine is stored before its initSDK runs, so getMessageEngine already returns it
        // while initialization is in progress.
        messageEngine = messageEngineFactory.create();
        messageEngine.initSDK(context, partnerId, sdkConfig, listener);
    }

    public void login(String userId, IMCallback callback) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.login(userId, callback);
    }

    public void logout(IMCallback callback) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.logout(callback);
    }

    public void addSimpleMsgListener(IMSimpleMessageListener listener) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.addSimpleMsgListener(listener);
    }

    public void removeSimpleMsgListener(IMSimpleMessageListener listener) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.removeSimpleMsgListener(listener);
    }

    public void addIMSDKListener(IMSDKListener listener) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.addIMSDKListener(listener);
    }

    public void removeIMSDKListener(IMSDKListener listener) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.removeIMSDKListener(listener);
    }

    public void joinGroup(String gid, IMCallback callback) {
        if (messageEngine == null) {
            return;
        }
        messageEngine.joinGroup(gid, callback);
    }

    /**
     * Returns an empty string rather than null before initSDK, so callers can test it with
     * isEmpty.
     */
    public String getLoginUserId() {
        if (messageEngine == null) {
            return "";
        }
        return messageEngine.getUserId();
    }


    /**
     * Static and independent of messageEngine, so it can be called before initSDK.
     */
    public static BIMMessageManager getMessageManager() {
        return BIMMessageManagerImpl.getInstance();
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization rules make
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static BIMManager INSTANCE = new BIMManager();
    }
}
