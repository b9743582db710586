/*
 * Creates a NumberPicker whose bounds are the min and max attributes, defaulting to 0 and 100.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import org.w3c.dom.Node;

/**
 * A value wheel from min to max (default 0..100).
 */
public class WheelWidget extends ViewElement {
    public WheelWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        NumberPicker wheel = new NumberPicker(context);
        // NumberPicker rejects negative bounds, so a negative min or max throws
        // IllegalArgumentException.
        wheel.setMinValue(number("min", 0));
        wheel.setMaxValue(number("max", 100));
        return wheel;
    }
}
