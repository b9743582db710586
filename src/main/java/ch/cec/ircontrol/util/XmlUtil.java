package ch.cec.ircontrol.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads page XML: attributes, text and whole documents.
 */
public class XmlUtil {

    /**
     * @return the attribute's value, or null when the node has no such attribute.
     */
    public static String getAttribute(Node node, String name) {
        Node a = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return a == null ? null : a.getNodeValue();
    }

    public static String getText(Node node) {
        return node.getTextContent().trim();
    }

    /**
     * @param type what the caller reads the value as (String: any value will do)
     */
    public static boolean hasAttribute(Node node, String name, Class<?> type) {
        return getAttribute(node, name) != null;
    }

    public static Document parse(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    public static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
