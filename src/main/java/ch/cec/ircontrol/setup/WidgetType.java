package ch.cec.ircontrol.setup;

/**
 * Kind of a widget group: the widgets of one page element, or the items of a composite.
 */
public enum WidgetType {
    WIDGET, COMPOSITE
}
