package ch.cec.ircontrol.setup.controls;

import android.content.Context;
import android.widget.RelativeLayout;

import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.widget.CompositeWidget;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;

/**
 * The editor's view of one widget: placed and sized like the widget, showing the widget's view.
 */
public class Control extends RelativeLayout {
    protected Dimens dimens;
    protected LoadConfig config;
    private ViewElement widget;

    public Control(Context context) {
        super(context);
    }

    /**
     * A composite's items are added as child controls by its ControlTree, not drawn here.
     */
    public void init(Dimens dimens, LoadConfig config, ViewElement element) {
        this.dimens = dimens;
        this.config = config;
        widget = element;
        removeAllViews();
        setLayoutParams(element.layoutParams(dimens));
        if (!(element instanceof CompositeWidget)) {
            addView(element.createView(getContext(), dimens), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public ViewElement getWidget() {
        return widget;
    }
}
