/*
 * Creates a WebView and starts loading the url attribute when present. Without one, the view stays
 * blank.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.w3c.dom.Node;

/**
 * A web page, loaded from its url attribute.
 */
public class WebViewWidget extends ViewElement {
    public WebViewWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        WebView web = new WebView(context);
        if (attribute("url") != null) {
            // The url is passed as written, with no scheme added or checked.
            web.loadUrl(attribute("url"));
        }
        return web;
    }
}
