/*
 * Creates a ProgressBar whose maximum is the element's max attribute, defaulting to 100.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import org.w3c.dom.Node;

/**
 * A horizontal progress bar from 0 to max (default 100).
 */
public class ProgressBarWidget extends ViewElement {
    public ProgressBarWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        // The style argument progressBarStyleHorizontal gives a horizontal bar instead of the
        // default circular indeterminate spinner.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(number("max", 100));
        return bar;
    }
}
