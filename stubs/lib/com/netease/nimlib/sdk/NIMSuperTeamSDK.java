/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, handed to the current NIMClient.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class NIMSuperTeamSDK {

    public static SuperTeamService getSuperTeamService() {
        return new SuperTeamService();
    }

    public static SuperTeamServiceObserver getSuperTeamServiceObserve() {
        return new SuperTeamServiceObserver();
    }

    public static class SuperTeamService {
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            return NIMClient.current().send(message);
        }
    }

    public static class SuperTeamServiceObserver {
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            NIMClient.observe(NIMClient.current().superTeamObservers, observer, register);
        }
    }
}
