/*
 * Stand-in for the live classroom server's quiz routes (com.pribetia.live), over LiveArea's rooms and
 * the question sets seeded in stubs/server/data/livequiz.json: the set a quiz start names
 * (questionset/get), the submit (V2/questionset/submit) graded against that set, the answer card page
 * ({base}/client4phone/doHomework.html: its submitHomework posts the card to homework/submit and
 * calls the app's submitSuccess back; #/previewResult shows what was handed in) and the rush answer's
 * auth (V2/group/message). Like the teacher's client, it listens in the room's IM group as the
 * teacher: the first BZT:MESSAGE_CLASS_ANSWER_RUSH_ANSWER of a round (its uuid) wins and is announced
 * to the group as BZT:MESSAGE_CLASS_PUBLISH_RUSH_ANSWER_RESULT; later ones are only kept.
 * POST /stub/live/quiz/rush (roomId, uuid, userCode, userName) lets a run act as another student
 * rushing to answer.
 */
package com.pribetia.stub;

import static com.pribetia.stub.LiveArea.ok;
import static com.pribetia.stub.LiveArea.fail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LiveQuizArea implements StubServer.Area {

    public static final int NO_QUESTION_SET = 700500001;
    public static final int NO_ANSWER = 700500002;
    static final String RUSH = "BZT:MESSAGE_CLASS_ANSWER_RUSH_ANSWER";
    static final String RUSH_RESULT = "BZT:MESSAGE_CLASS_PUBLISH_RUSH_ANSWER_RESULT";

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>答题卡</title></head><body>"
            + "<h3 id=\"t\"></h3><textarea id=\"a\" rows=\"6\" style=\"width:100%\"></textarea><script>"
            + "var q={};(location.hash.split('?')[1]||'').split('&').forEach(function(p){var kv=p.split('=');"
            + "q[kv[0]]=decodeURIComponent(kv[1]||'');});"
            + "function form(extra){return Object.keys(q).map(function(k){return k+'='+encodeURIComponent(q[k]);})"
            + ".join('&')+extra;}"
            + "var preview=location.hash.indexOf('#/previewResult')==0,a=document.getElementById('a');"
            + "document.getElementById('t').textContent=(preview?'答题结果 ':'答题卡 ')+q.testCode;"
            + "if(preview){a.readOnly=true;var r=new XMLHttpRequest();r.open('GET','homework/result?'+form(''));"
            + "r.onload=function(){a.value=r.responseText;};r.send();}"
            + "function submitHomework(flag){var x=new XMLHttpRequest();x.open('POST','homework/submit');"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){window.android.submitSuccess();};"
            + "x.send(form('&flag='+(flag||'0')+'&answer='+encodeURIComponent(a.value)));}"
            + "</script></body></html>";

    /** The last LiveQuizArea made, for runs that look at what the server kept. */
    public static volatile LiveQuizArea shared;

    private final JsonObject seed = StubServer.seed("livequiz");
    private final Map<String, JsonObject> sets = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    /** Per "questionsetCode/userCode": the graded answers of the last submit (questionCode, answer, flagRight). */
    public final Map<String, List<Map<String, Object>>> graded = new ConcurrentHashMap<>();
    /** Per rush round (uuid): who rushed, in order, and the winner. */
    public final Map<String, List<String>> rushes = new ConcurrentHashMap<>();
    public final Map<String, String> winners = new ConcurrentHashMap<>();
    /** Per "testCode/userCode": the answer card handed in. */
    public final Map<String, Map<String, String>> homework = new ConcurrentHashMap<>();
    private StubServer server;
    private Teacher teacher;

    public LiveQuizArea() {
        shared = this;
        for (JsonElement s : seed.getAsJsonArray("questionSets")) {
            sets.put(s.getAsJsonObject().get("questionsetCode").getAsString(), s.getAsJsonObject());
        }
    }

    @Override
    public synchronized void register(StubServer server) {
        this.server = server;
        if (teacher != null) {
            teacher.close();
            teacher = null;
        }
        graded.clear();
        rushes.clear();
        winners.clear();
        homework.clear();
        server.route("/bzt/live/api/questionset/get/questionset", request -> {
            JsonObject set = sets.get(request.param("questionsetCode"));
            return set == null ? fail(NO_QUESTION_SET, "问卷不存在") : ok(questionSet(set));
        });
        server.route("/bzt/live/api/message/V2/questionset/submit", this::submit);
        server.route("/bzt/live/api/message/V2/group/message", request -> {
            String group = group(request.param("roomId"));
            if (group == null) {
                return fail(LiveArea.NO_ROOM, "直播间不存在");
            }
            teacher(group);
            return ok(auth(group, null));
        });
        server.route("/stub/live/quiz/rush", request -> {
            String group = group(request.param("roomId"));
            JsonObject content = new JsonObject();
            for (String name : new String[]{"userCode", "userName", "avatar", "uuid"}) {
                content.addProperty(name, request.param(name));
            }
            return group == null ? fail(LiveArea.NO_ROOM, "直播间不存在") : ok(rush(teacher(group), group, content));
        });
        server.route("/client4phone/doHomework.html", request ->
                new StubServer.Reply(200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8)));
        server.route("/client4phone/homework/submit", request -> {
            homework.put(request.param("testCode") + "/" + request.param("userCode"), new LinkedHashMap<>(request.form));
            return ok(null);
        });
        server.route("/client4phone/homework/result", request -> {
            Map<String, String> card = homework.get(request.param("testCode") + "/" + request.param("userCode"));
            return StubServer.Reply.text(card == null ? "未提交" : card.get("answer"));
        });
    }

    /** The set as the app reads it: options and right answer as the JSON texts of its detail. */
    private static Map<String, Object> questionSet(JsonObject set) {
        List<Map<String, Object>> questions = new ArrayList<>();
        for (JsonElement q : set.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            JsonArray options = new JsonArray();
            JsonArray texts = question.getAsJsonArray("options");
            for (int i = 0; i < texts.size(); i++) {
                JsonObject option = new JsonObject();
                option.addProperty("index", i);
                option.add("content", texts.get(i));
                options.add(option);
            }
            JsonObject answer = new JsonObject();
            answer.add("answer", question.get("answer"));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("questionCode", question.get("questionCode").getAsString());
            detail.put("optionText", options.toString());
            detail.put("answerText", answer.toString());
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("questionCode", question.get("questionCode").getAsString());
            vo.put("questionType", question.get("questionType").getAsString());
            vo.put("questionDetailVos", List.of(detail));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("questionsetCode", set.get("questionsetCode").getAsString());
            entry.put("questionCode", question.get("questionCode").getAsString());
            entry.put("questionType", question.get("questionType").getAsString());
            entry.put("dispOrder", questions.size() + 1);
            entry.put("questionVo", vo);
            questions.add(entry);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : new String[]{"questionsetCode", "answerTime", "flagShowAnswer", "description"}) {
            data.put(name, set.get(name));
        }
        data.put("questionsetQuestionVos", questions);
        return data;
    }

    /** Grades each answer against the set (the same options, in any order, are right) and keeps the flags. */
    private Object submit(StubServer.Request request) {
        String group = group(request.param("roomId"));
        JsonObject set = sets.get(request.param("questionsetCode"));
        if (group == null || set == null) {
            return fail(group == null ? LiveArea.NO_ROOM : NO_QUESTION_SET, group == null ? "直播间不存在" : "问卷不存在");
        }
        String list = request.param("answerList");
        JsonElement answers = list == null || list.isEmpty() ? null : JsonParser.parseString(list).getAsJsonObject().get("answerList");
        if (answers == null || !answers.isJsonArray() || answers.getAsJsonArray().size() == 0) {
            return fail(NO_ANSWER, "答案为空");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement a : answers.getAsJsonArray()) {
            String code = a.getAsJsonObject().get("questionCode").getAsString();
            String answer = a.getAsJsonObject().get("answer").getAsString();
            JsonArray right = null;
            for (JsonElement q : set.getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("questionCode").getAsString().equals(code)) {
                    right = q.getAsJsonObject().getAsJsonArray("answer");
                }
            }
            JsonArray chosen = JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("answer");
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("questionCode", code);
            entry.put("answer", answer);
            entry.put("flagRight", right != null && sorted(right).equals(sorted(chosen)) ? 1 : 0);
            entry.put("userCode", request.param("userCode"));
            entry.put("userName", request.param("userName"));
            result.add(entry);
        }
        graded.put(request.param("questionsetCode") + "/" + request.param("userCode"), result);
        Map<String, Object> answerVo = new LinkedHashMap<>();
        answerVo.put("answerList", result);
        return ok(auth(group, new Gson().toJson(Map.of("answerVo", answerVo))));
    }

    private static List<Integer> sorted(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsInt());
        }
        Collections.sort(list);
        return list;
    }

    /** Keeps a rush answer; the first of its round wins and is announced to the group. */
    private String rush(Teacher teacher, String group, JsonObject content) throws Exception {
        synchronized (winners) {
            return keep(teacher, group, content);
        }
    }

    private String keep(Teacher teacher, String group, JsonObject content) throws Exception {
        String uuid = content.get("uuid").getAsString();
        String userCode = content.get("userCode").getAsString();
        rushes.computeIfAbsent(uuid, k -> Collections.synchronizedList(new ArrayList<>())).add(userCode);
        if (winners.putIfAbsent(uuid, userCode) == null) {
            JsonObject result = new JsonObject();
            for (String name : new String[]{"userName", "userCode", "avatar", "uuid"}) {
                result.add(name, content.get(name));
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("messageTag", RUSH_RESULT);
            message.put("messageContent", result.toString());
            message.put("messageSequence", sequence.incrementAndGet());
            message.put("messageId", "q-" + sequence.get());
            teacher.send(group, new Gson().toJson(message));
        }
        return winners.get(uuid);
    }

    /** The answer of a V2 message route: send to the room's own group, with the next sequence. */
    private Map<String, Object> auth(String group, String data) {
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("messageType", "group");
        auth.put("sendTo", List.of(group));
        auth.put("data", data);
        auth.put("sequential", String.valueOf(sequence.incrementAndGet()));
        return auth;
    }

    private static String group(String roomId) {
        JsonObject room = roomId == null ? null : LiveArea.shared.room(Long.parseLong(roomId));
        return room == null ? null : room.get("groupId").getAsString();
    }

    /** The teacher's IM connection, logged in and in the group. */
    private synchronized Teacher teacher(String group) throws Exception {
        if (teacher == null) {
            teacher = new Teacher(seed.get("teacher").getAsString());
        }
        teacher.join(group);
        return teacher;
    }

    /** The teacher on the IM service: hears the rush answers sent to the groups it is in. */
    private final class Teacher implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final Map<Integer, CompletableFuture<JsonObject>> pending = new ConcurrentHashMap<>();
        private final AtomicInteger ids = new AtomicInteger();
        private final Map<String, Boolean> groups = new ConcurrentHashMap<>();

        Teacher(String user) throws Exception {
            String[] host = System.getProperty(ImService.HOST_PROPERTY).split(":");
            socket = new Socket(host[0], Integer.parseInt(host[1]));
            out = socket.getOutputStream();
            Thread thread = new Thread(this, "quiz-teacher");
            thread.setDaemon(true);
            thread.start();
            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/bzt/im/api/user/sig?userId=" + user).openConnection();
            String token;
            try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                token = JsonParser.parseReader(r).getAsJsonObject().get("data").getAsString();
            }
            if (!call(Map.of("op", "login", "user", user, "token", token)).get("ok").getAsBoolean()) {
                throw new IllegalStateException("teacher can't log in to the IM service");
            }
        }

        void join(String group) throws Exception {
            if (groups.putIfAbsent(group, true) == null) {
                call(Map.of("op", "join", "group", group)); // already_member is as good
            }
        }

        /** Sends without waiting: the reply comes back on the reading thread, which may be the caller. */
        void send(String group, String body) throws Exception {
            write(Map.of("id", ids.incrementAndGet(), "op", "send", "to", group, "group", true, "kind", "custom", "body", body));
        }

        private JsonObject call(Map<String, Object> request) throws Exception {
            int id = ids.incrementAndGet();
            CompletableFuture<JsonObject> reply = new CompletableFuture<>();
            pending.put(id, reply);
            Map<String, Object> withId = new LinkedHashMap<>(request);
            withId.put("id", id);
            write(withId);
            return reply.get(5, TimeUnit.SECONDS);
        }

        private void write(Map<String, Object> request) throws Exception {
            synchronized (out) {
                out.write((new Gson().toJson(request) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    JsonObject object = JsonParser.parseString(line).getAsJsonObject();
                    if (object.has("id")) {
                        CompletableFuture<JsonObject> reply = pending.remove(object.get("id").getAsInt());
                        if (reply != null) {
                            reply.complete(object);
                        }
                    } else {
                        hear(object);
                    }
                }
            } catch (Exception ignored) {
                // the service went away
            }
        }

        /** A message to a group: a rush answer is kept; anything else, or what can't be read, is let pass. */
        private void hear(JsonObject push) {
            try {
                JsonObject body = JsonParser.parseString(push.get("body").getAsString()).getAsJsonObject();
                if (RUSH.equals(body.get("messageTag").getAsString())) {
                    rush(this, push.get("to").getAsString(),
                            JsonParser.parseString(body.get("messageContent").getAsString()).getAsJsonObject());
                }
            } catch (Exception ignored) {
                // not a room message
            }
        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
