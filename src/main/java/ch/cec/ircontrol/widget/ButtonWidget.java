package ch.cec.ircontrol.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import org.w3c.dom.Node;

/**
 * A button with its text, on its picture when it has one (Button and ImageButton elements).
 */
public class ButtonWidget extends ViewElement {
    public ButtonWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        Button button = label(new Button(context), dimens);
        Bitmap bitmap = picture();
        if (bitmap != null) {
            button.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
        return button;
    }
}
