/*
 * Shows a scrollable white page of plain text listing the app version, the Android release and API
 * level, the device maker and model, and the screen size and density. appVersion is also used by
 * AboutActivity.
 */
package ch.cec.ircontrol;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.cec.ircontrol.widget.Dimens;

public class SystemInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getInfo());
		text.setTextColor(Color.BLACK);
		// Text size and padding are design units scaled by Dimens.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleText(28));
		text.setPadding(Dimens.scale(30), Dimens.scale(30), Dimens.scale(30), Dimens.scale(30));
		ScrollView scroller = new ScrollView(this);
		scroller.setBackgroundColor(Color.WHITE);
		scroller.addView(text);
		setContentView(scroller);
	}

	protected String getInfo() {
		DisplayMetrics m = getResources().getDisplayMetrics();
		return "App version: " + appVersion(this)
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
				+ "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nScreen: " + m.widthPixels + " x " + m.heightPixels + " px, " + m.densityDpi + " dpi";
	}

	/**
	 * Returns the versionName of this package, or "unknown" when the package manager cannot find
	 * it.
	 */
	static String appVersion(Context context) {
		try {
			// Flags 0 asks for no extra package details.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknown";
		}
	}
}
