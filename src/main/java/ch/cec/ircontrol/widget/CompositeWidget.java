/*
 * A widget holding an ordered list of child elements. It builds one RelativeLayout with each child
 * attached inside it, writes its inner XML as the children's XML in order, and clones deeply.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of widgets laid out relative to the composite's own position.
 */
public class CompositeWidget extends ViewElement {
    private List<ViewElement> elements = new ArrayList<>();

    public CompositeWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    public void add(ViewElement element) {
        // Adding an element that is already present does nothing, and a new element is reparented
        // to this composite.
        if (!elements.contains(element)) {
            element.parent = this;
            elements.add(element);
        }
    }

    public void remove(ViewElement element) {
        elements.remove(element);
    }

    public ViewElement[] getElements() {
        return elements.toArray(new ViewElement[0]);
    }

    public int getDesignWidth() {
        return number("width", 0);
    }

    public int getDesignHeight() {
        return number("height", 0);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        RelativeLayout layout = new RelativeLayout(context);
        for (ViewElement element : elements) {
            // Each child attaches itself inside this layout, so the children are positioned
            // relative to the composite.
            element.attach(dimens, null, layout);
        }
        return layout;
    }

    @Override
    protected String innerXml(String indent) {
        StringBuilder xml = new StringBuilder();
        for (ViewElement element : elements) {
            xml.append(element.toXml(indent));
        }
        return xml.toString();
    }

    @Override
    public CompositeWidget clone() {
        CompositeWidget copy = (CompositeWidget) super.clone();
        // The shallow clone would share the list with the original, so a fresh list gets a clone
        // of each child, and add reparents each clone to the copy.
        copy.elements = new ArrayList<>();
        for (ViewElement element : elements) {
            copy.add(element.clone());
        }
        return copy;
    }
}
