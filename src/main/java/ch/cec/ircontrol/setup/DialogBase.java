/*
 * Base of in-app dialogs made of views: a dark title bar and a light content panel placed at x, y
 * with a given width, and an OK button in the panel's lower right. Subclasses fill the panel in
 * buildContent, which init(data) calls. show() hands the view to DialogActivity; once that
 * activity is attached through setDialogActivity, close and setResult forward to it, and before
 * that they do nothing.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.button.MenuButton;

public abstract class DialogBase extends RelativeLayout {
	protected RelativeLayout panel;
	private final Activity activity;
	private DialogActivity dialogActivity;
	private final TextView title;
	private final MenuButton ok;

	public DialogBase(Activity activity, int width, int height, int x, int y) {
		super(activity);
		this.activity = activity;
		// The dialog spans its parent's width; title and panel sit inside it by left and top
		// margins.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int titleHeight = Dimens.scale(60);

		title = new TextView(activity);
		title.setBackgroundColor(Color.rgb(60, 60, 60));
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleText(28));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(Dimens.scale(20), 0, Dimens.scale(20), 0);
		LayoutParams titleParams = new LayoutParams(width, titleHeight);
		titleParams.setMargins(x, y, 0, 0);
		title.setLayoutParams(titleParams);
		addView(title);

		panel = new RelativeLayout(activity);
		panel.setBackgroundColor(Color.rgb(235, 235, 235));
		LayoutParams panelParams = new LayoutParams(width, height);
		// The panel's top is y plus the title height, so it starts right under the title bar.
		panelParams.setMargins(x, y + titleHeight, 0, 0);
		panel.setLayoutParams(panelParams);
		addView(panel);

		ok = new MenuButton(activity);
		ok.setLabel("OK", 28);
		ok.setHighlight(true);
		LayoutParams okParams = new LayoutParams(Dimens.scale(140), Dimens.scale(70));
		okParams.addRule(ALIGN_PARENT_RIGHT);
		okParams.addRule(ALIGN_PARENT_BOTTOM);
		okParams.setMargins(0, 0, Dimens.scale(20), Dimens.scale(20));
		ok.setLayoutParams(okParams);
		ok.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				onOk();
			}
		});
		// Added before buildContent runs, so panel content added later draws above the button
		// where they overlap.
		panel.addView(ok);
	}

	public abstract void buildContent(RelativeLayout panel, Object data);

	public DialogActivity.DialogHandle show() {
		// Opens with a null data object.
		return DialogActivity.show(this, null);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public Button getOk() {
		return ok;
	}

	public Button getOkButton() {
		return ok;
	}

	public void onOk() {
		close();
	}

	public void close() {
		if (dialogActivity != null) {
			dialogActivity.closeDialog();
		}
	}

	public void setResult(Object value) {
		if (dialogActivity != null) {
			dialogActivity.deliverResult(value);
		}
	}

	/**
	 * The attached DialogActivity once set, else the activity given to the constructor.
	 */
	public Activity getActivity() {
		return dialogActivity != null ? dialogActivity : activity;
	}

	public void setDialogActivity(DialogActivity dialogActivity) {
		this.dialogActivity = dialogActivity;
	}

	protected boolean skipsScreenSetup() {
		return false;
	}

	protected void init(Object data) {
		buildContent(panel, data);
	}

	public void onShown() {
	}

	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Removes the view from its current parent; does nothing when it has none.
	 */
	public void destroy() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
