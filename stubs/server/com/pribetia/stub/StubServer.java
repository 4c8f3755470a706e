/*
 * Stand-in for the app's back ends (the API gateway, portal and live servers), which can't be had
 * here: one small HTTP server on 127.0.0.1 with in-memory state seeded from the data files in
 * stubs/server/data. Each area of the app registers its routes through an Area; tests and the
 * start command run it. start() sets the host setting (system property "bzt.host") so that every
 * request the app makes reaches this server, path and query kept.
 */
package com.pribetia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The host setting the app reads where its HTTP clients are built. */
    public static final String HOST_PROPERTY = "bzt.host";

    /** One area of the back end: its routes over its own state. */
    public interface Area {
        void register(StubServer server);
    }

    /** Answers one request; the result is written as JSON unless it is a Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** The areas the server runs, one line each. */
    private static final Area[] AREAS = {
            new LoginArea(),
            new ImArea(),
            new DownloadArea(),
            new WebArea(),
            new ActivityArea(),
            new RegisterArea(),
            new UploadArea(),
            new LiveArea(),
            new LiveMicArea(),
            new CourseArea(),
            new LiveRoomArea(),
            new LivePlaybackArea(),
            new LiveQuizArea(),
            new LiveChatArea(),
            new LiveClassArea(),
    };

    private static StubServer current;

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Request> log = new ArrayList<>();
    private final Gson gson = new Gson();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a fresh server on a free port with every area registered and points the app at it. */
    public static synchronized StubServer start() throws IOException {
        return start(0);
    }

    public static synchronized StubServer start(int port) throws IOException {
        if (current != null) {
            current.stop();
        }
        StubServer server = new StubServer(port);
        for (Area area : AREAS) {
            area.register(server);
        }
        server.http.start();
        System.setProperty(HOST_PROPERTY, server.base());
        current = server;
        return server;
    }

    public static synchronized StubServer current() {
        return current;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(HOST_PROPERTY);
        if (current == this) {
            current = null;
        }
    }

    /** Registers a handler for an exact path (no query). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Requests received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(log);
    }

    /** The last request received on a path, or null. */
    public synchronized Request last(String path) {
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).path.equals(path)) {
                return log.get(i);
            }
        }
        return null;
    }

    /** Reads a seed file of stubs/server/data as JSON. */
    public static JsonObject seed(String name) {
        try {
            File file = new File("stubs/server/data", name + ".json");
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        synchronized (this) {
            log.add(request);
        }
        Handler handler = routes.get(request.path);
        Reply reply;
        try {
            if (handler == null) {
                reply = new Reply(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                Object result = handler.handle(request);
                reply = result instanceof Reply ? (Reply) result : Reply.json(gson.toJson(result));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A request as received: path, method, query and form fields, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // a path starting with repeated slashes counts as one slash, as web servers merge them
            path = URI.create(exchange.getRequestURI().toString().replaceFirst("^/{2,}", "/")).getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            String type = headers.getOrDefault("content-type", "");
            form = type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        }

        /** A query or form field, query first. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        private static Map<String, String> parse(String raw) throws IOException {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return map;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A raw answer: status, content type, headers and bytes. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
