/*
 * Stand-in for CyberLink UPnP's org.cybergarage.xml.Attribute (CyberLink isn't served): one
 * attribute of a parsed XML element.
 */
package org.cybergarage.xml;

public class Attribute {
    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
