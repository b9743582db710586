/*
 * Builds a vertical setup-menu screen in code. It has a black header with a title and a
 * right-aligned spinner, hidden until showHeader. Below it is a horizontal tab bar that subclasses
 * fill through addMenuButton, then a content area taking the remaining height. After
 * setContentView, the subclass fills the header and content through the abstract hooks, so the
 * header and bar fields are ready to use by then. markSelected gives tabs their checked or
 * unchecked look.
 */
package ch.cec.ircontrol.setup.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.button.TabButton;

/**
 * An activity with a header (R.id.titlelayout: title and busy indicator), a bar of tab buttons and a content
 * area R.id.content that holds the fragments.
 */
public abstract class MenuActivity extends AppCompatActivity {
	private RelativeLayout header;
	private TextView headerTitle;
	private ProgressBar busyIndicator;
	private LinearLayout menuBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any px or textSize call, since every size below depends on it.
		Dimens.init(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(235, 235, 235));

		int headerHeight = Dimens.px(90);
		header = new RelativeLayout(this);
		header.setId(R.id.titlelayout);
		header.setBackgroundColor(Color.BLACK);
		// GONE, so the header takes no space until showHeader is called.
		header.setVisibility(View.GONE);
		root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));

		headerTitle = new TextView(this);
		headerTitle.setTextColor(Color.WHITE);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(Dimens.isPhone() ? 30 : 36));
		headerTitle.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(Dimens.px(20), 0, 0, 0);
		header.addView(headerTitle, params);

		busyIndicator = new ProgressBar(this);
		busyIndicator.setIndeterminate(true);
		busyIndicator.setVisibility(View.GONE);
		// The spinner is a square two thirds of the header height; with a header of 90 px it is 60
		// by 60.
		params = new RelativeLayout.LayoutParams(headerHeight * 2 / 3, headerHeight * 2 / 3);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, 0, Dimens.px(20), 0);
		header.addView(busyIndicator, params);

		menuBar = new LinearLayout(this);
		menuBar.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(menuBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout content = new RelativeLayout(this);
		content.setId(R.id.content);
		// Zero height with weight 1 gives the content all the height left after the header and the
		// tab bar.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		createHeader(header);
		// The content height passed on is the screen height minus the header height. It is counted
		// even while the header is GONE, and it does not subtract the tab bar.
		createContent(content, Dimens.screenHeight() - headerHeight);
	}

	public abstract void createHeader(RelativeLayout layout);

	public abstract void createContent(RelativeLayout contentLayout, int contentHeight);

	public abstract String getManualUrl(String languageCode);

	/** A tab of the menu bar: label under its icon; height in px. */
	protected TabButton addMenuButton(String label, int drawable, int height) {
		// The icon is a square of half the height, so a height of 120 gives 60 by 60. Width 0 with
		// weight 1 shares the bar equally, so four tabs take a quarter each. Each tab starts
		// unselected.
		TabButton button = new TabButton(this);
		button.setText(label);
		// The same label is used for both toggle states, so checking a tab keeps its text.
		button.setTextOn(label);
		button.setTextOff(label);
		Drawable icon = ContextCompat.getDrawable(this, drawable);
		icon.setBounds(0, 0, height / 2, height / 2);
		button.setCompoundDrawables(null, icon, null, null);
		menuBar.addView(button, new LinearLayout.LayoutParams(0, height, 1f));
		markSelected(button, false);
		return button;
	}

	protected void markSelected(TabButton button, boolean selected) {
		// A selected tab is white, with text size 20 on a phone or 30 otherwise; an unselected one
		// is silver at 18 or 26.
		button.setChecked(selected);
		button.setTextColor(selected ? Color.WHITE : Color.parseColor("silver"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				selected ? Dimens.textSize(Dimens.isPhone() ? 20 : 30) : Dimens.textSize(Dimens.isPhone() ? 18 : 26));
	}

	protected void showHeader() {
		header.setVisibility(View.VISIBLE);
	}

	protected void setHeaderTitle(String title) {
		headerTitle.setText(title);
	}

	public void setBusy(boolean busy) {
		// The spinner sits inside the header, so it is visible only once showHeader has been
		// called.
		busyIndicator.setVisibility(busy ? View.VISIBLE : View.GONE);
	}
}
