/*
 * Builds a three-column grid of nine buttons with the arrows and OK in a cross. Empty labels still
 * create buttons, so the four corners are blank buttons.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;

import org.w3c.dom.Node;

/**
 * A direction pad: up, left, OK, right, down.
 */
public class NavigatorPadWidget extends ViewElement {
    public NavigatorPadWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return pad(context, 3, "", "\u25B2", "", "\u25C0", "OK", "\u25B6", "", "\u25BC", "");
    }
}
