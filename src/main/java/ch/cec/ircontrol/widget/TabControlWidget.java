package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;

import org.w3c.dom.Node;

/**
 * A row of tabs, its text attribute holding their labels comma separated.
 */
public class TabControlWidget extends ViewElement {
    public TabControlWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return pad(context, Math.max(1, items().length), items());
    }
}
