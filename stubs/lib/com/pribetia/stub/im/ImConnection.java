/*
 * Part of the stand-ins for the Tencent IM SDK (com.tencent.imsdk.v2) and Netease NIM
 * (com.netease.nimlib.sdk), which are not served: the one connection each stand-in SDK keeps to the
 * stand-in IM service of stubs/server (ImService). It talks over loopback to the address in the
 * system property "bzt.im.host" (host:port, set by the service when it starts): one JSON object a
 * line, requests carry an id that their reply repeats, pushed messages carry none. Replies and
 * pushes are handed on on the main thread, as the vendors' SDKs do.
 */
package com.pribetia.stub.im;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImConnection {

    public static final String HOST_PROPERTY = "bzt.im.host";

    /** Gets a request's reply: "ok" true, or "reason" (already_member, not_member, bad_token, not_logged_in, closed). */
    public interface Reply {
        void onReply(JsonObject reply);
    }

    /** Gets a message the service pushes: from, to, group, kind (text|custom), body, msgId. */
    public interface Push {
        void onPush(JsonObject message);
    }

    private final Socket socket;
    private final OutputStream out;
    private final Push push;
    private final Map<Integer, Reply> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean closed;

    private ImConnection(Socket socket, Push push) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.push = push;
        Thread reader = new Thread(this::read, "im-connection");
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects to the service the host setting names; throws when it is unset or unreachable. */
    public static ImConnection open(Push push) throws IOException {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || !host.contains(":")) {
            throw new IOException("no IM service: " + HOST_PROPERTY + " is not set");
        }
        int colon = host.lastIndexOf(':');
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), 5000);
        return new ImConnection(socket, push);
    }

    /** Sends a request; its reply reaches the callback (null: ignored) on the main thread. */
    public void call(JsonObject request, Reply reply) {
        int id = ids.incrementAndGet();
        request.addProperty("id", id);
        if (reply != null) {
            pending.put(id, reply);
        }
        try {
            synchronized (out) {
                out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            Reply r = pending.remove(id);
            if (r != null) {
                main.post(() -> r.onReply(failure("closed")));
            }
        }
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject object = JsonParser.parseString(line).getAsJsonObject();
                if (object.has("id")) {
                    Reply r = pending.remove(object.get("id").getAsInt());
                    if (r != null) {
                        main.post(() -> r.onReply(object));
                    }
                } else if (push != null) {
                    main.post(() -> push.onPush(object));
                }
            }
        } catch (IOException ignored) {
            // the socket was closed
        }
        closed = true;
        for (Integer id : pending.keySet()) {
            Reply r = pending.remove(id);
            if (r != null) {
                main.post(() -> r.onReply(failure("closed")));
            }
        }
    }

    private static JsonObject failure(String reason) {
        JsonObject object = new JsonObject();
        object.addProperty("ok", false);
        object.addProperty("reason", reason);
        return object;
    }

    /** Builds a request of the given operation. */
    public static JsonObject request(String op) {
        JsonObject object = new JsonObject();
        object.addProperty("op", op);
        return object;
    }
}
