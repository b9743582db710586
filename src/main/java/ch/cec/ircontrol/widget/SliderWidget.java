/*
 * Creates a SeekBar running from 0 to the max attribute, or 100 when it is absent. A non-integer
 * max makes number throw NumberFormatException.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import org.w3c.dom.Node;

/**
 * A slider from 0 to max (default 100).
 */
public class SliderWidget extends ViewElement {
    public SliderWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        SeekBar slider = new SeekBar(context);
        slider.setMax(number("max", 100));
        return slider;
    }
}
