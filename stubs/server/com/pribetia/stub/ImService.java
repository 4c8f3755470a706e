/*
 * Stand-in for the IM clouds (Tencent IM, Netease NIM), which can't be had here: one IM service on
 * 127.0.0.1 that the stand-in SDKs of stubs/lib reach through their ImConnection. start() sets the
 * system property "bzt.im.host" to its address. Users log in with a token ImArea issued; groups
 * (created by their first join) have members; a message sent to a user or a group reaches every
 * other connection logged in as that user or as a member, never the sending connection. Refusals
 * carry a reason (bad_token, not_logged_in, already_member, not_member) that each SDK turns into
 * its vendor's code.
 */
package com.pribetia.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

public final class ImService {

    public static final String HOST_PROPERTY = "bzt.im.host";

    private static ImService current;

    private final ServerSocket server;
    private final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
    private final Set<Connection> connections = new CopyOnWriteArraySet<>();
    private final AtomicLong messageIds = new AtomicLong();

    private ImService() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "im-service");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a fresh service (stopping the last one) and points the stand-in SDKs at it. */
    public static synchronized ImService start() throws IOException {
        if (current != null) {
            current.stop();
        }
        current = new ImService();
        System.setProperty(HOST_PROPERTY, "127.0.0.1:" + current.server.getLocalPort());
        return current;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    /** A new token for the user; every token issued stays good. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(token);
        return token;
    }

    /** The members of a group, empty when nobody joined it. */
    public Set<String> members(String group) {
        return groups.getOrDefault(group, ConcurrentHashMap.newKeySet());
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Connection connection = new Connection(server.accept());
                connections.add(connection);
                Thread thread = new Thread(connection, "im-service-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private JsonObject handle(Connection from, JsonObject request) {
        String op = request.get("op").getAsString();
        if ("login".equals(op)) {
            String user = text(request, "user");
            String token = text(request, "token");
            if (user == null || token == null || !tokens.getOrDefault(user, ConcurrentHashMap.newKeySet()).contains(token)) {
                return refuse("bad_token");
            }
            from.user = user;
            return ok();
        }
        String user = from.user;
        if (user == null) {
            return refuse("not_logged_in");
        }
        switch (op) {
            case "logout":
                from.user = null;
                return ok();
            case "join":
                return groups.computeIfAbsent(text(request, "group"), k -> ConcurrentHashMap.newKeySet()).add(user)
                        ? ok() : refuse("already_member");
            case "quit":
                return members(text(request, "group")).remove(user) ? ok() : refuse("not_member");
            case "send":
                return send(from, request);
            default:
                return refuse("unknown_op");
        }
    }

    private JsonObject send(Connection from, JsonObject request) {
        String to = text(request, "to");
        boolean group = request.get("group").getAsBoolean();
        if (group && !members(to).contains(from.user)) {
            return refuse("not_member");
        }
        String msgId = String.valueOf(messageIds.incrementAndGet());
        JsonObject push = new JsonObject();
        push.addProperty("msgId", msgId);
        push.addProperty("from", from.user);
        push.addProperty("to", to);
        push.addProperty("group", group);
        push.addProperty("kind", text(request, "kind"));
        push.addProperty("body", text(request, "body"));
        for (Connection connection : connections) {
            String user = connection.user;
            if (connection != from && user != null && (group ? members(to).contains(user) : user.equals(to))) {
                connection.write(push);
            }
        }
        JsonObject reply = ok();
        reply.addProperty("msgId", msgId);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", true);
        return reply;
    }

    private static JsonObject refuse(String reason) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", false);
        reply.addProperty("reason", reason);
        return reply;
    }

    /** One client's connection: the user it logged in as, and its requests in order. */
    private final class Connection implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile String user;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                    JsonObject reply;
                    try {
                        reply = handle(this, request);
                    } catch (RuntimeException e) {
                        reply = refuse("bad_request");
                    }
                    reply.add("id", request.get("id"));
                    write(reply);
                }
            } catch (IOException ignored) {
                // the client went away
            }
            connections.remove(this);
        }

        void write(JsonObject object) {
            try {
                synchronized (out) {
                    out.write((object + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException ignored) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
