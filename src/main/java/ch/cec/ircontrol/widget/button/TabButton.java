/*
 * Gives a toggle button a flat two-state background: dark grey while checked, lighter grey
 * otherwise.
 */
package ch.cec.ircontrol.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ToggleButton;

/**
 * A tab of a MenuActivity's menu bar: darker while checked.
 */
public class TabButton extends ToggleButton {

	public TabButton(Context context) {
		super(context);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(Color.rgb(30, 30, 30)));
		// The empty state set matches every state. StateListDrawable uses the first matching
		// entry, so this fallback must be added after the checked one.
		background.addState(new int[0], new ColorDrawable(Color.rgb(70, 70, 70)));
		setBackground(background);
	}
}
