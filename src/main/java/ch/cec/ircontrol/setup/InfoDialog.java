/*
 * Dialog that shows only its fixed message: centered text filling the panel width, 30 scaled units
 * from the top and 20 from each side. Text size is 22 on small screens and 30 elsewhere, both
 * passed through Dimens.scaleText.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.widget.Dimens;

public class InfoDialog extends PanelDialogBase {
	private final String message;

	public InfoDialog(Activity activity, String message, int width, int height) {
		super(activity, width, height);
		this.message = message;
	}

	@Override
	public void buildContent(RelativeLayout panel, Object data) {
		TextView text = new TextView(panel.getContext());
		text.setText(message);
		text.setTextColor(Colors.TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleText(Dimens.isSmall() ? 22 : 30));
		text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Dimens.scale(20), Dimens.scale(30), Dimens.scale(20), 0);
		text.setLayoutParams(params);
		panel.addView(text);
	}
}
