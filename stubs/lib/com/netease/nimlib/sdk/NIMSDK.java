/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, handed to the current NIMClient.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Each getter builds a new service bound to the NIMClient selected at call time; sendMessage
 * ignores resend, unlike NIM, which treats true as resending an earlier message.
 */
public class NIMSDK {

    public static MsgService getMsgService() {
        return new MsgService();
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return new MsgServiceObserve();
    }

    public static AuthService getAuthService() {
        return new AuthService();
    }

    public static AuthServiceObserver getAuthServiceObserve() {
        return new AuthServiceObserver();
    }

    public static class MsgService {
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            NIMClient.current().parser = parser;
        }

        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            return NIMClient.current().send(message);
        }
    }

    public static class MsgServiceObserve {
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            NIMClient.observe(NIMClient.current().messageObservers, observer, register);
        }
    }

    public static class AuthService {
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            return NIMClient.current().login(info);
        }

        public void logout() {
            NIMClient.current().logout();
        }
    }

    public static class AuthServiceObserver {
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            NIMClient.observe(NIMClient.current().statusObservers, observer, register);
        }
    }
}
