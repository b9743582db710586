/*
 * Creates a read-only TextView through label, so text and textSize are applied exactly as for
 * buttons and input fields.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.w3c.dom.Node;

/**
 * A text label.
 */
public class TextWidget extends ViewElement {
    public TextWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return label(new TextView(context), dimens);
    }
}
