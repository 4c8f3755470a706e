/*
 * Stand-in for the live classroom server's class routes (com.pribetia.live) over LiveArea's rooms:
 * the notice (kept in the room's details and announced to the room's IM group as the notice
 * message), the online member list (the users the room let in and those present from the PC
 * client, with names and roles from stubs/server/data/live_class.json or from their authentication),
 * the roll-call check-in (recorded once per user and roll call), and the assistant's all-mute and
 * hand-raise switches (V2/forbid, V2/allow/chat, V2/update/micLink/status: the room's flags are
 * kept and the answer names the room's group, which the client then sends the message to).
 * POST /stub/live/class/presence (roomId, userCode, userName, userRole, flagOnline) acts as the
 * server seeing a user come or go: it updates the list and announces the login state to the group.
 */
package com.pribetia.stub;

import static com.pribetia.stub.LiveArea.fail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class LiveClassArea implements StubServer.Area {

    public static final int ALREADY_CHECKED_IN = 700400001;

    private final JsonObject seed = StubServer.seed("live_class");
    private final Map<String, JsonObject> directory = new HashMap<>();
    /** Per room: users present from the PC client or seen coming online, by user code; and who left. */
    private final Map<Long, Map<String, Map<String, Object>>> present = new HashMap<>();
    private final Map<Long, Set<String>> left = new HashMap<>();
    /** Check-ins recorded, "checkInId/userCode". */
    public final Set<String> checkIns = new HashSet<>();
    private final AtomicLong sequence = new AtomicLong(100000);
    private StubServer server;

    public LiveClassArea() {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            directory.put(u.getAsJsonObject().get("userCode").getAsString(), u.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> room : seed.getAsJsonObject("present").entrySet()) {
            Map<String, Map<String, Object>> users = new LinkedHashMap<>();
            for (JsonElement code : room.getValue().getAsJsonArray()) {
                JsonObject user = directory.get(code.getAsString());
                users.put(code.getAsString(), member(code.getAsString(), user.get("userName").getAsString(),
                        user.get("userRole").getAsInt(), ""));
            }
            present.put(Long.parseLong(room.getKey()), users);
        }
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route("/bzt/live/api/message/notice", request -> {
            JsonObject body = JsonParser.parseString(request.param("body")).getAsJsonObject();
            JsonObject notice = new JsonObject();
            notice.addProperty("content", body.get("content").getAsString());
            return LiveRoomArea.shared.send(Long.parseLong(request.param("roomId")), "BZT:MESSAGE_CLASS_NOTICE",
                    notice.toString());
        });
        server.route("/bzt/live/api/room/online/user/list/V2", request -> members(Long.parseLong(request.param("roomId"))));
        server.route("/bzt/live/api/room/student/check/in", request -> {
            synchronized (this) {
                if (!checkIns.add(request.param("checkInId") + "/" + request.param("userCode"))) {
                    return fail(ALREADY_CHECKED_IN, "你已经签到过了");
                }
            }
            return ok(null, "签到成功");
        });
        server.route("/bzt/live/api/message/V2/forbid", request -> flag(request, "flagAllowChat", 0));
        server.route("/bzt/live/api/message/V2/allow/chat", request -> flag(request, "flagAllowChat", 1));
        server.route("/bzt/live/api/message/V2/update/micLink/status", request ->
                flag(request, "flagOpenMicConnect", Integer.parseInt(request.param("operateType"))));
        server.route("/stub/live/class/presence", request -> {
            long roomId = Long.parseLong(request.param("roomId"));
            String code = request.param("userCode");
            int flagOnline = Integer.parseInt(request.param("flagOnline"));
            Map<String, Object> user = member(code, request.param("userName"), Integer.parseInt(request.param("userRole")), "");
            synchronized (this) {
                if (flagOnline == 1) {
                    present.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).put(code, user);
                    left.computeIfAbsent(roomId, k -> new HashSet<>()).remove(code);
                } else {
                    present.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).remove(code);
                    left.computeIfAbsent(roomId, k -> new HashSet<>()).add(code);
                }
            }
            JsonObject state = new Gson().toJsonTree(user).getAsJsonObject();
            state.addProperty("flagOnline", flagOnline);
            return LiveRoomArea.shared.send(roomId, "BZT:MESSAGE_USER_LOGIN_STATE", state.toString());
        });
    }

    /** Keeps one of the room's flags and answers where the client sends the message: the room's group. */
    private Object flag(StubServer.Request request, String name, int value) {
        long roomId = Long.parseLong(request.param("roomId"));
        JsonObject room = LiveArea.shared.room(roomId);
        if (room == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        LiveRoomArea.shared.put(roomId, name, value);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("messageType", "group");
        auth.put("sendTo", List.of(room.get("groupId").getAsString()));
        auth.put("sequential", String.valueOf(sequence.incrementAndGet()));
        return ok(auth, "成功");
    }

    /** Who is in the room: the users it let in and those present, less those who left. */
    private synchronized Object members(long roomId) {
        if (LiveArea.shared.room(roomId) == null) {
            return fail(LiveArea.NO_ROOM, "直播间不存在");
        }
        Map<String, Map<String, Object>> users = new LinkedHashMap<>(present.getOrDefault(roomId, Map.of()));
        for (String code : LiveArea.shared.online(roomId)) {
            if (!users.containsKey(code) && !left.getOrDefault(roomId, Set.of()).contains(code)) {
                users.put(code, entered(code));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userCount", users.size());
        data.put("userList", new ArrayList<>(users.values()));
        return ok(data, "成功");
    }

    /** A user the room let in: name, role and avatar from their last authentication, else the directory. */
    private Map<String, Object> entered(String code) {
        List<StubServer.Request> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            StubServer.Request r = requests.get(i);
            if (r.path.equals("/bzt/live/api/message/chat/room/authentication") && code.equals(r.param("liveUserCode"))) {
                return member(code, r.param("userName"), Integer.parseInt(r.param("role")), r.param("avatar"));
            }
        }
        JsonObject user = directory.get(code);
        return user == null ? member(code, code, 20, "")
                : member(code, user.get("userName").getAsString(), user.get("userRole").getAsInt(), "");
    }

    private static Map<String, Object> member(String code, String name, int role, String avatar) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userCode", code);
        user.put("userName", name);
        user.put("userRole", role);
        user.put("avatar", avatar == null ? "" : avatar);
        user.put("deviceType", 30);
        return user;
    }

    private static Map<String, Object> ok(Object data, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 1);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }
}
