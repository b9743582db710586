/*
 * Turns a page element into an editable EditText. Its initial text and its pixel text size come
 * from the text and textSize attributes through label.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.w3c.dom.Node;

/**
 * A text input field.
 */
public class EditTextWidget extends ViewElement {
    public EditTextWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return label(new EditText(context), dimens);
    }
}
