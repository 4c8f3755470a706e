/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.ssdp.SSDPPacket (CyberLink isn't served): one
 * SSDP datagram as received, with its header fields.
 */
package org.cybergarage.upnp.ssdp;

import java.util.Locale;

public class SSDPPacket {
    private final String text;

    public SSDPPacket(String text) {
        this.text = text;
    }

    /** A header's value (name matched ignoring case), or "". */
    public String getHeader(String name) {
        for (String line : text.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    public String getLocation() {
        return getHeader("LOCATION");
    }

    /** Seconds the answer stays valid, from CACHE-CONTROL max-age (1800 when absent). */
    public int getLeaseTime() {
        String cache = getHeader("CACHE-CONTROL").toLowerCase(Locale.ROOT);
        int at = cache.indexOf("max-age=");
        try {
            return at < 0 ? 1800 : Integer.parseInt(cache.substring(at + 8).split("[,; ]")[0]);
        } catch (NumberFormatException e) {
            return 1800;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
