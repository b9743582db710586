/*
 * Shows the picture attribute as a bitmap in a centered, fitted ImageView. With no picture
 * attribute, the image is set to null.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.w3c.dom.Node;

/**
 * A picture.
 */
public class ImageViewWidget extends ViewElement {
    public ImageViewWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return image(new ImageView(context));
    }
}
