/*
 * Stand-in for the live classroom server's room routes (com.pribetia.live), over LiveArea's seeded
 * rooms and the room details seeded in stubs/server/data/live_room.json: room info, pull streams
 * (class over while the room isn't live), online, confirm online, the foreground/background log,
 * the network report, the join-code room check, and the lines' streams (an FLV header each). POST /stub/live/room/send (roomId, tag, content)
 * lets a run act as the teacher: it applies the message to the room's state (class state, camera,
 * settings, notice, join code change, cluster switch) and sends it to the room's IM group through the
 * stand-in IM service, as the teacher's client would; POST /stub/live/room/expire (userCode) ends the
 * user's sessions, so the room routes answer "session timed out" to the server token they carry.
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class LiveRoomArea implements StubServer.Area {

    public static final int TOKEN_INVALID = 700100004;
    public static final int CLASS_OVER = 700300004;
    public static final int BAD_JOIN_CODE = 700300007;

    private final JsonObject seed = StubServer.seed("live_room");
    private final Map<Long, JsonObject> details = new HashMap<>();
    private final AtomicLong sequence = new AtomicLong(1000);
    /** Per room: who reported online, who confirmed, the last fg/bg log and network report per user. */
    public final Map<Long, Set<String>> online = new HashMap<>();
    public final Map<Long, Set<String>> confirmed = new HashMap<>();
    public final Map<String, String> operateLog = new HashMap<>();
    public final Map<String, String> network = new HashMap<>();
    /** Join codes the teacher changed; a room check with one of them fails. */
    public final Set<String> expiredJoinCodes = new HashSet<>();
    private StubServer server;

    /** The last LiveRoomArea made: LiveClassArea writes room state and sends through it. */
    static LiveRoomArea shared;

    public LiveRoomArea() {
        shared = this;
        for (JsonElement r : seed.getAsJsonArray("rooms")) {
            details.put(r.getAsJsonObject().get("roomId").getAsLong(), r.getAsJsonObject());
        }
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        synchronized (this) {
            expiredJoinCodes.clear(); // a fresh server: every seeded join code is good again
        }
        server.route("/bzt/live/api/room/get/id", session(request -> roomInfo(Long.parseLong(request.param("roomId")))));
        server.route("/bzt/live/api/room/get/pull/stream", session(request -> pullStreams(Long.parseLong(request.param("roomId")))));
        server.route("/bzt/live/api/message/onLine", request ->
                add(online, request.param("roomId"), request.param("uid")));
        server.route("/bzt/live/api/room/confirm/online", request ->
                add(confirmed, request.param("roomId"), request.param("uid")));
        server.route("/bzt/live/api/message/chat/room/user/operate/log", request -> {
            synchronized (this) {
                operateLog.put(request.param("roomId") + "/" + request.param("userCode"), request.param("operateType"));
            }
            return ok(null);
        });
        server.route("/bzt/live/api/room/save/user/network", request -> {
            synchronized (this) {
                network.put(request.param("roomId") + "/" + request.param("userCode"), request.param("userNetwork"));
            }
            return ok(null);
        });
        server.route("/bzt/live/api/message/chat/room/check", request -> {
            String joinCode = request.query.get("joinCode");
            synchronized (this) {
                return joinCode != null && expiredJoinCodes.contains(joinCode) ? fail(BAD_JOIN_CODE, "参加码已失效") : ok(null);
            }
        });
        for (JsonObject detail : details.values()) {
            for (JsonElement l : detail.getAsJsonArray("lines")) {
                for (String kind : new String[]{"screen", "camera"}) {
                    String path = l.getAsJsonObject().get(kind).getAsString();
                    if (!path.isEmpty()) {
                        // a stream's first bytes: an FLV header, no tags
                        server.route(path, request -> new StubServer.Reply(200, "video/x-flv",
                                new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0}));
                    }
                }
            }
        }
        server.route("/stub/live/room/expire", request -> {
            LiveArea.shared.tokens.values().removeIf(request.param("userCode")::equals);
            return ok(null);
        });
        server.route("/stub/live/room/send", request -> send(Long.parseLong(request.param("roomId")),
                request.param("tag"), request.param("content")));
    }

    /** A request carrying a server token ("token:userCode") that the server no longer holds has timed out. */
    private static StubServer.Handler session(StubServer.Handler handler) {
        return request -> {
            String token = request.query.get("token");
            if (token != null && !LiveArea.shared.tokens.containsKey(token.split(":")[0])) {
                return fail(TOKEN_INVALID, "会话超时，请重新进入");
            }
            return handler.handle(request);
        };
    }

    private synchronized Object roomInfo(long roomId) {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        JsonObject data = details.containsKey(roomId) ? details.get(roomId).deepCopy() : new JsonObject();
        data.remove("lines");
        data.addProperty("status", room.get("status").getAsInt());
        data.addProperty("acceleratedDomain", "");
        LivePlaybackArea.addRecords(roomId, data);
        return ok(data);
    }

    private synchronized Object pullStreams(long roomId) {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        if (room.get("status").getAsInt() != 20 || !details.containsKey(roomId)) {
            return fail(CLASS_OVER, "直播未开始或已结束");
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        for (JsonElement l : details.get(roomId).getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("streamName", line.get("streamName").getAsString());
            entry.put("userName", "主讲老师");
            entry.put("userRole", 10);
            entry.put("screen", url(line.get("screen").getAsString()));
            entry.put("camera", url(line.get("camera").getAsString()));
            lines.add(entry);
        }
        return ok(lines);
    }

    private Map<String, Object> url(String path) {
        Map<String, Object> stream = new LinkedHashMap<>();
        stream.put("rtmpUrl", path.isEmpty() ? "" : server.base() + path);
        return stream;
    }

    private synchronized Object add(Map<Long, Set<String>> map, String roomId, String uid) {
        map.computeIfAbsent(Long.parseLong(roomId), k -> new HashSet<>()).add(uid);
        return ok(null);
    }

    /** Applies a teacher's room message to the room's state, then sends it to the room's group. */
    Object send(long roomId, String tag, String content) throws Exception {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        JsonObject body = content == null || content.isEmpty() ? new JsonObject() : JsonParser.parseString(content).getAsJsonObject();
        synchronized (this) {
            JsonObject detail = details.computeIfAbsent(roomId, k -> new JsonObject());
            switch (tag) {
                case "BZT:MESSAGE_CLASS_STATE":
                    room.addProperty("status", body.get("flagOn").getAsInt() == 1 ? 20 : 30);
                    break;
                case "BZT:MESSAGE_CLASS_CAMERA":
                    detail.addProperty("cameraStatus", body.get("flagOn").getAsInt());
                    break;
                case "BZT:MESSAGE_CLASS_CAMERA_IMG":
                    detail.addProperty("cameraImgUrl", body.get("cameraImgUrl").getAsString());
                    break;
                case "BZT:MESSAGE_CLASS_SETTINGS_CHANGE":
                case "BZT:MESSAGE_CLASS_CHANGE_IMAGE_SEND_PERMISSIONS":
                    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                        if (!"user".equals(e.getKey())) {
                            detail.add(e.getKey(), e.getValue());
                        }
                    }
                    break;
                case "BZT:MESSAGE_CLASS_LINK_MIC":
                    detail.addProperty("flagOpenMicConnect", body.get("flagOn").getAsInt());
                    break;
                case "BZT:MESSAGE_CLASS_NOTICE":
                    detail.addProperty("liveRoomNotice", body.get("content").getAsString());
                    break;
                case "BZT:MESSAGE_CLASS_NOTICE_CLEAR":
                    detail.addProperty("liveRoomNotice", "");
                    break;
                case "BZT:MESSAGE_SYS_TOKEN_CHANGE":
                    for (JsonElement j : StubServer.seed("live").getAsJsonArray("joinCodes")) {
                        if (j.getAsJsonObject().get("roomId").getAsLong() == roomId) {
                            expiredJoinCodes.add(j.getAsJsonObject().get("joinCode").getAsString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("messageTag", tag);
        message.put("messageContent", body.toString());
        message.put("messageSequence", sequence.incrementAndGet());
        message.put("messageId", "t-" + sequence.get());
        String teacher = seed.get("teacher").getAsString();
        String group = room.get("groupId").getAsString();
        try (Socket socket = im()) {
            OutputStream out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            call(out, in, Map.of("id", 1, "op", "login", "user", teacher, "token", imToken(teacher)));
            call(out, in, Map.of("id", 2, "op", "join", "group", group));
            JsonObject reply = call(out, in, Map.of("id", 3, "op", "send", "to", group, "group", true,
                    "kind", "custom", "body", new Gson().toJson(message)));
            if (!reply.get("ok").getAsBoolean()) {
                return fail(0, reply.get("reason").getAsString());
            }
        }
        return ok(message);
    }

    /** Sets one field of a room's details, as room info answers them. */
    synchronized void put(long roomId, String name, int value) {
        details.computeIfAbsent(roomId, k -> new JsonObject()).addProperty(name, value);
    }

    private static Socket im() throws Exception {
        String[] host = System.getProperty(ImService.HOST_PROPERTY).split(":");
        return new Socket(host[0], Integer.parseInt(host[1]));
    }

    private static JsonObject call(OutputStream out, BufferedReader in, Map<String, Object> request) throws Exception {
        out.write((new Gson().toJson(request) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        for (String line; (line = in.readLine()) != null; ) {
            JsonObject reply = JsonParser.parseString(line).getAsJsonObject();
            if (reply.has("id") && reply.get("id").getAsInt() == ((Integer) request.get("id"))) {
                return reply;
            }
        }
        throw new IllegalStateException("IM service closed");
    }

    /** The teacher's IM token from the back end's user token route. */
    private String imToken(String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/bzt/im/api/user/sig?userId=" + user).openConnection();
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().get("data").getAsString();
        }
    }
}
