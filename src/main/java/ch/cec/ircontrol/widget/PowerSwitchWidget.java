package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import org.w3c.dom.Node;

/**
 * An on/off switch of a myStrom power switch (PowerSwitchMyStrom elements).
 */
public class PowerSwitchWidget extends ViewElement {
    public PowerSwitchWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return label(new Switch(context), dimens);
    }
}
