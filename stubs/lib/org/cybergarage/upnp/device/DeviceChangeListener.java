/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.device.DeviceChangeListener (CyberLink isn't
 * served): hears devices the control point finds or drops.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
