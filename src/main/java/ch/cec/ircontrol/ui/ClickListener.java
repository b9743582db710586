/*
 * Forwards View click events to onClicked(View), which subclasses implement.
 */
package ch.cec.ircontrol.ui;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		onClicked(v);
	}

	public abstract void onClicked(View v);
}
