package ch.cec.ircontrol.setup;

import android.content.Context;

import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.setup.controls.ContainerControl;
import ch.cec.ircontrol.setup.controls.Control;
import ch.cec.ircontrol.widget.CompositeWidget;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;
import ch.cec.ircontrol.widget.WidgetGroup;

/**
 * Builds the editor control of a widget; an instance is one fragment of a page (its type and widget XML)
 * and may listen to the widgets a PageLayoutLoader creates.
 */
public class ControlFactory {
    private final FragmentType type;
    private final String xml;
    private final boolean editable;

    public ControlFactory(FragmentType type, String xml, boolean editable) {
        this.type = type;
        this.xml = xml;
        this.editable = editable;
    }

    public static Control create(ViewElement element, Dimens dimens, LoadConfig config, Context context) {
        Control control = element instanceof CompositeWidget ? new ContainerControl(context) : new Control(context);
        control.init(dimens, config, element);
        return control;
    }

    public FragmentType getType() {
        return type;
    }

    public String getLabel() {
        return type.name();
    }

    public boolean isEditable() {
        return editable;
    }

    /** The widget elements of this fragment as XML text. */
    public String getXml() {
        return xml;
    }

    public void onWidgetCreated(ViewElement widget) {
    }

    public void onGroupCreated(WidgetGroup group) {
    }
}
