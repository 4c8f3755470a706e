/*
 * Stand-in for the activity part of the portal (albums and exhibitions, live activities, votes and
 * live logs), which can't be had here: the /longlife activity routes over the activities seeded in
 * stubs/server/data/activity.json, with their state kept in memory: play counts grow, votes are
 * counted per voter under each activity's vote rule, play and study logs are kept.
 */
package com.pribetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ActivityArea implements StubServer.Area {

    private static final String SESSION = "longlifesessionid4pad";

    private static volatile ActivityArea last;

    private JsonArray activities;
    /** Votes per "activity/detail/voter". */
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();
    /** Play time per "session/activity/detail", as last reported. */
    public final Map<String, String> playLogs = new ConcurrentHashMap<>();
    /** Study logs per playOnlyId: the fields of the latest save. */
    public final Map<String, Map<String, String>> studyLogs = new ConcurrentHashMap<>();

    /** The area of the server started last (tests read its state). */
    public static ActivityArea last() {
        return last;
    }

    @Override
    public void register(StubServer server) {
        activities = StubServer.seed("activity").getAsJsonArray("activities");
        votes.clear();
        playLogs.clear();
        studyLogs.clear();
        last = this;
        server.route("/longlife/public/activity/list", this::activity);
        server.route("/longlife/activityResRel/list", this::resources);
        server.route("/longlife/activityResRel/addOne", this::addOne);
        server.route("/longlife/activityExhibition/list", this::exhibitions);
        server.route("/longlife/activityLive/list", this::lives);
        server.route("/longlife/activityLive/addOrUpdateLivePlayLog", this::playLog);
        server.route("/longlife/public/activity/live/study/log/save", this::studyLog);
        server.route("/longlife/activitySelection/vote", this::vote);
    }

    /** The number of votes cast on a detail. */
    public int votes(String activityCode, String activityDetailCode) {
        int sum = 0;
        for (Map.Entry<String, Integer> e : votes.entrySet()) {
            if (e.getKey().startsWith(activityCode + "/" + activityDetailCode + "/")) {
                sum += e.getValue();
            }
        }
        return sum;
    }

    private Object activity(StubServer.Request r) {
        JsonObject activity = find(r.param("activityCode"));
        if (activity == null) {
            return env(0, "活动不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activityCode", activity.get("activityCode").getAsString());
        data.put("activityName", activity.get("activityName").getAsString());
        return env(1, "查询成功", data);
    }

    private Object resources(StubServer.Request r) {
        JsonObject detail = detail(r.param("activityCode"), r.param("activityDetailCode"));
        if (detail == null) {
            return env(0, "活动不存在", null);
        }
        return env(1, "查询成功", detail.getAsJsonArray("resources"));
    }

    private synchronized Object addOne(StubServer.Request r) {
        JsonObject detail = detail(r.param("activityCode"), r.param("activityDetailCode"));
        JsonObject res = null;
        if (detail != null) {
            for (JsonElement e : detail.getAsJsonArray("resources")) {
                if (e.getAsJsonObject().get("resCode").getAsString().equals(r.param("resCode"))) {
                    res = e.getAsJsonObject();
                }
            }
        }
        if (res == null) {
            return env(0, "资源不存在", null);
        }
        int resCount = res.has("playCount") ? res.get("playCount").getAsInt() : 0;
        res.addProperty("playCount", resCount + 1);
        detail.addProperty("playCount", detail.get("playCount").getAsInt() + 1);
        return env(1, "操作成功", detail.get("playCount").getAsInt());
    }

    private Object exhibitions(StubServer.Request r) {
        JsonObject detail = detail(r.param("activityCode"), r.param("activityDetailCode"));
        if (detail == null) {
            return env(0, "活动不存在", null);
        }
        List<Object> data = new ArrayList<>();
        if (String.valueOf(detail.get("exhibitionType").getAsInt()).equals(r.param("exhibitionType"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String field : new String[]{"activityDetailCode", "exhibitionTitle", "exhibitionAuthor"}) {
                item.put(field, detail.get(field).getAsString());
            }
            item.put("playCount", detail.get("playCount").getAsInt());
            data.add(item);
        }
        return env(1, "查询成功", data);
    }

    private Object lives(StubServer.Request r) {
        JsonObject activity = find(r.param("activityCode"));
        if (activity == null) {
            return env(0, "活动不存在", null);
        }
        JsonArray all = activity.getAsJsonArray("lives");
        int pageSize = r.param("pageSize") == null ? all.size() : Integer.parseInt(r.param("pageSize"));
        JsonArray page = new JsonArray();
        for (int i = 0; i < all.size() && i < pageSize; i++) {
            JsonObject live = all.get(i).getAsJsonObject().deepCopy();
            live.addProperty("activityCode", activity.get("activityCode").getAsString());
            page.add(live);
        }
        Map<String, Object> answer = env(1, "查询成功", page);
        answer.put("pageNo", 1);
        answer.put("pageSize", pageSize);
        answer.put("totalElements", all.size());
        answer.put("totalPages", pageSize <= 0 ? 0 : (all.size() + pageSize - 1) / pageSize);
        return answer;
    }

    private Object playLog(StubServer.Request r) {
        if (live(r.param("activityCode"), r.param("activityDetailCode")) == null) {
            return env(0, "直播不存在", null);
        }
        playLogs.put(r.param(SESSION) + "/" + r.param("activityCode") + "/" + r.param("activityDetailCode"),
                String.valueOf(r.param("playTime")));
        return env(1, "保存成功", null);
    }

    private Object studyLog(StubServer.Request r) {
        if (live(r.param("activityCode"), r.param("activityDetailCode")) == null) {
            return env(0, "直播不存在", null);
        }
        String id = r.param("playOnlyId");
        if (id == null || id.isEmpty()) {
            return env(0, "缺少playOnlyId", null);
        }
        studyLogs.put(id, new LinkedHashMap<>(r.form));
        return env(1, "保存成功", id);
    }

    private synchronized Object vote(StubServer.Request r) {
        JsonObject activity = find(r.param("activityCode"));
        if (activity == null || detail(r.param("activityCode"), r.param("activityDetailCode")) == null) {
            return env(0, "评选不存在", null);
        }
        String session = r.param(SESSION);
        if (session == null || session.isEmpty()) {
            return env(0, "请先登录", null);
        }
        LoginArea login = LoginArea.last();
        String voter = login != null && login.userOfSession(session) != null ? login.userOfSession(session) : session;
        JsonObject rule = activity.getAsJsonObject("voteRule");
        String key = r.param("activityCode") + "/" + r.param("activityDetailCode") + "/" + voter;
        int cast = votes.getOrDefault(key, 0);
        if (cast >= rule.get("votesPerUser").getAsInt()) {
            return env(0, rule.get("repeatMsg").getAsString(), null);
        }
        votes.put(key, cast + 1);
        return env(1, "投票成功", votes(r.param("activityCode"), r.param("activityDetailCode")));
    }

    private JsonObject find(String activityCode) {
        for (JsonElement e : activities) {
            if (e.getAsJsonObject().get("activityCode").getAsString().equals(activityCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject detail(String activityCode, String detailCode) {
        return child(find(activityCode), "details", detailCode);
    }

    private JsonObject live(String activityCode, String detailCode) {
        return child(find(activityCode), "lives", detailCode);
    }

    private static JsonObject child(JsonObject activity, String list, String detailCode) {
        if (activity == null) {
            return null;
        }
        for (JsonElement e : activity.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("activityDetailCode").getAsString().equals(detailCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
