/*
 * Centers a dialog of the given size on screen, reserving a scaled 60 units of height and clamping
 * both offsets at zero.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;

import ch.cec.ircontrol.widget.Dimens;

public abstract class PanelDialogBase extends DialogBase {

	public PanelDialogBase(Activity activity, int width, int height) {
		super(activity, width, height, Math.max(0, (Dimens.screenWidth() - width) / 2),
				Math.max(0, (Dimens.screenHeight() - height - Dimens.scale(60)) / 2));
	}
}
