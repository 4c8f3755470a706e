/*
 * Stand-in for Cling's org.fourthline.cling.registry.Registry (Cling isn't served): the devices
 * found so far, one per UDN, and the listeners told of changes.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public void addDevice(Device device) {
        if (devices.putIfAbsent(device.getUdn(), device) == null) {
            // Listeners are called here, on the caller's thread, before addDevice returns, whereas
            // Cling hands each notice to its registry listener executor.
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceAdded(this, device);
            }
        }
    }

    public boolean removeDevice(Device device) {
        Device removed = devices.remove(device.getUdn());
        if (removed == null) {
            return false;
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, removed);
        }
        return true;
    }
}
