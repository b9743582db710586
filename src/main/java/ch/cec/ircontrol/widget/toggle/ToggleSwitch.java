package ch.cec.ircontrol.widget.toggle;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ToggleButton;

/**
 * An on/off switch; its look comes from the background the caller sets.
 */
public class ToggleSwitch extends ToggleButton {

	public ToggleSwitch(Context context) {
		super(context);
	}

	public void setLabel(String label, int textSize) {
		setText(label);
		setTextOn(label);
		setTextOff(label);
		if (textSize > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
}
