package com.allenex.dlna.moduls.searchdevice.listener;

import android.os.Handler;

import com.allenex.dlna.moduls.searchdevice.entity.DeviceDisplay;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * Hands registry changes to the device list's handler: what 0 adds or refreshes a device, 1
 * removes it; obj is the device's DeviceDisplay.
 */
public class DeviceRegistryListener extends DefaultRegistryListener {
    public static final int DEVICE_ADDED = 0;
    public static final int DEVICE_REMOVED = 1;
    private final Handler handler;

    public DeviceRegistryListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void deviceAdded(Registry registry, Device device) {
        handler.obtainMessage(DEVICE_ADDED, new DeviceDisplay(device)).sendToTarget();
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        handler.obtainMessage(DEVICE_REMOVED, new DeviceDisplay(device)).sendToTarget();
    }
}
