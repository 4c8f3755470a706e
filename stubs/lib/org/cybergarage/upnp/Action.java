/*
 * Stand-in for CyberLink UPnP's org.cybergarage.upnp.Action (CyberLink isn't served): one action
 * call, posted as a SOAP request to the service's control URL; the answer's out-arguments are read
 * back.
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.JaxpParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Action {
    private final Service service;
    private final String name;
    private final List<String> inArguments;
    private final Map<String, String> values = new LinkedHashMap<>();

    Action(Service service, String name, List<String> inArguments) {
        this.service = service;
        this.name = name;
        this.inArguments = inArguments;
    }

    public String getName() {
        return name;
    }

    /**
     * Any name is stored here, unlike CyberLink, which ignores a name the action does not declare;
     * postControlAction sends only the names among the in-arguments, and the others stay readable
     * through getArgumentValue.
     */
    public void setArgumentValue(String name, String value) {
        values.put(name, value);
    }

    public void setArgumentValue(String name, int value) {
        setArgumentValue(name, Integer.toString(value));
    }

    public String getArgumentValue(String name) {
        return values.get(name);
    }

    /** The argument as a number, 0 when absent or not a number. */
    public int getArgumentIntegerValue(String name) {
        try {
            return Integer.parseInt(values.get(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Posts the action; true when the device answered 200, its out-arguments then readable. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        body.append("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        for (String arg : inArguments) {
            String value = values.get(arg);
            body.append('<').append(arg).append('>').append(escape(value == null ? "" : value))
                    .append("</").append(arg).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
        headers.put("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
        try {
            HTTPWire reply = HTTPWire.request("POST", service.getControlURL(), headers, body.toString());
            if (reply.status != 200) {
                return false;
            }
            Node envelope = new JaxpParser().parse(reply.body);
            Node soapBody = envelope == null ? null : envelope.getNode("Body");
            Node response = soapBody == null ? null : soapBody.getNode(name + "Response");
            if (response == null) {
                return false;
            }
            for (int i = 0; i < response.getNNodes(); i++) {
                values.put(response.getNode(i).getName(), response.getNode(i).getValue());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
