/*
 * Shows the link as a plain TextView labelled by the text attribute. createView sets up no click
 * handling or target.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.w3c.dom.Node;

/**
 * A link to another view, showing its text.
 */
public class ViewLinkWidget extends ViewElement {
    public ViewLinkWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return label(new TextView(context), dimens);
    }
}
