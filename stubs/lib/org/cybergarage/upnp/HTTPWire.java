/*
 * Part of the stand-in for CyberLink UPnP (CyberLink isn't served): a plain HTTP/1.1 client over a
 * socket, since UPnP uses methods (SUBSCRIBE, UNSUBSCRIBE) that HttpURLConnection refuses. It
 * talks to loopback addresses only.
 */
package org.cybergarage.upnp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class HTTPWire {
    final int status;
    final Map<String, String> headers = new LinkedHashMap<>();
    final String body;

    private HTTPWire(int status, String body) {
        this.status = status;
        this.body = body;
    }

    String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    static HTTPWire request(String method, String url, Map<String, String> headers, String body) throws IOException {
        URL u = new URL(url);
        InetAddress address = InetAddress.getByName(u.getHost());
        // Hosts that are not loopback addresses fail here with an IOException, whereas CyberLink's
        // own HTTP requests connect to whatever host the URL names.
        if (!address.isLoopbackAddress()) {
            throw new IOException("only loopback addresses are reached here: " + url);
        }
        int port = u.getPort() < 0 ? 80 : u.getPort();
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder();
        head.append(method).append(' ').append(u.getFile().isEmpty() ? "/" : u.getFile()).append(" HTTP/1.1\r\n");
        head.append("HOST: ").append(u.getHost()).append(':').append(port).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(content.length).append("\r\nConnection: close\r\n\r\n");
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), 5000);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();
            return read(socket.getInputStream());
        }
    }

    private static HTTPWire read(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            all.write(buffer, 0, n);
        }
        String text = new String(all.toByteArray(), StandardCharsets.UTF_8);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            throw new IOException("no HTTP answer");
        }
        String[] lines = text.substring(0, end).split("\r\n");
        String[] status = lines[0].split(" ");
        HTTPWire reply = new HTTPWire(Integer.parseInt(status[1]), text.substring(end + 4));
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                reply.headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        lines[i].substring(colon + 1).trim());
            }
        }
        return reply;
    }
}
