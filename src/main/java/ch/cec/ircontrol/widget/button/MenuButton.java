/*
 * Styles a Button for setup menus with the setupbutton background and zero padding and minimum
 * height. Its text turns bold dark blue when highlighted and plain text color otherwise.
 */
package ch.cec.ircontrol.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.widget.Dimens;

public class MenuButton extends Button {
	private static final int HIGHLIGHT_COLOR = Color.rgb(0, 70, 150);

	public MenuButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.setupbutton);
		setPadding(0, 0, 0, 0);
		// Both the TextView and View minimums are zeroed so the button can shrink to its text; the
		// default Button style imposes a minimum height.
		setMinHeight(0);
		setMinimumHeight(0);
		setHighlight(false);
	}

	public void setHighlight(boolean highlight) {
		setTextColor(highlight ? HIGHLIGHT_COLOR : Colors.TEXT_COLOR);
		setTypeface(Typeface.DEFAULT, highlight ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void setLabel(String text, int textSize) {
		setText(text);
		// The size is raw pixels after Dimens.scaleText, so callers pass an unscaled value.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleText(textSize));
	}

	public void setSilverStyle(int gravity) {
		setBackgroundResource(R.drawable.setupbutton);
		// NO_GRAVITY is treated as a request for the default, which centers the text.
		setGravity(gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : gravity);
	}
}
