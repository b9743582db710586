package ch.cec.ircontrol.device;

import org.w3c.dom.Node;

import ch.cec.ircontrol.util.XmlUtil;

/**
 * A device declared by a Device element of a page file.
 */
public class Device {
    private final String name;
    private final String type;

    public Device(Node node) {
        name = XmlUtil.getAttribute(node, "name");
        type = XmlUtil.getAttribute(node, "type");
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
