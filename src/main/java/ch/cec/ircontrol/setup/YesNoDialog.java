/*
 * Asks a yes/no question in a setup-style dialog with a size and position given by the caller.
 * buildContent hides the base OK button and adds two fixed-size buttons with the setup background
 * at the bottom corners. Each button runs onYes or onNo and then closes the dialog.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.widget.button.MenuButton;
import ch.cec.ircontrol.widget.Dimens;

public class YesNoDialog extends DialogBase {

    public YesNoDialog(Activity activity, int width, int height, int x, int y) {
        super(activity, width, height, x, y);
    }

    @Override
    public void buildContent(final RelativeLayout panel, Object context) {

        getOkButton().setVisibility(View.INVISIBLE);

        MenuButton btnYes = new MenuButton(panel.getContext());
        btnYes.setLabel("Yes", 16);
        btnYes.setBackgroundResource(R.drawable.setupbutton);
        // Both buttons are 90 by 60 scaled units, with Yes 60 from the left edge and No 60 from
        // the right, and both 40 above the bottom.
        RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(Dimens.scale(90), Dimens.scale(60));
        yesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        yesParams.setMargins(Dimens.scale(60), Dimens.scale(120), 0, Dimens.scale(40));
        btnYes.setLayoutParams(yesParams);
        panel.addView(btnYes);
        btnYes.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                // Same order for both buttons: the hook runs first, then close.
                onYes();
                close();
            }
        });

        MenuButton btnNo = new MenuButton(panel.getContext());
        btnNo.setLabel("No", 16);
        btnNo.setBackgroundResource(R.drawable.setupbutton);
        RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams(Dimens.scale(90), Dimens.scale(60));
        noParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        noParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        noParams.setMargins(Dimens.scale(26), Dimens.scale(120), Dimens.scale(60), Dimens.scale(40));
        btnNo.setLayoutParams(noParams);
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
     * Empty hooks; override them to act on the answer.
     */
    public void onNo() {
    }

    public void onYes() {
    }
}
