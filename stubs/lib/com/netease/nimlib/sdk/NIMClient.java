/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, working against the stand-in IM service through
 * ImConnection. This class holds one client's state (connection, status, observers, attachment
 * parser); NIMSDK, NIMChatRoomSDK and NIMSuperTeamSDK hand their services' calls to it. Errors
 * come back as NIM's codes. A process has one client; a test that plays two devices makes a
 * second one and select()s the client each device's calls go through.
 */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribetia.stub.im.ImConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NIMClient {

    private static volatile NIMClient current = new NIMClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    final List<Observer<List<IMMessage>>> superTeamObservers = new CopyOnWriteArrayList<>();
    final List<Observer<List<ChatRoomMessage>>> chatRoomObservers = new CopyOnWriteArrayList<>();
    MsgAttachmentParser parser;
    private SDKOptions options;
    private ImConnection connection;
    private volatile StatusCode status = StatusCode.UNLOGIN;
    private String account;

    static NIMClient current() {
        return current;
    }

    /** Stand-in only: the client the static calls reach from now on. */
    public static void select(NIMClient client) {
        current = client;
    }

    /**
     * Unlike NIM, which logs in on its own when given a LoginInfo here, this stub only stores the
     * options and ignores context and info.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        current.options = options;
    }

    public static StatusCode getStatus() {
        return current.status;
    }

    static <T> void observe(List<T> observers, T observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private void setStatus(StatusCode code) {
        status = code;
        for (Observer<StatusCode> observer : statusObservers) {
            observer.onEvent(code);
        }
    }

    InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final InvocationFuture<LoginInfo> future = new InvocationFuture<>();
        setStatus(StatusCode.CONNECTING);
        if (connection == null || connection.isClosed()) {
            try {
                connection = ImConnection.open(this::onPush);
            } catch (IOException e) {
                connection = null;
                main.post(() -> {
                    setStatus(StatusCode.NET_BROKEN);
                    future.complete(415, null);
                });
                return future;
            }
        }
        JsonObject request = ImConnection.request("login");
        request.addProperty("user", info.getAccount());
        request.addProperty("token", info.getToken());
        connection.call(request, reply -> {
            if (ok(reply)) {
                account = info.getAccount();
                setStatus(StatusCode.LOGINED);
                future.complete(200, info);
            } else {
                setStatus(StatusCode.UNLOGIN);
                future.complete(code(reply), null);
            }
        });
        return future;
    }

    void logout() {
        if (connection != null) {
            connection.call(ImConnection.request("logout"), null);
        }
        account = null;
        status = StatusCode.UNLOGIN;
    }

    InvocationFuture<Void> send(IMMessage message) {
        boolean custom = message.getMsgType() == MsgTypeEnum.custom;
        JsonObject request = ImConnection.request("send");
        request.addProperty("to", message.getSessionId());
        request.addProperty("group", message.getSessionType() != SessionTypeEnum.P2P);
        request.addProperty("kind", custom ? "custom" : "text");
        request.addProperty("body", custom ? message.getAttachment().toJson(true) : message.getContent());
        final InvocationFuture<Void> future = new InvocationFuture<>();
        call(request, future, null);
        if (message instanceof ChatRoomMessage) {
            ((ChatRoomMessage) message).setFromAccount(account);
        }
        return future;
    }

    InvocationFuture<EnterChatRoomResultData> enterChatRoom(String roomId) {
        JsonObject request = ImConnection.request("join");
        request.addProperty("group", roomId);
        InvocationFuture<EnterChatRoomResultData> future = new InvocationFuture<>();
        call(request, future, new EnterChatRoomResultData(roomId));
        return future;
    }

    void exitChatRoom(String roomId) {
        JsonObject request = ImConnection.request("quit");
        request.addProperty("group", roomId);
        call(request, new InvocationFuture<>(), null);
    }

    /** Entering a room again is no error: the room is entered. */
    private <T> void call(JsonObject request, final InvocationFuture<T> future, final T result) {
        if (connection == null) {
            main.post(() -> future.complete(1000, null));
            return;
        }
        connection.call(request, reply -> {
            boolean entered = "join".equals(request.get("op").getAsString()) && "already_member".equals(reason(reply));
            future.complete(ok(reply) || entered ? 200 : code(reply), result);
        });
    }

    private void onPush(JsonObject push) {
        boolean group = push.get("group").getAsBoolean();
        boolean custom = "custom".equals(push.get("kind").getAsString());
        String body = push.get("body").getAsString();
        String from = push.get("from").getAsString();
        ChatRoomMessage message = new ChatRoomMessage(push.get("msgId").getAsString(),
                group ? push.get("to").getAsString() : from,
                group ? SessionTypeEnum.ChatRoom : SessionTypeEnum.P2P,
                custom ? MsgTypeEnum.custom : MsgTypeEnum.text,
                custom ? null : body,
                custom && parser != null ? parser.parse(body) : null,
                from);
        if (group) {
            for (Observer<List<ChatRoomMessage>> observer : chatRoomObservers) {
                observer.onEvent(Collections.singletonList(message));
            }
        } else {
            for (Observer<List<IMMessage>> observer : messageObservers) {
                observer.onEvent(Collections.<IMMessage>singletonList(message));
            }
        }
    }

    private static boolean ok(JsonObject reply) {
        return reply.has("ok") && reply.get("ok").getAsBoolean();
    }

    private static String reason(JsonObject reply) {
        return reply.has("reason") ? reply.get("reason").getAsString() : "";
    }

    /** NIM's codes for the service's refusals. */
    private static int code(JsonObject reply) {
        switch (reason(reply)) {
            case "bad_token":
                return 302;
            case "not_member":
                return 404;
            case "not_logged_in":
                return 403;
            case "closed":
                return 415;
            default:
                return 500;
        }
    }
}
