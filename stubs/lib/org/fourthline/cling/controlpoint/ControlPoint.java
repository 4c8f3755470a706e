/*
 * Stand-in for Cling's org.fourthline.cling.controlpoint.ControlPoint (Cling isn't served): runs
 * searches, action callbacks and subscriptions off the caller's thread. Discovery goes through the
 * CyberLink stand-in's control point (loopback SSDP at "dlna.search.host", never multicast) and
 * feeds the registry.
 */
package org.fourthline.cling.controlpoint;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ControlPoint {
    private final Registry registry;
    private final org.cybergarage.upnp.ControlPoint finder = new org.cybergarage.upnp.ControlPoint();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public ControlPoint(Registry registry) {
        this.registry = registry;
        finder.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(org.cybergarage.upnp.Device dev) {
                ControlPoint.this.registry.addDevice(new Device(dev));
            }

            @Override
            public void deviceRemoved(org.cybergarage.upnp.Device dev) {
                ControlPoint.this.registry.removeDevice(new Device(dev));
            }
        });
    }

    public void search() {
        executor.execute(() -> {
            finder.removeExpiredDevices();
            finder.search();
        });
    }

    public Future execute(ActionCallback callback) {
        return executor.submit(callback);
    }

    public void execute(SubscriptionCallback callback) {
        executor.execute(callback);
    }

    public void shutdown() {
        executor.shutdownNow();
        finder.stop();
    }
}
