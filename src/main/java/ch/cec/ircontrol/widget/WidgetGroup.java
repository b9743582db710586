/*
 * Collects, in registration order, the DOM nodes of one group together with the WidgetType it was
 * created with.
 */
package ch.cec.ircontrol.widget;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

import ch.cec.ircontrol.setup.ControlFactory;
import ch.cec.ircontrol.setup.WidgetType;

/**
 * The XML nodes parsed for one page element (or one composite's items).
 */
public class WidgetGroup {
    private final WidgetType type;
    private final List<Node> nodes = new ArrayList<>();

    public WidgetGroup(ControlFactory listener) {
        this(WidgetType.WIDGET);
    }

    public WidgetGroup(WidgetType type) {
        this.type = type;
    }

    public void register(Node node) {
        nodes.add(node);
    }

    public List<Node> getNodes() {
        // Returns the live list, so callers see later registrations and may change it.
        return nodes;
    }

    public WidgetType getType() {
        return type;
    }
}
