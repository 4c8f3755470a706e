/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.ControlPoint (CyberLink isn't served): finds
 * devices with an SSDP M-SEARCH and reads their descriptions, subscribes to services' events (GENA)
 * and hands each NOTIFY to its EventListeners. Never multicast here: search() sends its M-SEARCH
 * to the address that the system property "dlna.search.host" (host:port) names, loopback only,
 * and does nothing when it is unset. Event callbacks are served on 127.0.0.1.
 */
package org.cybergarage.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.JaxpParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SSDP announcements (ssdp:alive, ssdp:byebye) are never received here, so devices appear only
 * through search() and leave only through removeExpiredDevices() or stop(), unlike CyberLink,
 * whose control point also listens for them.
 */
public class ControlPoint {
    /** host:port of the SSDP responder that search() asks. */
    public static final String SEARCH_HOST = "dlna.search.host";
    private static final int MX = 1;

    private final CopyOnWriteArrayList<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SearchResponseListener> searchResponseListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();
    /** This control point's subscriptions: service to SID. */
    private final Map<Service, String> sids = new ConcurrentHashMap<>();
    private HttpServer eventServer;

    /** (Re)starts: devices are found anew and the event callback server listens. */
    public synchronized boolean start() {
        stop();
        return listen() != null;
    }

    public synchronized boolean stop() {
        unsubscribe();
        devices.clear();
        expiries.clear();
        if (eventServer != null) {
            eventServer.stop(0);
            eventServer = null;
        }
        return true;
    }

    /** The event callback URL, starting its server on first use; null when it can't listen. */
    private synchronized String listen() {
        try {
            if (eventServer == null) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/evt", this::notifyReceived);
                server.start();
                eventServer = server;
            }
            return "http://127.0.0.1:" + eventServer.getAddress().getPort() + "/evt";
        } catch (IOException e) {
            return null;
        }
    }

    public boolean search() {
        return search("upnp:rootdevice");
    }

    /** Asks the responder named by dlna.search.host and waits MX seconds for answers. */
    public boolean search(String target) {
        // Unlike CyberLink, whose search returns at once and takes the answers on a background
        // thread, this call blocks the caller while the answers arrive; search listeners and
        // deviceAdded run on the caller's thread, each description being loaded before the next
        // answer is read.
        String host = System.getProperty(SEARCH_HOST);
        int colon = host == null ? -1 : host.lastIndexOf(':');
        if (colon < 0) {
            return false;
        }
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            InetAddress address = InetAddress.getByName(host.substring(0, colon));
            if (!address.isLoopbackAddress()) {
                return false;
            }
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX
                    + "\r\nST: " + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, address, Integer.parseInt(host.substring(colon + 1))));
            long end = System.currentTimeMillis() + MX * 1000L;
            byte[] buffer = new byte[4096];
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                SSDPPacket packet = new SSDPPacket(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                for (SearchResponseListener listener : searchResponseListeners) {
                    listener.deviceSearchResponseReceived(packet);
                }
                addDevice(packet);
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private void addDevice(SSDPPacket packet) {
        Device device = packet.getLocation().isEmpty() ? null : Device.load(packet.getLocation());
        if (device == null) {
            return;
        }
        expiries.put(device.getUDN(), System.currentTimeMillis() + packet.getLeaseTime() * 1000L);
        if (devices.putIfAbsent(device.getUDN(), device) == null) {
            for (DeviceChangeListener listener : deviceChangeListeners) {
                listener.deviceAdded(device);
            }
        }
    }

    /** Drops devices whose SSDP lease ran out. */
    public void removeExpiredDevices() {
        // Runs only when called, unlike CyberLink, whose control point starts a thread that drops
        // expired devices on its own.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : expiries.entrySet()) {
            Device device = entry.getValue() < now ? devices.remove(entry.getKey()) : null;
            if (device != null) {
                expiries.remove(entry.getKey());
                for (DeviceChangeListener listener : deviceChangeListeners) {
                    listener.deviceRemoved(device);
                }
            }
        }
    }

    /** Subscribes to the service's events, or renews the subscription it holds. */
    public boolean subscribe(Service service) {
        if (service == null) {
            return false;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        if (sids.containsKey(service)) {
            headers.put("SID", sids.get(service));
        } else {
            String callback = listen();
            if (callback == null) {
                return false;
            }
            headers.put("CALLBACK", "<" + callback + ">");
            headers.put("NT", "upnp:event");
        }
        // Nothing here renews the subscription before these 1800 seconds pass, unlike CyberLink,
        // whose control point can renew subscriptions in the background; a caller must call
        // subscribe again with the same service, which then sends its SID.
        headers.put("TIMEOUT", "Second-1800");
        try {
            HTTPWire reply = HTTPWire.request("SUBSCRIBE", service.getEventSubURL(), headers, null);
            if (reply.status != 200 || reply.header("SID") == null) {
                sids.remove(service);
                return false;
            }
            sids.put(service, reply.header("SID"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean unsubscribe(Service service) {
        String sid = service == null ? null : sids.remove(service);
        if (sid == null) {
            return false;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("SID", sid);
        try {
            return HTTPWire.request("UNSUBSCRIBE", service.getEventSubURL(), headers, null).status == 200;
        } catch (IOException e) {
            return false;
        }
    }

    public void unsubscribe() {
        for (Service service : sids.keySet()) {
            unsubscribe(service);
        }
    }

    private void notifyReceived(HttpExchange exchange) throws IOException {
        String sid = exchange.getRequestHeaders().getFirst("SID");
        String seq = exchange.getRequestHeaders().getFirst("SEQ");
        Node propertySet;
        try (InputStream in = exchange.getRequestBody()) {
            propertySet = "NOTIFY".equals(exchange.getRequestMethod()) ? new JaxpParser().parse(in) : null;
        }
        exchange.sendResponseHeaders(propertySet == null ? 400 : 200, -1);
        exchange.close();
        for (int i = 0; propertySet != null && i < propertySet.getNNodes(); i++) {
            Node property = propertySet.getNode(i);
            for (int j = 0; j < property.getNNodes(); j++) {
                for (EventListener listener : eventListeners) {
                    listener.eventNotifyReceived(sid, seq == null ? 0 : Long.parseLong(seq),
                            property.getNode(j).getName(), property.getNode(j).getValue());
                }
            }
        }
    }

    public void addEventListener(EventListener listener) {
        eventListeners.addIfAbsent(listener);
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.addIfAbsent(listener);
    }

    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.remove(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.addIfAbsent(listener);
    }

    public void removeSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.remove(listener);
    }
}
