/*
 * Asks a yes/no question in a panel dialog. buildContent hides the base OK button and puts Yes and
 * No buttons at the bottom; each one runs its hook, onYes or onNo, and then closes the dialog.
 * setMessage adds the question text to the inherited panel. The dialog, button and font sizes all
 * step down when Dimens reports a small screen.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.widget.button.MenuButton;
import ch.cec.ircontrol.widget.Dimens;

public class MessageDialog extends PanelDialogBase {

	/**
	 * Kept for spacing the buttons in buildContent.
	 */
	private int width;
	
	public MessageDialog(Activity activity) {
		// The default size is 600 by 480 scaled units, or 450 by 350 on small screens.
		this(activity, Dimens.scale(Dimens.isSmall() ? 450 : 600), Dimens.scale(Dimens.isSmall() ? 350 : 480));
	}
	

	public MessageDialog(Activity activity, int width, int height) {
		super(activity, width, height);
		this.width = width;
	}

	@Override
	public void buildContent(final RelativeLayout panel, Object context) {

		int btnWidth = Dimens.scale(120); 
		int btnHeight = Dimens.scale(60); 
		int fontSize = 20;
		if (!Dimens.isSmall()) {
			btnWidth = Dimens.scale(160); 
			btnHeight = Dimens.scale(80);
			fontSize = 30;
		} 
		// Splits the width left over by the two buttons into three equal gaps: left of Yes,
		// between the buttons and right of No; e.g. if scale returned its input, (600 - 2*160) / 3
		// = 93.
		int xSpacing = (width - 2 * btnWidth) / 3;
		getOk().setVisibility(View.INVISIBLE);
		
		MenuButton btnYes = new MenuButton(panel.getContext());
		btnYes.setLabel("Yes", fontSize);
		btnYes.setSilverStyle(Gravity.NO_GRAVITY);
		RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		yesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A bottom margin of one button height lifts both buttons that far above the panel's
		// bottom edge.
		yesParams.setMargins(xSpacing, 0, 0, btnHeight);
		btnYes.setLayoutParams(yesParams);
		btnYes.setHighlight(true);
		panel.addView(btnYes);
		btnYes.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				// Both buttons run their hook first and then close the dialog.
				onYes();
				close();
			}
		});

		MenuButton btnNo = new MenuButton(panel.getContext());
		btnNo.setLabel("No", fontSize);
		btnNo.setSilverStyle(Gravity.NO_GRAVITY);
		RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		noParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		noParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		noParams.setMargins(0, 0, xSpacing, btnHeight);
		btnNo.setLayoutParams(noParams);
		btnNo.setHighlight(true);
		panel.addView(btnNo);
		btnNo.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				onNo();
				close();
			}
		});

	}

	/**
	 * Writes into the inherited panel field, not a parameter, so that panel must already exist;
	 * the text spans the width between the side margins, centred, 50 scaled units from the top (40
	 * on small screens).
	 */
	public void setMessage(String message) {
		TextView messageText = new TextView(panel.getContext());
		messageText.setText(message);
		messageText.setTextColor(Colors.TEXT_COLOR);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleText(Dimens.isSmall() ? 22 : 30));
		RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageTextParams.setMargins(Dimens.scale(Dimens.isSmall() ? 15 : 20), Dimens.scale(Dimens.isSmall() ? 40 : 50), Dimens.scale(Dimens.isSmall() ? 15 : 20), 0);
		messageText.setLayoutParams(messageTextParams);
		messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		panel.addView(messageText);
	}
	
	
	/**
	 * Empty hooks that run before the dialog closes; override them to act on the answer.
	 */
	public void onNo() {
	}

	public void onYes() {
	}	
	
	
}
