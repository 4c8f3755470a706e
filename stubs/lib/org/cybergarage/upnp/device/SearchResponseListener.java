/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.device.SearchResponseListener (CyberLink
 * isn't served): hears each SSDP answer to the control point's search.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
