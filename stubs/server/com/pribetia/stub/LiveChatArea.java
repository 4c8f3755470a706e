/*
 * Stand-in for the live classroom server's chat routes (com.pribetia.live) over LiveArea's rooms,
 * seeded from stubs/server/data/livechat.json: V2/chat gives a moderation verdict computed from the
 * text against the seeded word lists ("block" refuses, "review" holds the message from others,
 * else "pass") and keeps what passes as the room's history; V2/chat/recall lets only roles 10, 15
 * and 16 recall a message the room holds and drops it from the history; chat/history answers the
 * room's last messages (private ones only to their two users); upload/file stores an image and
 * serves it under the path it answers. The senders' clients relay the messages to the room's group
 * through the stand-in IM service. Two routes act as other people in the room:
 * POST /stub/live/chat/send (roomId, userCode, userName, userRole, text) sends a chat line as that
 * user's client would (through the same verdict and history; relayed by LiveRoomArea's
 * /stub/live/room/send), and GET /stub/live/chat/watch (roomId) keeps the teacher's client in the
 * room's group and answers the messages it has received so far.
 */
package com.pribetia.stub;

import static com.pribetia.stub.LiveArea.ok;
import static com.pribetia.stub.LiveArea.fail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class LiveChatArea implements StubServer.Area {

    public static final int NO_RIGHT = 700200001;
    public static final int NO_MESSAGE = 700200002;
    public static final int BAD_FILE = 700200003;

    private final JsonObject seed = StubServer.seed("livechat");
    /** Per room: the messages kept, oldest first, each a ChatMessage JSON with its gid. */
    private final Map<Long, List<JsonObject>> history = new HashMap<>();
    /** Uploaded images by path. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicLong fileIds = new AtomicLong();
    /** Per group: what the teacher's client received, as MessageBody JSON. */
    private final Map<String, List<JsonObject>> watched = new HashMap<>();
    private StubServer server;

    @Override
    public synchronized void register(StubServer server) {
        // each server starts from the seed, with a fresh IM service
        this.server = server;
        history.clear();
        files.clear();
        watched.clear();
        for (Map.Entry<String, JsonElement> room : seed.getAsJsonObject("history").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement m : room.getValue().getAsJsonArray()) {
                list.add(m.getAsJsonObject().deepCopy());
            }
            history.put(Long.parseLong(room.getKey()), list);
        }
        server.route("/bzt/live/api/message/V2/chat", session((request, user) -> {
            JsonObject message = JsonParser.parseString(request.param("body")).getAsJsonObject();
            message.addProperty("gid", request.param("gid"));
            return chat(Long.parseLong(request.param("roomId")), message);
        }));
        server.route("/bzt/live/api/message/V2/chat/recall", session((request, user) ->
                recall(Long.parseLong(request.param("roomId")), request.param("gid"), user)));
        server.route("/bzt/live/api/room/chat/history", session((request, user) ->
                history(Long.parseLong(request.param("roomId")), Integer.parseInt(request.param("count")),
                        request.param("userCode"))));
        server.route("/bzt/live/api/upload/file", this::upload);
        server.route("/stub/live/chat/send", request -> send(request));
        server.route("/stub/live/chat/watch", request -> watch(Long.parseLong(request.param("roomId"))));
    }

    private interface UserHandler {
        Object handle(StubServer.Request request, String token) throws Exception;
    }

    /** Lets a request through only with a server token ("token:userCode") the server holds. */
    private static StubServer.Handler session(UserHandler handler) {
        return request -> {
            String token = request.query.get("token");
            token = token == null ? null : token.split(":")[0];
            if (token == null || !LiveArea.shared.tokens.containsKey(token)) {
                return fail(LiveRoomArea.TOKEN_INVALID, "会话超时，请重新进入");
            }
            return handler.handle(request, token);
        };
    }

    /** The verdict on a message: "block" or "review" when its text holds a word of that list, else "pass". */
    private String verdict(JsonObject message) {
        if (message.get("type").getAsInt() != 10) {
            return "pass";
        }
        String text = JsonParser.parseString(message.get("messageJSON").getAsString()).getAsJsonObject()
                .get("content").getAsString();
        for (String list : new String[]{"block", "review"}) {
            for (JsonElement word : seed.getAsJsonArray(list)) {
                if (text.contains(word.getAsString())) {
                    return list;
                }
            }
        }
        return "pass";
    }

    private synchronized Object chat(long roomId, JsonObject message) {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        String verdict = verdict(message);
        if (!"block".equals(verdict)) {
            message.addProperty("suggestion", verdict);
            history.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
        }
        JsonObject data = new JsonObject();
        data.addProperty("suggestion", verdict);
        return ok(auth(room, data.toString()));
    }

    private synchronized Object recall(long roomId, String gid, String token) {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        Integer role = LiveArea.shared.roles.get(token);
        if (role == null || (role != 10 && role != 15 && role != 16)) {
            return fail(NO_RIGHT, "无权撤回消息");
        }
        List<JsonObject> list = history.getOrDefault(roomId, new ArrayList<>());
        if (gid == null || !list.removeIf(m -> gid.equals(m.get("gid").getAsString()))) {
            return fail(NO_MESSAGE, "消息不存在");
        }
        return ok(auth(room, null));
    }

    /** The room's last messages (all with count -1); a private one only for its sender and receiver. */
    private synchronized Object history(long roomId, int count, String userCode) {
        if (LiveArea.shared.room(roomId) == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject m : history.getOrDefault(roomId, new ArrayList<>())) {
            if (m.get("flagPrivateChat").getAsInt() != 1 || userCode.equals(code(m, "user"))
                    || userCode.equals(code(m, "toUser"))) {
                shown.add(m);
            }
        }
        return ok(count < 0 || shown.size() <= count ? shown : shown.subList(shown.size() - count, shown.size()));
    }

    private static String code(JsonObject message, String who) {
        return message.has(who) && message.get(who).isJsonObject()
                ? message.getAsJsonObject(who).get("userCode").getAsString() : null;
    }

    /** Where the client sends the message: the room's own group. */
    private static Map<String, Object> auth(JsonObject room, String data) {
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("messageType", "group");
        auth.put("sendTo", List.of(room.get("groupId").getAsString()));
        auth.put("data", data);
        return auth;
    }

    /** Stores the image part "chunkFile" of a signed (or join-code) request and answers its path. */
    private Object upload(StubServer.Request request) throws Exception {
        Map<String, UploadArea.Part> parts = UploadArea.Part.parse(request);
        if (!signed(request, parts)) {
            return fail(LiveArea.BAD_SIGN, "签名校验失败");
        }
        UploadArea.Part file = parts.get("chunkFile");
        if (file == null || file.bytes.length == 0) {
            return fail(BAD_FILE, "文件为空");
        }
        String name = file.filename == null ? "" : file.filename;
        String path = "/live/chat/img/" + fileIds.incrementAndGet() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        synchronized (this) {
            files.put(path, file.bytes);
        }
        server.route(path, r -> new StubServer.Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", files.get(path)));
        return ok(path);
    }

    private static boolean signed(StubServer.Request request, Map<String, UploadArea.Part> parts) throws Exception {
        JsonObject live = StubServer.seed("live");
        String joinCode = field(request, parts, "joinCode");
        if (joinCode != null) {
            for (JsonElement j : live.getAsJsonArray("joinCodes")) {
                if (joinCode.equals(j.getAsJsonObject().get("joinCode").getAsString())) {
                    return true;
                }
            }
            return false;
        }
        String timestamp = field(request, parts, "timestamp");
        for (JsonElement p : live.getAsJsonArray("partners")) {
            JsonObject partner = p.getAsJsonObject();
            if (partner.get("partnerId").getAsString().equals(field(request, parts, "partnerId")) && timestamp != null
                    && LiveArea.md5(timestamp + partner.get("appKey").getAsString()).equals(field(request, parts, "sign"))) {
                return true;
            }
        }
        return false;
    }

    private static String field(StubServer.Request request, Map<String, UploadArea.Part> parts, String name) {
        String value = request.param(name);
        return value != null || !parts.containsKey(name) ? value : parts.get(name).text();
    }

    /** A chat line from another user's client: verdict, history, then relayed to the room's group. */
    private Object send(StubServer.Request request) throws Exception {
        long roomId = Long.parseLong(request.param("roomId"));
        JsonObject user = new JsonObject();
        user.addProperty("userCode", request.param("userCode"));
        user.addProperty("userName", request.param("userName"));
        user.addProperty("userRole", Integer.parseInt(request.param("userRole")));
        user.addProperty("avatar", "");
        JsonObject text = new JsonObject();
        text.addProperty("content", request.param("text"));
        JsonObject message = new JsonObject();
        message.add("user", user);
        message.addProperty("type", 10);
        message.addProperty("messageJSON", text.toString());
        message.addProperty("flagPrivateChat", 0);
        String verdict = verdict(message);
        if ("block".equals(verdict)) {
            return fail(NO_RIGHT, "你发送的内容含有敏感信息，未能发送成功");
        }
        message.addProperty("suggestion", verdict);
        JsonObject sent = post("/stub/live/room/send", "roomId=" + roomId + "&tag=BZT:MESSAGE_CHAT_CONTENT&content="
                + URLEncoder.encode(message.toString(), "UTF-8"));
        if (sent.get("code").getAsInt() != 1) {
            return sent;
        }
        message.addProperty("gid", sent.getAsJsonObject("data").get("messageId").getAsString());
        synchronized (this) {
            history.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
        }
        return ok(message);
    }

    /** Puts the teacher's client in the room's group (once) and answers what it received. */
    private Object watch(long roomId) throws Exception {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        String group = room.get("groupId").getAsString();
        List<JsonObject> received;
        synchronized (this) {
            received = watched.get(group);
            if (received == null) {
                received = new CopyOnWriteArrayList<>();
                watched.put(group, received);
                listen(group, received);
            }
        }
        return ok(received);
    }

    private void listen(String group, List<JsonObject> received) throws Exception {
        String teacher = StubServer.seed("live_room").get("teacher").getAsString();
        String token = get("/bzt/im/api/user/sig?userId=" + teacher).get("data").getAsString();
        String[] host = System.getProperty(ImService.HOST_PROPERTY).split(":");
        Socket socket = new Socket(host[0], Integer.parseInt(host[1]));
        OutputStream out = socket.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Gson gson = new Gson();
        out.write((gson.toJson(Map.of("id", 1, "op", "login", "user", teacher, "token", token)) + "\n"
                + gson.toJson(Map.of("id", 2, "op", "join", "group", group)) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        for (int replies = 0; replies < 2; ) {
            replies += JsonParser.parseString(in.readLine()).getAsJsonObject().has("id") ? 1 : 0;
        }
        Thread thread = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    JsonObject push = JsonParser.parseString(line).getAsJsonObject();
                    if (push.has("body") && group.equals(push.get("to").getAsString())) {
                        received.add(JsonParser.parseString(push.get("body").getAsString()).getAsJsonObject());
                    }
                }
            } catch (Exception ignored) {
                // the IM service stopped
            }
        }, "live-chat-watch");
        thread.setDaemon(true);
        thread.start();
    }

    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private JsonObject get(String path) throws Exception {
        return read((HttpURLConnection) new URL(server.base() + path).openConnection());
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
