/*
 * Stand-in for CyberLink UPnP's org.cybergarage.xml.parser.JaxpParser (CyberLink isn't served):
 * parses XML with the JDK's DOM parser into CyberLink Nodes named by local name.
 */
package org.cybergarage.xml.parser;

import org.cybergarage.xml.Node;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class JaxpParser {

    /** The document's root element, or null when the input is not well-formed XML. */
    public Node parse(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return convert(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            // Any parse failure gives null in this stub, unlike CyberLink's parser, whose parse
            // methods throw ParserException.
            return null;
        }
    }

    public Node parse(String xml) {
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Node convert(Element element) {
        String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        Node node = new Node(name);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            org.w3c.dom.Node attribute = attributes.item(i);
            String attrName = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getNodeName();
            node.addAttribute(attrName, attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            org.w3c.dom.Node child = children.item(i);
            if (child instanceof Element) {
                node.addNode(convert((Element) child));
            } else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        node.setValue(text.toString().trim());
        return node;
    }
}
