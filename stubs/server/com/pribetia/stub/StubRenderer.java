/*
 * Stand-in for a TV: a plain UPnP MediaRenderer:1 on 127.0.0.1, which can't be had here. Its own
 * small HTTP server serves the device description and the SCPDs, answers the AVTransport:1 and
 * RenderingControl:1 SOAP actions over its playback state (URI, transport state, position, volume,
 * mute) and sends GENA events (LastChange) to subscribers. It answers SSDP M-SEARCH on a loopback
 * UDP port (searchHost(), which the system property "dlna.search.host" names), never multicast.
 * It plays nothing: the track length is given at start, and the position follows the clock while
 * PLAYING.
 */
package com.pribetia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubRenderer {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";
    /** Action, in-arguments, out-arguments. */
    private static final String[][] AVT_ACTIONS = {
            {"SetAVTransportURI", "InstanceID,CurrentURI,CurrentURIMetaData", ""},
            {"Play", "InstanceID,Speed", ""}, {"Pause", "InstanceID", ""}, {"Stop", "InstanceID", ""},
            {"Seek", "InstanceID,Unit,Target", ""},
            {"GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackURI,RelTime,AbsTime"},
            {"GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed"}};
    private static final String[][] RCS_ACTIONS = {
            {"GetVolume", "InstanceID,Channel", "CurrentVolume"},
            {"SetVolume", "InstanceID,Channel,DesiredVolume", ""},
            {"GetVolumeDBRange", "InstanceID,Channel", "MinValue,MaxValue"},
            {"GetMute", "InstanceID,Channel", "CurrentMute"},
            {"SetMute", "InstanceID,Channel,DesiredMute", ""}};

    private final String name;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final int duration;
    private final HttpServer http;
    private final DatagramSocket ssdp;
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    /** Subscription id to callback URL, per service type. */
    private final Map<String, Map<String, String>> subscribers = new ConcurrentHashMap<>();
    /**
     * One counter serves every subscription of both services, so SEQ keeps rising across all of
     * them; UPnP eventing keeps a separate key for each subscription, starting at 0 with its
     * initial event, so here only the very first event sent carries 0.
     */
    private final AtomicLong seq = new AtomicLong();

    private String uri = "";
    private String state = "NO_MEDIA_PRESENT";
    private long positionMs;
    private long playingSince;
    private int volume = 20;
    private boolean mute;

    private StubRenderer(String name, int durationSeconds) throws IOException {
        this.name = name;
        this.duration = durationSeconds;
        subscribers.put(AVT, new ConcurrentHashMap<>());
        subscribers.put(RCS, new ConcurrentHashMap<>());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread responder = new Thread(this::answerSearches, "stub-renderer-ssdp");
        responder.setDaemon(true);
        responder.start();
    }

    /** Starts a renderer with this friendly name and track length (seconds). */
    public static StubRenderer start(String name, int durationSeconds) throws IOException {
        return new StubRenderer(name, durationSeconds);
    }

    /** host:port of its SSDP responder, the value for "dlna.search.host". */
    public String searchHost() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public String udn() {
        return udn;
    }

    public synchronized String state() {
        return state;
    }

    public synchronized String uri() {
        return uri;
    }

    public synchronized int volume() {
        return volume;
    }

    /** Current position in seconds. */
    public synchronized int position() {
        long at = positionMs + ("PLAYING".equals(state) ? System.currentTimeMillis() - playingSince : 0);
        return (int) Math.min(at / 1000, duration);
    }

    public void stop() {
        http.stop(0);
        ssdp.close();
        events.shutdownNow();
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String st = header(text, "ST");
                if (!text.startsWith("M-SEARCH") || !header(text, "MAN").contains("ssdp:discover")
                        || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(DEVICE_TYPE)
                        || st.equals(udn) || st.equals(AVT) || st.equals(RCS))) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                        + "\r\nSERVER: StubRenderer UPnP/1.0\r\nST: " + st + "\r\nUSN: " + udn + "::" + st
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String header(String text, String name) {
        for (String line : text.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String type = path.startsWith("/AVTransport/") ? AVT : path.startsWith("/RenderingControl/") ? RCS : null;
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (path.equals("/description.xml")) {
            reply(exchange, 200, description(), null);
        } else if (type != null && path.endsWith("/scpd.xml")) {
            reply(exchange, 200, scpd(type == AVT ? AVT_ACTIONS : RCS_ACTIONS), null);
        } else if (type != null && path.endsWith("/control") && method.equals("POST")) {
            control(exchange, type, body);
        } else if (type != null && path.endsWith("/event") && method.equals("SUBSCRIBE")) {
            subscribe(exchange, type);
        } else if (type != null && path.endsWith("/event") && method.equals("UNSUBSCRIBE")) {
            String sid = exchange.getRequestHeaders().getFirst("SID");
            reply(exchange, sid != null && subscribers.get(type).remove(sid) != null ? 200 : 412, null, null);
        } else {
            reply(exchange, 404, null, null);
        }
    }

    private void subscribe(HttpExchange exchange, String type) throws IOException {
        String sid = exchange.getRequestHeaders().getFirst("SID");
        String callback = exchange.getRequestHeaders().getFirst("CALLBACK");
        Map<String, String> subs = subscribers.get(type);
        if (sid != null) {
            // A renewal gets the same fixed TIMEOUT back and nothing here ever expires, so a
            // subscription lasts until UNSUBSCRIBE or stop(); under UPnP the subscriber may ask
            // for a duration, and a subscription that is not renewed in time is dropped.
            reply(exchange, subs.containsKey(sid) ? 200 : 412, null, sid);
        } else if (callback == null || !callback.startsWith("<") || !callback.endsWith(">")) {
            reply(exchange, 412, null, null);
        } else {
            sid = "uuid:" + UUID.randomUUID();
            subs.put(sid, callback.substring(1, callback.length() - 1));
            reply(exchange, 200, null, sid);
            String initial = lastChange(type);
            String target = subs.get(sid);
            String firstSid = sid;
            events.execute(() -> notify(target, firstSid, initial));
        }
    }

    private void control(HttpExchange exchange, String type, byte[] body) throws IOException {
        Map<String, String> in = new LinkedHashMap<>();
        String action;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element call = firstElement(firstElement(envelope));
            action = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, fault(402, "Invalid Args"), null);
            return;
        }
        Map<String, String> out = new LinkedHashMap<>();
        int error;
        synchronized (this) {
            error = type == AVT ? transport(action, in, out) : rendering(action, in, out);
        }
        if (error != 0) {
            reply(exchange, 500, fault(error, "Action failed"), null);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
        xml.append("<u:").append(action).append("Response xmlns:u=\"").append(type).append("\">");
        for (Map.Entry<String, String> e : out.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        reply(exchange, 200, xml.append("</u:").append(action).append("Response></s:Body></s:Envelope>").toString(), null);
    }

    /** Runs an AVTransport action on the state; 0 or a UPnP error code. */
    private int transport(String action, Map<String, String> in, Map<String, String> out) {
        // InstanceID, and Channel in rendering, are never checked, so every request acts on the
        // one instance; the UPnP AVTransport and RenderingControl services answer an unknown
        // InstanceID with an error.
        switch (action) {
            case "SetAVTransportURI":
                if (in.getOrDefault("CurrentURI", "").isEmpty()) {
                    return 714;
                }
                uri = in.get("CurrentURI");
                positionMs = 0;
                changeState("STOPPED");
                return 0;
            // Speed is ignored and the position always advances at normal rate, whereas an
            // AVTransport service answers a speed it does not support with an error.
            case "Play":
                if (uri.isEmpty()) {
                    return 701;
                }
                if (!"PLAYING".equals(state)) {
                    playingSince = System.currentTimeMillis();
                    changeState("PLAYING");
                }
                return 0;
            case "Pause":
                if (!"PLAYING".equals(state)) {
                    return 701;
                }
                positionMs = position() * 1000L;
                changeState("PAUSED_PLAYBACK");
                return 0;
            case "Stop":
                if (uri.isEmpty()) {
                    return 701;
                }
                positionMs = 0;
                changeState("STOPPED");
                return 0;
            case "Seek":
                String unit = in.getOrDefault("Unit", "");
                int target = seconds(in.getOrDefault("Target", ""));
                if (!unit.equals("ABS_TIME") && !unit.equals("REL_TIME")) {
                    return 710;
                }
                if (uri.isEmpty() || target < 0 || target > duration) {
                    return 711;
                }
                positionMs = target * 1000L;
                playingSince = System.currentTimeMillis();
                return 0;
            case "GetPositionInfo":
                out.put("Track", uri.isEmpty() ? "0" : "1");
                out.put("TrackDuration", time(uri.isEmpty() ? 0 : duration));
                out.put("TrackURI", uri);
                out.put("RelTime", time(position()));
                out.put("AbsTime", time(position()));
                return 0;
            case "GetTransportInfo":
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                return 0;
            default:
                return 401;
        }
    }

    /** Runs a RenderingControl action on the state; 0 or a UPnP error code. */
    private int rendering(String action, Map<String, String> in, Map<String, String> out) {
        switch (action) {
            case "GetVolume":
                out.put("CurrentVolume", Integer.toString(volume));
                return 0;
            case "SetVolume":
                try {
                    int desired = Integer.parseInt(in.getOrDefault("DesiredVolume", "").trim());
                    if (desired < 0 || desired > 100) {
                        return 402;
                    }
                    volume = desired;
                } catch (NumberFormatException e) {
                    return 402;
                }
                changed(RCS);
                return 0;
            case "GetVolumeDBRange":
                out.put("MinValue", "-15360");
                out.put("MaxValue", "0");
                return 0;
            case "GetMute":
                out.put("CurrentMute", mute ? "1" : "0");
                return 0;
            case "SetMute":
                // UPnP booleans also accept "yes" and "no"; this parse takes "yes" as unmuted, and
                // any value it doesn't recognise, even a malformed one, unmutes instead of drawing
                // an Invalid Args error as the service would.
                mute = "1".equals(in.get("DesiredMute")) || "true".equalsIgnoreCase(in.get("DesiredMute"));
                changed(RCS);
                return 0;
            default:
                return 401;
        }
    }

    private void changeState(String next) {
        state = next;
        changed(AVT);
    }

    /** Sends the service's LastChange to every subscriber. */
    private void changed(String type) {
        String event = lastChange(type);
        for (Map.Entry<String, String> sub : subscribers.get(type).entrySet()) {
            events.execute(() -> notify(sub.getValue(), sub.getKey(), event));
        }
    }

    private synchronized String lastChange(String type) {
        String inner = type == AVT
                ? "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
                + state + "\"/><AVTransportURI val=\"" + escape(uri) + "\"/></InstanceID></Event>"
                : "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
                + volume + "\"/><Mute channel=\"Master\" val=\"" + (mute ? 1 : 0) + "\"/></InstanceID></Event>";
        return "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + escape(inner) + "</LastChange></e:property></e:propertyset>";
    }

    /** One GENA NOTIFY to a subscriber's callback (loopback only). */
    private void notify(String callback, String sid, String body) {
        try {
            URL url = new URL(callback);
            InetAddress address = InetAddress.getByName(url.getHost());
            if (!address.isLoopbackAddress()) {
                return;
            }
            byte[] content = body.getBytes(StandardCharsets.UTF_8);
            try (Socket socket = new Socket(address, url.getPort())) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(("NOTIFY " + url.getFile() + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + url.getPort()
                        + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: "
                        + sid + "\r\nSEQ: " + seq.getAndIncrement() + "\r\nContent-Length: " + content.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(content);
                out.flush();
                socket.getInputStream().read();
            }
        } catch (IOException e) {
            // A subscriber that went away misses the event, as with a real TV.
        }
    }

    private String description() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE
                + "</deviceType><friendlyName>" + escape(name) + "</friendlyName><manufacturer>Stub</manufacturer>"
                + "<modelName>StubRenderer</modelName><UDN>" + udn + "</UDN><serviceList>");
        for (String[] s : new String[][]{{AVT, "AVTransport"}, {RCS, "RenderingControl"}}) {
            xml.append("<service><serviceType>").append(s[0]).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(s[1]).append("</serviceId><SCPDURL>/").append(s[1]).append("/scpd.xml</SCPDURL><controlURL>/")
                    .append(s[1]).append("/control</controlURL><eventSubURL>/").append(s[1]).append("/event</eventSubURL></service>");
        }
        return xml.append("</serviceList></device></root>").toString();
    }

    private static String scpd(String[][] actions) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        for (String[] action : actions) {
            xml.append("<action><name>").append(action[0]).append("</name><argumentList>");
            for (int d = 1; d <= 2; d++) {
                for (String arg : action[d].isEmpty() ? new String[0] : action[d].split(",")) {
                    xml.append("<argument><name>").append(arg).append("</name><direction>").append(d == 1 ? "in" : "out")
                            .append("</direction></argument>");
                }
            }
            xml.append("</argumentList></action>");
        }
        return xml.append("</actionList></scpd>").toString();
    }

    private static String fault(int code, String text) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError "
                + "xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
                + text + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String xml, String sid) throws IOException {
        byte[] bytes = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
        if (xml != null) {
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
        }
        if (sid != null) {
            exchange.getResponseHeaders().add("SID", sid);
            exchange.getResponseHeaders().add("TIMEOUT", "Second-1800");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getLocalName());
    }

    /** "H:MM:SS" (hours may be more digits) to seconds; -1 when malformed. */
    static int seconds(String time) {
        String[] parts = time.trim().split(":");
        try {
            return parts.length == 3 ? Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + (int) Double.parseDouble(parts[2]) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String time(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
