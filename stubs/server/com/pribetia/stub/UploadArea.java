/*
 * Stand-in for the upload server (data depot) and the records published with uploaded files, which
 * can't be had here. The depot keeps every file it receives in memory under an object id:
 * checkFileExist answers from the files it holds (by "CRC32-length"), chunkedDiskUpload assembles
 * the chunks of one uploadTag at their Content-Range offsets and stores the file once its CRC32 and
 * length match the code sent with it; /mvc/upload stores a file in one piece. The note, circle post
 * and album routes keep what they receive, and refuse photos the depot doesn't hold. Chunk and
 * one-shot uploads need the user's session (_sessionid4pad_).
 */
package com.pribetia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

public final class UploadArea implements StubServer.Area {

    /** A file the depot holds. */
    public static final class Stored {
        public final String objectId;
        public final String name;
        public final String ext;
        public final byte[] bytes;

        Stored(String objectId, String name, String ext, byte[] bytes) {
            this.objectId = objectId;
            this.name = name;
            this.ext = ext;
            this.bytes = bytes;
        }
    }

    private static UploadArea current;

    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, Stored> byCode = new ConcurrentHashMap<>();
    private final Map<String, byte[]> assembling = new ConcurrentHashMap<>();
    private final Map<String, BitSetRange> received = new ConcurrentHashMap<>();
    private final List<Map<String, String>> notes = new ArrayList<>();
    private final List<Map<String, String>> posts = new ArrayList<>();
    private final List<Map<String, String>> album = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Gson gson = new Gson();

    /** The area of the running server. */
    public static UploadArea current() {
        return current;
    }

    public Stored file(String objectId) {
        return files.get(objectId);
    }

    public synchronized List<Map<String, String>> notes() {
        return new ArrayList<>(notes);
    }

    public synchronized List<Map<String, String>> posts() {
        return new ArrayList<>(posts);
    }

    public synchronized List<Map<String, String>> album() {
        return new ArrayList<>(album);
    }

    @Override
    public void register(StubServer server) {
        UploadArea area = new UploadArea();
        current = area;
        server.route("/dataDepot/checkFileExist.shtml", area::checkFileExist);
        server.route("/dataDepot/chunkedDiskUpload.shtml", area::chunk);
        server.route("/mvc/upload", area::mvcUpload);
        server.route("/longlife/course/note/save", request -> area.keep(request, area.notes,
                "picturePaths", "courseCode", "resCode", "noteContent", "picturePaths", "noteDurationMS", "longlifesessionid4pad"));
        server.route("/longlife/circle/dynamic/insertCircleDynamic", request -> area.keep(request, area.posts,
                "picturePaths", "circleCode", "content", "picturePaths", "longlifesessionid4pad"));
        server.route("/longlife/person/upload", area::albumUpload);
    }

    private Object checkFileExist(StubServer.Request request) {
        Stored held = byCode.get(String.valueOf(request.param("uniqueCode")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", held == null);
        if (held != null) {
            answer.put("objectId", held.objectId);
        }
        return answer;
    }

    private Object chunk(StubServer.Request request) {
        Map<String, Part> parts = Part.parse(request);
        Part file = parts.get("chunkFile");
        String code = parts.containsKey("crcCode") ? parts.get("crcCode").text() : "";
        String ext = parts.containsKey("ext") ? parts.get("ext").text() : "";
        String tag = request.param("uploadTag");
        if (empty(request.param("_sessionid4pad_"))) {
            return escaped(false, false, "登录已失效，请重新登录", null);
        }
        if (file == null || empty(tag) || !code.matches("\\d+-\\d+")) {
            return escaped(false, false, "上传参数错误", null);
        }
        long crc = Long.parseLong(code.substring(0, code.indexOf('-')));
        int total = Integer.parseInt(code.substring(code.indexOf('-') + 1));
        long start = 0;
        String range = request.header("Content-Range");
        if (range != null) {
            String[] span = range.replace("bytes ", "").split("[-/]");
            start = Long.parseLong(span[0]);
            if (Long.parseLong(span[1]) - start + 1 != file.bytes.length || Integer.parseInt(span[2]) != total) {
                return escaped(false, false, "分块范围错误", null);
            }
        }
        if (start + file.bytes.length > total) {
            return escaped(false, false, "分块超出文件长度", null);
        }
        byte[] whole = assembling.computeIfAbsent(tag, t -> new byte[total]);
        BitSetRange got = received.computeIfAbsent(tag, t -> new BitSetRange());
        System.arraycopy(file.bytes, 0, whole, (int) start, file.bytes.length);
        if (got.add(start, file.bytes.length) < total) {
            return escaped(true, false, "分块已接收", null);
        }
        assembling.remove(tag);
        received.remove(tag);
        CRC32 check = new CRC32();
        check.update(whole);
        if (check.getValue() != crc) {
            return escaped(false, false, "文件校验失败", null);
        }
        Stored stored = store(file.filename, ext, whole);
        byCode.put(code, stored);
        return escaped(true, true, "上传成功", stored.objectId);
    }

    private Object mvcUpload(StubServer.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        Part file = Part.parse(request).get("chunkFile");
        answer.put("data", data);
        if (empty(request.param("_sessionid4pad_")) || file == null) {
            answer.put("success", false);
            answer.put("bizMsg", file == null ? "没有文件" : "登录已失效，请重新登录");
            return answer;
        }
        String name = file.filename == null ? "file" : file.filename;
        Stored stored = store(name, name.contains(".") ? name.substring(name.lastIndexOf('.')) : "", file.bytes);
        answer.put("success", true);
        data.put("url", "/mvc/files/" + stored.objectId + stored.ext);
        return answer;
    }

    /** Keeps a form as a record when every object id in its photo field is held. */
    private Object keep(StubServer.Request request, List<Map<String, String>> records, String photos, String... fields) {
        String ids = request.param(photos);
        if (!empty(ids)) {
            for (String id : ids.split(",")) {
                if (!files.containsKey(id)) {
                    return envelope(0, "图片不存在：" + id);
                }
            }
        }
        Map<String, String> record = new LinkedHashMap<>();
        for (String field : fields) {
            record.put(field, request.param(field));
        }
        synchronized (this) {
            records.add(record);
        }
        return envelope(1, "保存成功");
    }

    private Object albumUpload(StubServer.Request request) {
        JsonArray pictures = JsonParser.parseString(request.param("pictureNameAndUrlJson")).getAsJsonArray();
        List<Map<String, String>> added = new ArrayList<>();
        for (JsonElement element : pictures) {
            String objectId = element.getAsJsonObject().get("pictureUrl").getAsString();
            if (!files.containsKey(objectId)) {
                return envelope(0, "图片不存在：" + objectId);
            }
            Map<String, String> picture = new LinkedHashMap<>();
            picture.put("pictureName", element.getAsJsonObject().get("pictureName").getAsString());
            picture.put("pictureUrl", objectId);
            added.add(picture);
        }
        synchronized (this) {
            album.addAll(added);
        }
        return envelope(1, "上传成功");
    }

    private Stored store(String name, String ext, byte[] bytes) {
        Stored stored = new Stored("obj" + ids.incrementAndGet(), name, ext, bytes);
        files.put(stored.objectId, stored);
        return stored;
    }

    private static Map<String, Object> envelope(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** The depot's chunk reply: JSON, escaped as JavaScript's escape() does, as plain text. */
    private StubServer.Reply escaped(boolean flag, boolean state, String msg, String objectId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("upoadFlag", flag);
        answer.put("state", state);
        answer.put("msg", msg);
        if (objectId != null) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("id", objectId);
            answer.put("data", Arrays.asList(file));
        }
        String json = gson.toJson(answer);
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (Character.isLetterOrDigit(c) && c < 128 || "@*_+-./".indexOf(c) >= 0) {
                out.append(c);
            } else if (c < 256) {
                out.append(String.format("%%%02X", (int) c));
            } else {
                out.append(String.format("%%u%04X", (int) c));
            }
        }
        return StubServer.Reply.text(out.toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Counts the distinct bytes received for one upload. */
    private static final class BitSetRange {
        private final java.util.BitSet bits = new java.util.BitSet();

        synchronized int add(long start, int length) {
            bits.set((int) start, (int) start + length);
            return bits.cardinality();
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(StubServer.Request request) {
            Map<String, Part> parts = new LinkedHashMap<>();
            String type = String.valueOf(request.header("Content-Type"));
            int at = type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = request.body;
            int from = indexOf(body, boundary, 0);
            while (from >= 0) {
                int headStart = from + boundary.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, boundary, headStart);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                Part part = new Part();
                part.bytes = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name");
                part.filename = attribute(head, "filename");
                parts.put(name, part);
                from = next;
            }
            return parts;
        }

        private static String attribute(String head, String key) {
            int at = head.indexOf(" " + key + "=\"");
            if (at < 0) {
                at = head.indexOf(";" + key + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int start = at + key.length() + 3;
            return head.substring(start, head.indexOf('"', start));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
