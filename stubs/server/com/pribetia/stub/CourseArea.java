/*
 * Stand-in for the course part of the portal, which can't be had here: the courses, their
 * resources and the resources' paths seeded in stubs/server/data/course.json; play counts; the
 * study records (last position) and play logs of logged-in users, whose session ids LoginArea
 * handed out; and the video files under /videoView/<path>, each a silent WAV clip as long as its
 * resource, which the framework's MediaPlayer can play.
 */
package com.pribetia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CourseArea implements StubServer.Area {

    private static final String SESSION = "longlifesessionid4pad";
    private static final int SAMPLE_RATE = 8000;

    private static volatile CourseArea last;

    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> studies = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger playIds = new AtomicInteger();

    /** The area of the running server, for a test that reads what it received. */
    public static CourseArea last() {
        return last;
    }

    /** Plays counted for a resource of a course. */
    public int count(String courseCode, String resCode) {
        return counts.getOrDefault(courseCode + "/" + resCode, 0);
    }

    /** The play logs received from logged-in users, oldest first: the form fields plus "userId". */
    public List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    /** The last positions received from logged-in users: the form fields plus "userId". */
    public List<Map<String, String>> studies() {
        return new ArrayList<>(studies);
    }

    @Override
    public void register(StubServer server) {
        courses.clear();
        resources.clear();
        counts.clear();
        logs.clear();
        studies.clear();
        for (JsonElement element : StubServer.seed("course").getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            courses.put(course.get("courseCode").getAsString(), course);
            for (JsonElement res : course.getAsJsonArray("resources")) {
                JsonObject resource = res.getAsJsonObject();
                resources.put(resource.get("resCode").getAsString(), resource);
                for (String key : new String[]{"highPath", "lowPath"}) {
                    String path = resource.get(key).getAsString();
                    if (!path.isEmpty()) {
                        byte[] clip = wav(resource.get("durationMS").getAsLong());
                        server.route(path.startsWith("/videoView") ? path : "/videoView/" + path,
                                request -> new StubServer.Reply(200, "audio/wav", clip));
                    }
                }
            }
        }
        last = this;
        server.route("/longlife/public/course/info", r -> {
            JsonObject course = courses.get(r.param("courseCode"));
            if (course == null) {
                return env(0, "课程不存在", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("courseCode", course.get("courseCode").getAsString());
            data.put("courseType", course.get("courseType").getAsInt());
            data.put("courseName", course.get("courseName").getAsString());
            return env(1, "成功", data);
        });
        server.route("/longlife/public/course/res/list", r -> {
            JsonObject course = courses.get(r.param("courseCode"));
            if (course == null) {
                return env(0, "课程不存在", null);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement res : course.getAsJsonArray("resources")) {
                JsonObject resource = res.getAsJsonObject();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("resCode", resource.get("resCode").getAsString());
                item.put("resName", resource.get("resName").getAsString());
                item.put("resTypeL1", resource.get("resTypeL1").getAsInt());
                list.add(item);
            }
            return env(1, "成功", list);
        });
        server.route("/longlife/public/res/info", r -> {
            JsonObject resource = resources.get(r.param("resCode"));
            if (resource == null) {
                return env(0, "资源不存在", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("resCode", resource.get("resCode").getAsString());
            data.put("resName", resource.get("resName").getAsString());
            data.put("durationMS", resource.get("durationMS").getAsLong());
            data.put("highPath", resource.get("highPath").getAsString());
            data.put("lowPath", resource.get("lowPath").getAsString());
            return env(1, "成功", data);
        });
        server.route("/longlife/public/course/res/countPlus", r -> {
            if (!belongs(r)) {
                return env(0, "资源不存在", null);
            }
            return env(1, "成功", counts.merge(r.param("courseCode") + "/" + r.param("resCode"), 1, Integer::sum));
        });
        server.route("/longlife/public/course/res/study", r -> {
            String user = user(r);
            if (user == null) {
                return env(0, "用户未登录", null);
            }
            if (!belongs(r)) {
                return env(0, "资源不存在", null);
            }
            studies.add(record(r, user));
            return env(1, "成功", null);
        });
        server.route("/longlife/public/course/res/study/log/save", r -> {
            String user = user(r);
            if (user == null) {
                return env(0, "用户未登录", null);
            }
            if (!belongs(r)) {
                return env(0, "资源不存在", null);
            }
            Map<String, String> log = record(r, user);
            // a record the server started keeps its id; any other id starts a new record
            String id = log.get("playOnlyId");
            if (id == null || !id.startsWith("play-") || !issued(id)) {
                id = "play-" + playIds.incrementAndGet();
            }
            log.put("serverPlayOnlyId", id);
            logs.add(log);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("playOnlyId", id);
            return env(1, "成功", data);
        });
    }

    private boolean issued(String id) {
        synchronized (logs) {
            for (Map<String, String> log : logs) {
                if (id.equals(log.get("serverPlayOnlyId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean belongs(StubServer.Request r) {
        JsonObject course = courses.get(r.param("courseCode"));
        if (course == null) {
            return false;
        }
        for (JsonElement res : course.getAsJsonArray("resources")) {
            if (res.getAsJsonObject().get("resCode").getAsString().equals(r.param("resCode"))) {
                return true;
            }
        }
        return false;
    }

    private static String user(StubServer.Request r) {
        LoginArea login = LoginArea.last();
        return login == null ? null : login.userOfSession(r.param(SESSION));
    }

    private static Map<String, String> record(StubServer.Request r, String user) {
        Map<String, String> record = new LinkedHashMap<>(r.form);
        record.remove(SESSION);
        record.put("userId", user);
        return record;
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    /** A silent mono 8-bit PCM WAV clip of the given length. */
    static byte[] wav(long durationMs) {
        int samples = (int) (durationMs * SAMPLE_RATE / 1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, SAMPLE_RATE, 4);
        le(out, SAMPLE_RATE, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(0x80);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
