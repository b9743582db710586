package ch.cec.ircontrol.mystrom;

import org.w3c.dom.Node;

import ch.cec.ircontrol.device.Device;
import ch.cec.ircontrol.util.XmlUtil;

/**
 * A myStrom WiFi button; its action URL is called when it is pressed.
 */
public class MyStromButton extends Device {
    private final String actionUrl;

    public MyStromButton(Node node) {
        super(node);
        actionUrl = XmlUtil.getAttribute(node, "actionUrl");
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
