/*
 * Stand-in for Cling's org.fourthline.cling.registry.RegistryListener (Cling isn't served): hears
 * devices entering and leaving the registry.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public interface RegistryListener {
    void remoteDeviceAdded(Registry registry, Device device);

    void remoteDeviceRemoved(Registry registry, Device device);
}
