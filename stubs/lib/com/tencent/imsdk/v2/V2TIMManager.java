/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), which is not served: only the members
 * the project calls, working against the stand-in IM service through ImConnection. initSDK
 * connects, the rest are requests on that connection; errors come back as Tencent's codes.
 * A process has one manager; a test that plays two devices makes a second one and select()s the
 * manager each device's calls go through.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pribetia.stub.im.ImConnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {

    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static volatile V2TIMManager current = new V2TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<V2TIMSimpleMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    private ImConnection connection;
    private int loginStatus = V2TIM_STATUS_LOGOUT;

    public static V2TIMManager getInstance() {
        return current;
    }

    /** Stand-in only: the manager the next getInstance() calls return. */
    public static void select(V2TIMManager manager) {
        current = manager;
    }

    /**
     * Context, sdkAppID and config are ignored here, while the SDK sets itself up from them; this
     * stub only opens the connection.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, final V2TIMSDKListener listener) {
        main.post(listener::onConnecting);
        try {
            connection = ImConnection.open(this::onPush);
            main.post(listener::onConnectSuccess);
            return true;
        } catch (IOException e) {
            main.post(() -> listener.onConnectFailed(6002, e.getMessage()));
            return false;
        }
    }

    public void unInitSDK() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        msgListeners.clear();
        loginStatus = V2TIM_STATUS_LOGOUT;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !msgListeners.contains(listener)) {
            msgListeners.add(listener);
        }
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void login(String userID, String userSig, final V2TIMCallback callback) {
        JsonObject request = ImConnection.request("login");
        request.addProperty("user", userID);
        request.addProperty("token", userSig);
        loginStatus = V2TIM_STATUS_LOGINING;
        call(request, callback, reply -> loginStatus = ok(reply) ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT);
    }

    public void logout(V2TIMCallback callback) {
        call(ImConnection.request("logout"), callback, reply -> {
            if (ok(reply)) {
                loginStatus = V2TIM_STATUS_LOGOUT;
            }
        });
    }

    /**
     * The message is not sent here, while the SDK passes it with the join request.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        JsonObject request = ImConnection.request("join");
        request.addProperty("group", groupID);
        call(request, callback, null);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        JsonObject request = ImConnection.request("quit");
        request.addProperty("group", groupID);
        call(request, callback, null);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(userID, false, "text", text, 2, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(userID, false, "custom", new String(customData, StandardCharsets.UTF_8), 2, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, true, "text", text, priority, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, true, "custom", new String(customData, StandardCharsets.UTF_8), priority, callback);
    }

    private String send(String to, boolean group, String kind, String body, int priority, final V2TIMValueCallback<V2TIMMessage> callback) {
        JsonObject request = ImConnection.request("send");
        request.addProperty("to", to);
        request.addProperty("group", group);
        request.addProperty("kind", kind);
        request.addProperty("body", body);
        request.addProperty("priority", priority);
        if (connection == null) {
            if (callback != null) {
                main.post(() -> callback.onError(6013, "sdk not init"));
            }
            return null;
        }
        connection.call(request, reply -> {
            if (callback == null) {
                return;
            }
            if (ok(reply)) {
                callback.onSuccess(new V2TIMMessage(reply.get("msgId").getAsString()));
            } else {
                callback.onError(code(reply), reason(reply));
            }
        });
        // Always null here, while the SDK's send methods return the new message's ID; callers of
        // this stub get the ID only through onSuccess.
        return null;
    }

    private void call(JsonObject request, final V2TIMCallback callback, final ImConnection.Reply before) {
        if (connection == null) {
            if (before != null) {
                before.onReply(new JsonObject());
            }
            if (callback != null) {
                main.post(() -> callback.onError(6013, "sdk not init"));
            }
            return;
        }
        connection.call(request, reply -> {
            if (before != null) {
                before.onReply(reply);
            }
            if (callback == null) {
                return;
            }
            if (ok(reply)) {
                callback.onSuccess();
            } else {
                callback.onError(code(reply), reason(reply));
            }
        });
    }

    private void onPush(JsonObject message) {
        String msgId = message.get("msgId").getAsString();
        String from = message.get("from").getAsString();
        String to = message.get("to").getAsString();
        String body = message.get("body").getAsString();
        boolean custom = "custom".equals(message.get("kind").getAsString());
        for (V2TIMSimpleMsgListener listener : msgListeners) {
            if (message.get("group").getAsBoolean()) {
                V2TIMGroupMemberInfo sender = new V2TIMGroupMemberInfo(from);
                if (custom) {
                    listener.onRecvGroupCustomMessage(msgId, to, sender, body.getBytes(StandardCharsets.UTF_8));
                } else {
                    listener.onRecvGroupTextMessage(msgId, to, sender, body);
                }
            } else {
                V2TIMUserInfo sender = new V2TIMUserInfo(from);
                if (custom) {
                    listener.onRecvC2CCustomMessage(msgId, sender, body.getBytes(StandardCharsets.UTF_8));
                } else {
                    listener.onRecvC2CTextMessage(msgId, sender, body);
                }
            }
        }
    }

    private static boolean ok(JsonObject reply) {
        return reply.has("ok") && reply.get("ok").getAsBoolean();
    }

    private static String reason(JsonObject reply) {
        return reply.has("reason") ? reply.get("reason").getAsString() : "sdk not init";
    }

    /** Tencent's codes for the service's refusals. */
    private static int code(JsonObject reply) {
        switch (reason(reply)) {
            case "already_member":
                return 10013;
            case "not_member":
                return 10007;
            case "bad_token":
                return 70001;
            case "not_logged_in":
                return 6014;
            case "closed":
                return 6002;
            default:
                return 6017;
        }
    }
}
