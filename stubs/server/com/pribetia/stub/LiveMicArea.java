/*
 * Stand-in for the live classroom server's mic routes (com.pribetia.live) over LiveArea's rooms:
 * the push address of a user going on mic (a seat in the room, while the class is live; flagMicOff
 * when the room's link-mic is off), the pull address of a user on mic, the room's mic list, closing
 * and reserving a mic. The push addresses point at its stream ingest, a plain TCP listener on
 * 127.0.0.1 standing in for the RTMP ingest: a client sends "PUBLISH /live/<roomId>/<userCode>",
 * then frame records; the user is on mic while that connection stays open. Pull addresses are
 * served under /stub/live/mic/ as an FLV header while the stream is live. It sets the push's DNS
 * setting (system property "bzt.push.dns") to this machine, so the push never asks the fixed resolver.
 */
package com.pribetia.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

        Mic(String userCode, String userName, int userRole, int id) {
            this.userCode = userCode;
            this.userName = userName;
            this.userRole = userRole;
            this.id = id;
        }
    }

    /** Per room: the seats by user code. */
    public final Map<Long, Map<String, Mic>> mics = new LinkedHashMap<>();
    private int nextId = 1;
    private ServerSocket ingest;
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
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

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 1);
        body.put("msg", "成功");
        body.put("data", data);
        return body;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }
}
