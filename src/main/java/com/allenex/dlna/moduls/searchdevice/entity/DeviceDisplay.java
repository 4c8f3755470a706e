/*
 * Wraps a Cling UPnP device so it can sit in a device list. Equality and hash code come from the
 * wrapped device, so two wrappers of one device count as the same entry. toString gives the short
 * row label, and getDetailsMsg gives the longer text for a details dialog.
 */
package com.allenex.dlna.moduls.searchdevice.entity;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

public class DeviceDisplay {
    private Device device;

    public DeviceDisplay(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DeviceDisplay that = (DeviceDisplay) o;
        // Compares by the wrapped device, so a new wrapper of a rediscovered device matches the
        // entry already in a list.
        return device.equals(that.device);

    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        String name =
                device.getDetails() != null && device.getDetails().getFriendlyName() != null
                        ? device.getDetails().getFriendlyName()
                        : device.getDisplayString();
        // A trailing " *" marks a device whose details are not fully loaded yet, so "Living Room"
        // shows as "Living Room *" until hydration completes.
        return device.isFullyHydrated() ? name : name + " *";
    }

    public String getDetailsMsg() {
        StringBuilder sb = new StringBuilder();
        // The description and the service type lines appear only once the device is fully
        // hydrated; before that a please-wait message is returned instead.
        if (device.isFullyHydrated()) {
            sb.append(device.getDisplayString()).append("\n\n");
            for (Service service : device.getServices()) {
                sb.append(service.getServiceType()).append("\n");
            }
        } else {
            sb.append("正在查找设备详情,请稍后.");
        }
        return sb.toString();
    }

}
