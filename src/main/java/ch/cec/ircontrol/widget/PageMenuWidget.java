package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;

import org.w3c.dom.Node;

/**
 * A menu of pages, its text attribute holding them comma separated.
 */
public class PageMenuWidget extends ViewElement {
    public PageMenuWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return list(context, items());
    }
}
