package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;

import org.w3c.dom.Node;

/**
 * A list of albums, its text attribute holding them comma separated.
 */
public class AlbumListWidget extends ViewElement {
    public AlbumListWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return list(context, items());
    }
}
