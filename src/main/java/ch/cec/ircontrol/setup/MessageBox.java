/*
 * Shows a titled info dialog over the current activity, sized 450 by 300 scaled units on small
 * screens and 600 by 400 otherwise.
 */
package ch.cec.ircontrol.setup;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.widget.Dimens;

public class MessageBox {

	public static void show(String title, String message) {
		InfoDialog dialog = new InfoDialog(IRControlApplication.getCurrentActivity(), message,
				Dimens.scale(Dimens.isSmall() ? 450 : 600), Dimens.scale(Dimens.isSmall() ? 300 : 400));
		dialog.setTitle(title);
		dialog.show();
	}
}
