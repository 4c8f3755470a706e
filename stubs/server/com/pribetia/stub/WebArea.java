/*
 * Stand-in for the portal's H5 app and the face-to-face course sign-in, which can't be had here.
 * Serves one small page for the tab pages (/wap_longlife/index.html; the tab is the #/route the
 * page reads itself) and POST /longlife/teacher/courseSignIn/save: the session must belong to a
 * logged-in user (LoginArea), the course must exist with that lesson (stubs/server/data/web.json)
 * and a user signs in to a lesson once.
 */
package com.pribetia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WebArea implements StubServer.Area {

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>终身学习</title></head>"
            + "<body><h3 id=\"t\"></h3><script>document.getElementById('t').textContent="
            + "'终身学习 ' + (location.hash || '#/');</script></body></html>";

    private final Map<String, JsonObject> courses = new ConcurrentHashMap<>();
    private final Set<String> signedIn = ConcurrentHashMap.newKeySet();

    @Override
    public void register(StubServer server) {
        courses.clear();
        signedIn.clear();
        for (JsonElement course : StubServer.seed("web").getAsJsonArray("courses")) {
            courses.put(course.getAsJsonObject().get("courseCode").getAsString(), course.getAsJsonObject());
        }
        server.route("/wap_longlife/index.html", r -> new StubServer.Reply(200, "text/html; charset=utf-8",
                PAGE.getBytes(StandardCharsets.UTF_8)));
        server.route("/longlife/teacher/courseSignIn/save", this::signIn);
    }

    private Object signIn(StubServer.Request r) {
        LoginArea login = LoginArea.last();
        String user = login == null ? null : login.userOfSession(r.param("longlifesessionid4pad"));
        if (user == null) {
            return env(0, "登录已失效，请重新登录");
        }
        JsonObject course = courses.get(String.valueOf(r.param("courseCode")));
        if (course == null) {
            return env(0, "课程不存在");
        }
        int num;
        try {
            num = Integer.parseInt(String.valueOf(r.param("signInCourseNum")));
        } catch (NumberFormatException e) {
            return env(0, "签到课次无效");
        }
        if (num < 1 || num > course.get("signInCourseNum").getAsInt()) {
            return env(0, "签到课次无效");
        }
        if (!signedIn.add(user + "|" + r.param("courseCode") + "|" + num)) {
            return env(0, "本课次已签到，请勿重复签到");
        }
        return env(1, "签到成功");
    }

    private static Map<String, Object> env(int code, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }
}
