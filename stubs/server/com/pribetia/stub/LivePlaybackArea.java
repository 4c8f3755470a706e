/*
 * Stand-in for the live classroom server's recordings (playback): the record files of the rooms
 * seeded in stubs/server/data/live_playback.json, served under each record's address. Screen and
 * camera records (types 30, 40) are silent WAV clips of the record's length; the chat record
 * (type 10) is the JSON array of chat log lines and the user record (type 20) the JSON array of
 * the user log, each with its live time; a room seeded without its logs (9009) has them missing
 * (404). LiveRoomArea's room info carries the records, the live
 * spans and the merge flag of these rooms.
 */
package com.pribetia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class LivePlaybackArea implements StubServer.Area {

    private static final Map<Long, JsonObject> rooms = new HashMap<>();

    static {
        for (JsonElement r : StubServer.seed("live_playback").getAsJsonArray("rooms")) {
            rooms.put(r.getAsJsonObject().get("roomId").getAsLong(), r.getAsJsonObject());
        }
    }

    /** Adds a seeded room's records, live spans and merge flag to its room info. */
    static void addRecords(long roomId, JsonObject data) {
        JsonObject room = rooms.get(roomId);
        if (room == null) {
            return;
        }
        data.add("flagMergeRecord", room.get("flagMergeRecord"));
        data.add("liveRecordList", room.get("liveRecordList").deepCopy());
        data.add("liveRoomRecordVos", room.get("records").deepCopy());
    }

    @Override
    public void register(StubServer server) {
        for (JsonObject room : rooms.values()) {
            for (JsonElement r : room.getAsJsonArray("records")) {
                JsonObject record = r.getAsJsonObject();
                int type = record.get("recordType").getAsInt();
                if (type == 30 || type == 40) {
                    byte[] clip = CourseArea.wav(record.get("durationMS").getAsLong());
                    server.route(record.get("recordAddress").getAsString(),
                            request -> new StubServer.Reply(200, "audio/wav", clip));
                } else if (room.has(type == 10 ? "chat" : "users")) {
                    byte[] log = room.get(type == 10 ? "chat" : "users").toString().getBytes(StandardCharsets.UTF_8);
                    server.route(record.get("recordAddress").getAsString(),
                            request -> new StubServer.Reply(200, "application/json", log));
                }
            }
        }
    }
}
