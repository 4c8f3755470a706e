/*
 * Stand-in for the live classroom server's entry routes (com.pribetia.live): the settings with the
 * logo, the SDK version check, room authentication by room id or by join code, and join-code
 * detail, over the rooms, partners and join codes seeded from stubs/server/data/live.json; it also
 * serves the logo the settings name. Every API request must carry a valid join code, or the
 * partner's id, a timestamp and the sign made from that timestamp and the partner's app key.
 * Authentication answers from the room's state: kicked list, capacity (the users let in so far),
 * class over, not yet open, muted list, room type.
 */
package com.pribetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class LiveArea implements StubServer.Area {

    /** The server's refusal codes. */
    public static final int BAD_SIGN = 700100001;
    public static final int NO_ROOM = 700300001;
    public static final int BAD_JOIN_CODE = 700300007;

    private final JsonObject seed = StubServer.seed("live");
    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<Long, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<Long, Set<String>> online = new HashMap<>();
    private final Map<String, JsonObject> joinCodes = new HashMap<>();
    /** Server tokens handed out, with the user each belongs to. */
    public final Map<String, String> tokens = new HashMap<>();
    /** The role each server token was given. */
    public final Map<String, Integer> roles = new HashMap<>();

    /** The last LiveArea made: LiveRoomArea shares its seeded rooms. */
    static LiveArea shared;

    public LiveArea() {
        shared = this;
        for (JsonElement p : seed.getAsJsonArray("partners")) {
            appKeys.put(p.getAsJsonObject().get("partnerId").getAsString(), p.getAsJsonObject().get("appKey").getAsString());
        }
        for (JsonElement r : seed.getAsJsonArray("rooms")) {
            JsonObject room = r.getAsJsonObject();
            long id = room.get("roomId").getAsLong();
            rooms.put(id, room);
            online.put(id, new LinkedHashSet<>(strings(room, "online")));
        }
        for (JsonElement j : seed.getAsJsonArray("joinCodes")) {
            joinCodes.put(j.getAsJsonObject().get("joinCode").getAsString(), j.getAsJsonObject());
        }
    }

    @Override
    public void register(StubServer server) {
        server.route("/bzt/live/api/setting/user/get/code", checked(request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("logoURL", seed.get("logoURL").getAsString());
            data.put("acceleratedDomain", seed.get("acceleratedDomain").getAsString());
            data.put("flagAllowLogo", seed.get("flagAllowLogo").getAsInt());
            return ok(data);
        }));
        // The logo the settings name, as CdnUtils builds its URL when no accelerated domain is set.
        server.route("/assetsView" + seed.get("logoURL").getAsString(), request -> {
            BufferedImage logo = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = logo.createGraphics();
            g.setColor(new Color(0xF5, 0x7C, 0x00));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(logo, "png", png);
            return new StubServer.Reply(200, "image/png", png.toByteArray());
        });
        server.route("/bzt/live/api/app/ver/check", checked(request ->
                ok(compareVersions(request.param("version"), seed.get("minVersion").getAsString()) >= 0)));
        server.route("/bzt/live/api/message/chat/room/joinCode/detail", checked(request -> {
            JsonObject code = joinCodes.get(request.form.get("joinCode"));
            if (code == null) {
                return fail(BAD_JOIN_CODE, "参加码错误");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("roleType", code.get("roleType").getAsInt());
            data.put("roomId", code.get("roomId").getAsLong());
            return ok(data);
        }));
        server.route("/bzt/live/api/message/chat/room/authentication", checked(request ->
                authenticate(Long.parseLong(request.param("roomId")), request.param("liveUserCode"),
                        Integer.parseInt(request.param("role")))));
        server.route("/bzt/live/api/message/chat/room/joinCode/authentication", checked(request -> {
            JsonObject code = joinCodes.get(request.query.get("joinCode"));
            if (code == null) {
                return fail(BAD_JOIN_CODE, "参加码错误");
            }
            return authenticate(code.get("roomId").getAsLong(), code.get("userCode").getAsString(),
                    code.get("roleType").getAsInt());
        }));
    }

    /** Lets a request through only with a known join code or a valid partner sign. */
    private StubServer.Handler checked(StubServer.Handler handler) {
        return request -> {
            String joinCode = request.query.get("joinCode");
            if (joinCode != null) {
                return joinCodes.containsKey(joinCode) ? handler.handle(request) : fail(BAD_JOIN_CODE, "参加码错误");
            }
            String appKey = appKeys.get(request.query.get("partnerId"));
            String timestamp = request.query.get("timestamp");
            if (appKey == null || timestamp == null || !md5(timestamp + appKey).equals(request.query.get("sign"))) {
                return fail(BAD_SIGN, "签名校验失败");
            }
            return handler.handle(request);
        };
    }

    private synchronized Map<String, Object> authenticate(long roomId, String userCode, int role) {
        JsonObject room = rooms.get(roomId);
        if (room == null) {
            return fail(NO_ROOM, "直播间不存在");
        }
        Set<String> users = online.get(roomId);
        int status;
        if (strings(room, "kicked").contains(userCode)) {
            status = 1;
        } else if (room.get("status").getAsInt() == 30) {
            status = 5;
        } else if (System.currentTimeMillis() < room.get("enterFrom").getAsLong()) {
            status = 6;
        } else if (!users.contains(userCode) && users.size() >= room.get("capacity").getAsInt()) {
            status = 2;
        } else {
            users.add(userCode);
            status = strings(room, "muted").contains(userCode) ? 3 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("liveAuthStatus", status);
        data.put("roomType", room.get("roomType").getAsInt());
        data.put("roomId", roomId);
        data.put("roleType", role);
        data.put("liveUserCode", userCode);
        data.put("groupId", room.get("groupId").getAsString());
        data.put("imAppId", seed.get("imAppId").getAsString());
        data.put("messageSequence", room.has("messageSequence") ? room.get("messageSequence").getAsLong() : 0);
        if (status == 0 || status == 3) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, userCode);
            roles.put(token, role);
            data.put("token", token);
        }
        return ok(data);
    }

    /** A seeded room (its live state), or null. */
    synchronized JsonObject room(long roomId) {
        return rooms.get(roomId);
    }

    /** Who is in a room now. */
    public synchronized Set<String> online(long roomId) {
        return new LinkedHashSet<>(online.get(roomId));
    }

    private static Set<String> strings(JsonObject object, String name) {
        Set<String> set = new LinkedHashSet<>();
        JsonArray array = object.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement e : array) {
                set.add(e.getAsString());
            }
        }
        return set;
    }

    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The live server's envelope: code 1, "成功" and the data. */
    static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 1);
        body.put("msg", "成功");
        body.put("data", data);
        return body;
    }

    /** The live server's envelope of a refusal. */
    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }
}
