/*
 * Creates a single-column grid with a "+" button stacked above a "-" button. No click actions are
 * attached.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;

import org.w3c.dom.Node;

/**
 * Channel up and down buttons.
 */
public class ZapControlWidget extends ViewElement {
    public ZapControlWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return pad(context, 1, "+", "-");
    }
}
