/*
 * Creates an empty VideoView without reading any attribute, so it has no video source and gets
 * only its position and size from attach.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

import org.w3c.dom.Node;

/**
 * A video view.
 */
public class VideoWidget extends ViewElement {
    public VideoWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return new VideoView(context);
    }
}
