/*
 * Base for list adapters whose subclasses build each row in code through getView(int, ViewGroup),
 * placing labels and icons with dp margins. The framework's getView resets the label text size,
 * gets the row from the subclass, then gives it a background that turns light blue while the row
 * is activated. addLabel reads the text size when it is called, so addSpacing affects only the
 * labels added after it.
 */
package ch.cec.ircontrol.setup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.widget.Dimens;

/**
 * A list adapter whose rows are built in code by getView(int, ViewGroup); positions and sizes are in dp.
 */
public abstract class ItemAdapter<T> extends ArrayAdapter<T> {
    /**
     * Shared by all rows but reset at the start of each getView, so a size set by addSpacing in
     * one row does not carry into the next.
     */
    private float textSize;

    public ItemAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        textSize = Dimens.sp(Dimens.isTablet() ? 22 : 30);
        // convertView is never reused, so every call builds a fresh row.
        View row = getView(position, parent);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_activated }, new ColorDrawable(Color.rgb(190, 215, 240)));
        // The empty state set matches every state, and StateListDrawable uses the first match, so
        // this entry must come after the activated one.
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        row.setBackground(background);
        return row;
    }

    public abstract View getView(int position, ViewGroup parent);

    protected void addLabel(RelativeLayout layout, String text, int x, int y) {
        TextView label = new TextView(layout.getContext());
        label.setText(text);
        label.setTextColor(Colors.TEXT_COLOR);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setSingleLine(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Dimens.dp(x), Dimens.dp(y), 0, 0);
        label.setLayoutParams(params);
        layout.addView(label);
    }

    /** The labels added after this call use the given text size, as a second line of smaller detail. */
    protected void addSpacing(int size) {
        textSize = Dimens.sp(size);
    }

    protected void addIcon(RelativeLayout layout, int image, int x, int y, int size) {
        ImageView icon = new ImageView(layout.getContext());
        icon.setImageResource(image);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Width and height are size minus x, so the icon's right edge lands at size dp; for
        // example, x 10 and size 60 give a 50 dp square from 10 to 60.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Dimens.dp(size - x), Dimens.dp(size - x));
        params.setMargins(Dimens.dp(x), Dimens.dp(y), 0, 0);
        icon.setLayoutParams(params);
        layout.addView(icon);
    }
}
