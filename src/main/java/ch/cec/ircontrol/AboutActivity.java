/*
 * Shows the about screen: a white title "About <app label>" in the title layout, then the app
 * label and its version name from SystemInfoActivity.appVersion in the grid layout, which is
 * placed under the title.
 */
package ch.cec.ircontrol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.widget.Dimens;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Runs before the addText calls below, which size their text and margins through Dimens.
		Dimens.init(this);
		String name = getApplicationInfo().loadLabel(getPackageManager()).toString();
		addText(findViewById(R.id.titlelayout), "About " + name, Color.WHITE, 30, 12);
		((RelativeLayout.LayoutParams) findViewById(R.id.gridlayout).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.titlelayout);
		addText(findViewById(R.id.gridlayout),
				name + "\nVersion " + SystemInfoActivity.appVersion(this), Color.BLACK, 36, 40);
	}

	/**
	 * Adds a wrap-content TextView whose font size and top margin are design units scaled by
	 * Dimens, with a fixed left margin of 30 design units.
	 */
	private void addText(RelativeLayout layout, String text, int color, int size, int top) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(size));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = Dimens.scale(top);
		params.leftMargin = Dimens.scale(30);
		view.setLayoutParams(params);
		layout.addView(view);
	}
}
