/*
 * Creates a Button labelled with the text attribute, empty when absent. Its pixel text size is
 * textSize, default 40, scaled by dimens when given.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.w3c.dom.Node;

/**
 * A button showing its text.
 */
public class TextButtonWidget extends ViewElement {
    public TextButtonWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return label(new Button(context), dimens);
    }
}
