/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.Device (Cling isn't served): a found device
 * with its details and services, read through the CyberLink stand-in. Equal by UDN.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

import java.util.List;

public class Device {
    private final org.cybergarage.upnp.Device device;
    private final DeviceDetails details;
    private final Service[] services;

    public Device(org.cybergarage.upnp.Device device) {
        this.device = device;
        details = new DeviceDetails(device.getFriendlyName());
        List<org.cybergarage.upnp.Service> list = device.getServiceList();
        services = new Service[list.size()];
        for (int i = 0; i < services.length; i++) {
            services[i] = new Service(this, list.get(i));
        }
    }

    public String getUdn() {
        return device.getUDN();
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public String getDisplayString() {
        return device.getFriendlyName() + " " + device.getDeviceType();
    }

    /** Descriptions and service descriptions are read in full when the device is found. */
    public boolean isFullyHydrated() {
        return true;
    }

    public Service[] getServices() {
        return services;
    }

    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && ((Device) o).getUdn().equals(getUdn());
    }

    @Override
    public int hashCode() {
        return getUdn().hashCode();
    }
}
