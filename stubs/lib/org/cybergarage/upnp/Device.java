/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.Device (CyberLink isn't served): a UPnP
 * device read from its description document (and its services' SCPDs) at the LOCATION an SSDP
 * answer names.
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.JaxpParser;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds a UPnP device built by load. load fetches the description at an SSDP location, then each
 * listed service's SCPD, and resolves the service URLs against URLBase, or against the location
 * when URLBase is empty. An IOException, a non-200 description reply or a missing device element
 * makes load return null.
 */
public class Device {
    private final String location;
    private final String deviceType;
    private final String friendlyName;
    private final String udn;
    private final List<Service> services = new ArrayList<>();

    private Device(String location, Node device) {
        this.location = location;
        deviceType = device.getNodeValue("deviceType");
        friendlyName = device.getNodeValue("friendlyName");
        udn = device.getNodeValue("UDN");
    }

    /** Fetches and reads the description at location; null when it can't be had. */
    static Device load(String location) {
        try {
            Node root = parse(HTTPWire.request("GET", location, Collections.emptyMap(), null));
            Node node = root == null ? null : root.getNode("device");
            if (node == null) {
                return null;
            }
            String base = root.getNodeValue("URLBase").isEmpty() ? location : root.getNodeValue("URLBase");
            Device device = new Device(location, node);
            Node list = node.getNode("serviceList");
            for (int i = 0; list != null && i < list.getNNodes(); i++) {
                Node s = list.getNode(i);
                Node scpd = parse(HTTPWire.request("GET", resolve(base, s.getNodeValue("SCPDURL")),
                        Collections.emptyMap(), null));
                device.services.add(new Service(device, s.getNodeValue("serviceType"),
                        resolve(base, s.getNodeValue("controlURL")),
                        resolve(base, s.getNodeValue("eventSubURL")), scpd));
            }
            return device;
        } catch (IOException e) {
            return null;
        }
    }

    private static Node parse(HTTPWire reply) {
        return reply.status == 200 ? new JaxpParser().parse(reply.body) : null;
    }

    private static String resolve(String base, String path) throws IOException {
        return new URL(new URL(base), path).toString();
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    /** The UDN without its "uuid:" prefix. */
    public String getUUID() {
        return udn.startsWith("uuid:") ? udn.substring(5) : udn;
    }

    public List<Service> getServiceList() {
        return services;
    }

    /** The service of this type (matched ignoring case), or null. */
    public Service getService(String serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equalsIgnoreCase(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
