/*
 * Stand-in for the live classroom server's mic routes (com.pribetia.live) over LiveArea's rooms:
 * the push address of a user going on mic (a seat in the room, while the class is live; flagMicOff
 * when the room's link-mic is off), the pull address of a user on mic, the room's mic list, closing
 * and reserving a mic. The push addresses point at its stream ingest, a plain TCP listener on
 * 127.0.0.1 standing in for the RTMP ingest: a client sends "PUBLISH /live/<roomId>/<userCode>",
 * then frame records; the user is on mic while that connection stays open. Pull addresses are
 * served under /stub/live/mic/ as an FLV header while the stream is live. It sets the push's DNS
 * setting (system property "bzt.push.dns") to this machine, so the push never asks the fixed resolver.
 * The message routes of the mic (V2/hand/up, V2/mic/connect, V2/device, V2/mic/invite/call,
 * V2/invite/open/camera/response) answer as the server's message check does: the room's group to
 * send to and a sequence; a raised hand gets a uuid and is kept until it is lowered or answered,
 * going on mic (operateType 1) marks the seat announced and gives its pull address, going off
 * (0) frees the seat. The teacher's desk, an IM connection per room logged in as the room's
 * teacher, gets what the room's users send (the messages relayed) and keeps them with each user's
 * last device state. A run acts as the teacher or another user through
 * POST /stub/live/mic/hand/answer (roomId, userCode, flagOn): answers a raised hand, and
 * POST /stub/live/mic/guest (roomId, userCode, userName, flagOn): another user goes on mic (pushes
 * to the ingest and is announced) or leaves it; both send through the room's teacher message route.
 */
package com.pribetia.stub;

import static com.pribetia.stub.LiveArea.ok;
import static com.pribetia.stub.LiveArea.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class LiveMicArea implements StubServer.Area {

    public static final int MIC_SEATS = 4;
    private static final byte[] FLV_HEADER = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};

    /** A user's seat on the mic in a room. */
    public static final class Mic {
        public final String userCode;
        public final String userName;
        public final int userRole;
        public final int id;
        /** Whether the user's stream is being pushed, and the frames received. */
        public volatile boolean publishing;
        public volatile long frames;
        /** Whether the user announced going on mic (V2/mic/connect operateType 1). */
        public volatile boolean announced;

        Mic(String userCode, String userName, int userRole, int id) {
            this.userCode = userCode;
            this.userName = userName;
            this.userRole = userRole;
            this.id = id;
        }
    }

    /** Per room: the seats by user code. */
    public final Map<Long, Map<String, Mic>> mics = new LinkedHashMap<>();
    /** Per room: the raised hands, user code to the hand's uuid. */
    public final Map<Long, Map<String, String>> hands = new HashMap<>();
    /** Per room: the messages the teacher's desk got from the room's users ({tag, from, content}). */
    public final Map<Long, List<JsonObject>> desk = new HashMap<>();
    /** Per "roomId/userCode": the last device state the user sent ({mic, cam}). */
    public final Map<String, JsonObject> devices = new HashMap<>();
    /** The area the stand-in server runs, for a run to read its state. */
    public static LiveMicArea shared;
    private final Map<Long, Socket> desks = new HashMap<>();
    private final Map<String, Socket> guests = new HashMap<>();
    private final AtomicLong sequence = new AtomicLong(2000);
    private int nextId = 1;
    private ServerSocket ingest;
    private StubServer server;

    public LiveMicArea() {
        shared = this;
    }

    @Override
    public void register(StubServer server) {
        synchronized (this) {
            this.server = server;
            for (Socket socket : desks.values()) {
                close(socket);
            }
            for (Socket socket : guests.values()) {
                close(socket);
            }
            mics.clear();
            hands.clear();
            desk.clear();
            desks.clear();
            guests.clear();
            devices.clear();
        }
        startIngest();
        System.setProperty("bzt.push.dns", "127.0.0.1");
        server.route("/bzt/live/api/room/get/mic/connect/push/stream", request -> pushStream(
                Long.parseLong(request.param("roomId")), request.param("userCode"), request.param("userName"),
                Integer.parseInt(request.param("roleType"))));
        server.route("/bzt/live/api/room/get/mic/connect/pull/stream", request -> pullStream(
                Long.parseLong(request.param("roomId")), request.param("userCode")));
        server.route("/bzt/live/api/room/mic/connect/list", request -> micList(Long.parseLong(request.param("roomId"))));
        server.route("/bzt/live/api/room/close/mic/connect", request -> close(
                Long.parseLong(request.param("roomId")), request.param("userCode")));
        server.route("/bzt/live/api/room/reserve/mic/connect", request -> reserve(
                Long.parseLong(request.param("roomId")), request.param("userCode")));
        server.route("/bzt/live/api/message/V2/hand/up", request -> handUp(Long.parseLong(request.param("roomId")),
                request.param("userCode"), Integer.parseInt(request.param("flagOn"))));
        server.route("/bzt/live/api/message/V2/mic/connect", request -> micConnect(Long.parseLong(request.param("roomId")),
                request.param("userCode"), Integer.parseInt(request.param("operateType"))));
        for (String path : new String[]{"V2/device", "V2/mic/invite/call", "V2/invite/open/camera/response"}) {
            server.route("/bzt/live/api/message/" + path, request -> auth(Long.parseLong(request.param("roomId")), null));
        }
        server.route("/stub/live/mic/hand/answer", request -> answer(Long.parseLong(request.param("roomId")),
                request.param("userCode"), Integer.parseInt(request.param("flagOn"))));
        server.route("/stub/live/mic/guest", request -> guest(Long.parseLong(request.param("roomId")),
                request.param("userCode"), request.param("userName"), Integer.parseInt(request.param("flagOn"))));
    }

    /** The message check's answer: the room's group, a sequence and the data given; the teacher's desk listens first. */
    private Object auth(long roomId, String data) throws Exception {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        listen(roomId, room.get("groupId").getAsString());
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("messageType", "group");
        auth.put("sendTo", List.of(room.get("groupId").getAsString()));
        auth.put("data", data);
        auth.put("sequential", String.valueOf(sequence.incrementAndGet()));
        return ok(auth);
    }

    private Object handUp(long roomId, String userCode, int flagOn) throws Exception {
        String uuid = UUID.randomUUID().toString();
        synchronized (this) {
            Map<String, String> raised = hands.computeIfAbsent(roomId, k -> new HashMap<>());
            if (flagOn == 1) {
                raised.put(userCode, uuid);
            } else if (raised.containsKey(userCode)) {
                uuid = raised.remove(userCode);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("uuid", uuid);
        return auth(roomId, data.toString());
    }

    /** Going on mic is announced on the user's seat, with its pull address; going off frees the seat. */
    private Object micConnect(long roomId, String userCode, int operateType) throws Exception {
        Map<String, Object> entry = null;
        synchronized (this) {
            Map<String, Mic> seats = mics.getOrDefault(roomId, new HashMap<>());
            Mic mic = seats.get(userCode);
            if (operateType == 1 && mic != null) {
                mic.announced = true;
                entry = entry(roomId, mic);
            } else if (operateType == 0) {
                seats.remove(userCode);
                hands.getOrDefault(roomId, new HashMap<>()).remove(userCode);
            }
        }
        return auth(roomId, entry == null ? null : new Gson().toJson(entry));
    }

    /** The teacher answers a raised hand (flagOn 1 accepts, 0 refuses) with the hand's uuid. */
    private Object answer(long roomId, String userCode, int flagOn) throws Exception {
        String uuid;
        synchronized (this) {
            uuid = hands.getOrDefault(roomId, new HashMap<>()).remove(userCode);
        }
        if (uuid == null) {
            return fail(0, "该用户未举手");
        }
        JsonObject content = new JsonObject();
        content.add("userList", new Gson().toJsonTree(List.of(userCode)));
        content.add("uuidList", new Gson().toJsonTree(List.of(uuid)));
        content.addProperty("flagOn", flagOn);
        return teacherSends(roomId, "BZT:MESSAGE_CLASS_HAND_UP_CALL", content);
    }

    /** Another user of the room goes on mic (a seat, a stream pushed to the ingest, announced) or leaves it. */
    private Object guest(long roomId, String userCode, String userName, int flagOn) throws Exception {
        String key = roomId + "/" + userCode;
        if (flagOn == 1) {
            Object pushed = pushStream(roomId, userCode, userName, 20);
            Mic mic;
            synchronized (this) {
                mic = mics.getOrDefault(roomId, new HashMap<>()).get(userCode);
            }
            if (mic == null) {
                return pushed;
            }
            String[] address = ingestAddress().split(":");
            Socket socket = new Socket(address[0], Integer.parseInt(address[1]));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(("PUBLISH /live/" + roomId + "/" + userCode + "\n").getBytes(StandardCharsets.UTF_8));
            out.writeByte(1);
            out.writeInt(0);
            out.flush();
            synchronized (this) {
                guests.put(key, socket);
            }
            for (long deadline = System.currentTimeMillis() + 5000; mic.frames == 0 && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
            }
            mic.announced = true;
        } else {
            synchronized (this) {
                close(guests.remove(key));
                Map<String, Mic> seats = mics.get(roomId);
                if (seats != null) {
                    seats.remove(userCode);
                }
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("userCode", userCode);
        user.addProperty("userName", userName);
        user.addProperty("userRole", 20);
        JsonObject content = user.deepCopy();
        content.add("user", user);
        content.addProperty("flagOn", flagOn);
        return teacherSends(roomId, "BZT:MESSAGE_CLASS_MIC_LINE", content);
    }

    /** Sends a message to the room's group through the room's teacher message route. */
    private Object teacherSends(long roomId, String tag, JsonObject content) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/stub/live/room/send").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("roomId=" + roomId + "&tag=" + URLEncoder.encode(tag, "UTF-8")
                    + "&content=" + URLEncoder.encode(content.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /** Starts the room's teacher desk once: logs in as the teacher, joins the group, keeps what arrives. */
    private void listen(long roomId, String group) throws Exception {
        synchronized (this) {
            if (desks.containsKey(roomId)) {
                return;
            }
            String teacher = StubServer.seed("live_room").get("teacher").getAsString();
            String[] host = System.getProperty(ImService.HOST_PROPERTY).split(":");
            Socket socket = new Socket(host[0], Integer.parseInt(host[1]));
            OutputStream out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            JsonObject login = new JsonObject();
            login.addProperty("op", "login");
            login.addProperty("user", teacher);
            login.addProperty("token", imToken(teacher));
            JsonObject join = new JsonObject();
            join.addProperty("op", "join");
            join.addProperty("group", group);
            for (JsonObject request : new JsonObject[]{login, join}) {
                out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                in.readLine();
            }
            desks.put(roomId, socket);
            List<JsonObject> got = desk.computeIfAbsent(roomId, k -> new CopyOnWriteArrayList<>());
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        JsonObject push = JsonParser.parseString(line).getAsJsonObject();
                        if (push.has("body") && !teacher.equals(push.get("from").getAsString())) {
                            got.add(relayed(roomId, push));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // the desk closed
                }
            }, "mic-teacher-desk");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** One message a user sent to the room: its tag, sender and content; a device state is kept per user. */
    private JsonObject relayed(long roomId, JsonObject push) {
        JsonObject body = JsonParser.parseString(push.get("body").getAsString()).getAsJsonObject();
        JsonObject message = new JsonObject();
        message.addProperty("tag", body.get("messageTag").getAsString());
        message.addProperty("from", push.get("from").getAsString());
        JsonObject content = JsonParser.parseString(body.get("messageContent").getAsString()).getAsJsonObject();
        message.add("content", content);
        if ("BZT:MESSAGE_CLASS_DEVICE".equals(message.get("tag").getAsString())) {
            synchronized (this) {
                devices.put(roomId + "/" + push.get("from").getAsString(), content);
            }
        }
        return message;
    }

    /** The teacher's IM token from the back end's user token route. */
    private String imToken(String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/bzt/im/api/user/sig?userId=" + user).openConnection();
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().get("data").getAsString();
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The ingest's address, "127.0.0.1:port". */
    public synchronized String ingestAddress() {
        return "127.0.0.1:" + ingest.getLocalPort();
    }

    private synchronized void startIngest() {
        if (ingest != null) {
            return;
        }
        try {
            ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("mic ingest", e);
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = ingest.accept();
                    Thread t = new Thread(() -> publish(socket), "mic-ingest");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mic-ingest-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Reads one publisher: its "PUBLISH /live/roomId/userCode" line, then frames until it closes. */
    private void publish(Socket socket) {
        Mic mic = null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != '\n'; ) {
                if (c < 0) {
                    return;
                }
                line.append((char) c);
            }
            String[] path = line.toString().replace("PUBLISH ", "").split("/");
            synchronized (this) {
                Map<String, Mic> room = path.length == 4 ? mics.get(Long.parseLong(path[2])) : null;
                mic = room == null ? null : room.get(path[3]);
            }
            if (mic == null) {
                return;
            }
            mic.publishing = true;
            while (true) {
                in.readByte();
                in.skipNBytes(in.readInt());
                mic.frames++;
            }
        } catch (IOException | RuntimeException e) {
            // the publisher closed its stream
        } finally {
            if (mic != null) {
                mic.publishing = false;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Object pushStream(long roomId, String userCode, String userName, int role) throws Exception {
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        if (room.get("status").getAsInt() != 20) {
            return fail(LiveRoomArea.CLASS_OVER, "直播未开始或已结束");
        }
        JsonObject info = roomInfo(roomId);
        boolean micOff = info.has("flagOpenMicConnect") && info.get("flagOpenMicConnect").getAsInt() == 0;
        Mic mic;
        synchronized (this) {
            Map<String, Mic> seats = mics.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
            mic = seats.get(userCode);
            if (mic == null && !micOff) {
                if (seats.size() >= MIC_SEATS) {
                    return fail(0, "");
                }
                mic = new Mic(userCode, userName, role, nextId++);
                seats.put(userCode, mic);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pushFlowAddress", "rtmp://" + ingestAddress() + "/live/" + roomId + "/" + userCode);
        data.put("id", mic == null ? -1 : mic.id);
        data.put("flagMicOff", micOff ? 1 : 0);
        return ok(data);
    }

    private synchronized Object pullStream(long roomId, String userCode) {
        Mic mic = mics.getOrDefault(roomId, Map.of()).get(userCode);
        if (mic == null || !mic.publishing) {
            return fail(0, "该用户未在连麦中");
        }
        return ok(entry(roomId, mic));
    }

    private synchronized Object micList(long roomId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Mic mic : mics.getOrDefault(roomId, Map.of()).values()) {
            if (mic.publishing) {
                list.add(entry(roomId, mic));
            }
        }
        return ok(list);
    }

    private synchronized Object close(long roomId, String userCode) {
        Map<String, Mic> seats = mics.get(roomId);
        if (seats != null) {
            seats.remove(userCode);
        }
        return ok(null);
    }

    private synchronized Object reserve(long roomId, String userCode) {
        Map<String, Mic> seats = mics.getOrDefault(roomId, Map.of());
        if (!seats.containsKey(userCode) && seats.size() >= MIC_SEATS) {
            return fail(0, "");
        }
        return ok(null);
    }

    private Map<String, Object> entry(long roomId, Mic mic) {
        String path = "/stub/live/mic/" + roomId + "/" + mic.userCode + ".flv";
        server.route(path, request -> mic.publishing
                ? new StubServer.Reply(200, "video/x-flv", FLV_HEADER)
                : new StubServer.Reply(404, "text/plain", new byte[0]));
        Map<String, Object> stream = new LinkedHashMap<>();
        stream.put("rtmpUrl", server.base() + path);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("userCode", mic.userCode);
        entry.put("userName", mic.userName);
        entry.put("userRole", mic.userRole);
        entry.put("mic", stream);
        return entry;
    }

    /** The room's details as the room info route gives them (the teacher may have changed them). */
    private JsonObject roomInfo(long roomId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/bzt/live/api/room/get/id?roomId=" + roomId).openConnection();
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
