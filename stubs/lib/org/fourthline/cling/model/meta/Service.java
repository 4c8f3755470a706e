/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.Service (Cling isn't served): one service
 * of a device; getCyberLinkService() is the stand-in's own link to the CyberLink stand-in that
 * carries its actions and events.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public class Service {
    private final Device device;
    private final org.cybergarage.upnp.Service service;
    private final ServiceType serviceType;

    Service(Device device, org.cybergarage.upnp.Service service) {
        this.device = device;
        this.service = service;
        serviceType = ServiceType.valueOf(service.getServiceType());
    }

    public Device getDevice() {
        return device;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public org.cybergarage.upnp.Service getCyberLinkService() {
        return service;
    }
}
