/*
 * ToggleButton whose isOn() just returns isChecked(); FormBuilder.addToggle creates it.
 */
package ch.cec.ircontrol.form;

import android.content.Context;
import android.widget.ToggleButton;

public class ToggleField extends ToggleButton {

    public ToggleField(Context context) {
        super(context);
    }

    public boolean isOn() {
        return isChecked();
    }
}
