package com.pribetia.message.sdk.engine;

import android.content.Context;

import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.engine.factory.IMMessageFactory;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.listener.IMSimpleMessageListener;
import com.pribetia.message.sdk.message.IMMessage;

/**
 * IM 引擎接口
 */
public interface IMessageEngine {

    /**
     * 初始化
     */
    void initSDK(Context application, String envConfig, SDKConfig sdkConfig, IMSDKListener listener);

    /**
     * 获取用户 token
     */
    void getUserToken(Context application, String partnerId, String userId, IMValueCallback<String> callback);

    /**
     * 登录接口
     */
    void login(String userId, IMCallback callback);

    /**
     * 退出登录接口
     */
    void logout(IMCallback callback);

    /**
     * 加群接口
     */
    void joinGroup(String groupId, IMCallback callback);

    /**
     * 退群接口
     */
    void quitGroup(String groupId, IMCallback callback);

    /**
     * 发消息接口
     */
    void sendMessage(IMMessage message, IMCallback callback);

    /**
     * 移除 IMSDKListener
     */
    void removeIMSDKListener(IMSDKListener listener);

    /**
     * 添加 IMSDKListener
     */
    void addIMSDKListener(IMSDKListener listener);

    /**
     * 移除消息监听
     */
    void removeSimpleMsgListener(IMSimpleMessageListener listener);

    /**
     * 添加消息监听
     */
    void addSimpleMsgListener(IMSimpleMessageListener listener);

    /**
     * 获取消息工厂
     */
    IMMessageFactory<?> getMessageFactory();

    /**
     * 获取用户 id
     */
    String getUserId();

}
