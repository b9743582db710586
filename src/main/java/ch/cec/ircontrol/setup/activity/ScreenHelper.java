/*
 * Prepares an activity's window by removing its title bar and turning the fullscreen flag on or
 * off.
 */
package ch.cec.ircontrol.setup.activity;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ScreenHelper {

	public static void setupScreen(Activity activity, boolean fullScreen) {
		// This must run before the activity sets its content.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
