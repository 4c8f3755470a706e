package com.allenex.dlna.upnp;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

/**
 * The app's one UPnP stack: device search and the control point the media classes send through.
 */
public class UpnpServiceBiz {
    private static UpnpServiceBiz instance;
    private final UpnpService upnpService = new UpnpServiceImpl();

    private UpnpServiceBiz() {
    }

    public static synchronized UpnpServiceBiz newInstance() {
        if (instance == null) {
            instance = new UpnpServiceBiz();
        }
        return instance;
    }

    public ControlPoint getControlPoint() {
        return upnpService.getControlPoint();
    }

    /**
     * The listener hears the devices already known, then those a new search finds.
     */
    public void addListener(RegistryListener listener) {
        Registry registry = upnpService.getRegistry();
        registry.addListener(listener);
        for (Device device : registry.getDevices()) {
            listener.remoteDeviceAdded(registry, device);
        }
        upnpService.getControlPoint().search();
    }

    public void removeListener(RegistryListener listener) {
        upnpService.getRegistry().removeListener(listener);
    }
}
