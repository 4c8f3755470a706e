/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.event.EventListener (CyberLink isn't
 * served): hears each evented variable of a GENA NOTIFY that reaches the control point.
 */
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
