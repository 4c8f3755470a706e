/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.Service (CyberLink isn't served): one service
 * of a device, with its control and event URLs and the actions its SCPD lists.
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service {
    private final Device device;
    private final String serviceType;
    private final String controlURL;
    private final String eventSubURL;
    /** Action name to its in-argument names, in SCPD order. */
    private final Map<String, List<String>> actions = new LinkedHashMap<>();

    Service(Device device, String serviceType, String controlURL, String eventSubURL, Node scpd) {
        this.device = device;
        this.serviceType = serviceType;
        this.controlURL = controlURL;
        this.eventSubURL = eventSubURL;
        Node list = scpd == null ? null : scpd.getNode("actionList");
        for (int i = 0; list != null && i < list.getNNodes(); i++) {
            Node action = list.getNode(i);
            List<String> in = new ArrayList<>();
            Node args = action.getNode("argumentList");
            for (int j = 0; args != null && j < args.getNNodes(); j++) {
                if ("in".equals(args.getNode(j).getNodeValue("direction"))) {
                    in.add(args.getNode(j).getNodeValue("name"));
                }
            }
            actions.put(action.getNodeValue("name"), in);
        }
    }

    public Device getDevice() {
        return device;
    }

    public String getServiceType() {
        return serviceType;
    }

    String getControlURL() {
        return controlURL;
    }

    String getEventSubURL() {
        return eventSubURL;
    }

    /** A fresh invocation of the named action, or null when the SCPD lacks it. */
    public Action getAction(String name) {
        List<String> in = actions.get(name);
        return in == null ? null : new Action(this, name, in);
    }

    public List<Action> getActionList() {
        List<Action> list = new ArrayList<>();
        for (String name : actions.keySet()) {
            list.add(getAction(name));
        }
        return list;
    }
}
