package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.w3c.dom.Node;

import ch.cec.ircontrol.core.LoadConfig;

/**
 * A list of TV channels, its text attribute holding them comma separated.
 */
public class TvListWidget extends ViewElement {
    public TvListWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        return list(context, items());
    }

    /**
     * Attaches this list once the page's load config completes.
     */
    public void attachLate(final Dimens dimens, final LoadConfig config, final RelativeLayout layout) {
        config.addListener(new LoadConfig.LoadCompleteListener() {
            @Override
            public void onComplete() {
                config.removeListener(this);
                if (layout != null) {
                    layout.post(() -> attach(dimens, config, layout));
                }
            }
        });
    }
}
