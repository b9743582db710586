package ch.cec.ircontrol.setup.proxy;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.w3c.dom.Node;

import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;

/**
 * A place on a page that shows another page file (attribute page).
 */
public class PageProxy extends ViewElement {
    public PageProxy(ViewElement parent, Node node) {
        super(parent, node);
    }

    public String getPage() {
        return attribute("page");
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return new RelativeLayout(context);
    }
}
