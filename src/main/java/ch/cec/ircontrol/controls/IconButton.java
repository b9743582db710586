package ch.cec.ircontrol.controls;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A button that shows only its icon (as background); a disabled one is drawn faded.
 */
public class IconButton extends ImageButton {

    public IconButton(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }
}
