/*
 * Stand-in for CyberLink UPnP's org.cybergarage.xml.Node (CyberLink isn't served): an XML element
 * with its local name, text, attributes and child elements.
 */
package org.cybergarage.xml;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final String name;
    private String value = "";
    private final List<Attribute> attributes = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void addAttribute(String name, String value) {
        attributes.add(new Attribute(name, value));
    }

    public Attribute getAttribute(String name) {
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    public int getNNodes() {
        return nodes.size();
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    /** The first child element with this name, or null. */
    public Node getNode(String name) {
        for (Node node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** The text of the first child element with this name, or "". */
    public String getNodeValue(String name) {
        Node node = getNode(name);
        return node == null ? "" : node.getValue();
    }
}
