/*
 * An implementer builds its controls into a panel from dimensions and load config, hears when
 * widgets load and when a group changes, creates widget groups, and reports its widget type and
 * design size.
 */
package ch.cec.ircontrol.design;

import android.widget.RelativeLayout;

import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.setup.WidgetType;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;
import ch.cec.ircontrol.widget.WidgetGroup;

/**
 * A design surface that creates the editor controls of its widgets.
 */
public interface ControlHost {
    void createControls(Dimens dimens, LoadConfig config, RelativeLayout panel);

    void onWidgetsLoaded(ViewElement[] widgets);

    void onWidgetChanged(WidgetGroup group);

    WidgetGroup createWidget();

    WidgetType getType();

    int getDesignWidth();

    int getDesignHeight();
}
