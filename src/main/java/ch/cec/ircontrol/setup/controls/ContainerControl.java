/*
 * Editor control for a composite widget that keeps three lists in step: its own child controls,
 * the composite's elements and its child views. addChild and removeChild update all three, and
 * layoutChild sizes a child from its widget's layout parameters, scaled by the container's Dimens.
 */
package ch.cec.ircontrol.setup.controls;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.setup.ControlTree;
import ch.cec.ircontrol.widget.CompositeWidget;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.ViewElement;

/**
 * The editor's view of a composite: its items are child controls, kept in step with the
 * composite's elements.
 */
public class ContainerControl extends Control {
    private final List<Control> children = new ArrayList<>();
    private final ControlTree tree = new ControlTree(this);

    public ContainerControl(Context context) {
        super(context);
    }

    public ControlTree getTree() {
        return tree;
    }

    @Override
    public CompositeWidget getWidget() {
        return (CompositeWidget) super.getWidget();
    }

    public Context getActivity() {
        return getContext();
    }

    public Dimens getDimens() {
        return dimens;
    }

    public LoadConfig getLoadConfig() {
        return config;
    }

    public Control[] getControls() {
        return children.toArray(new Control[0]);
    }

    /**
     * The composite skips an element it already holds, but the control list accepts duplicates.
     */
    public void addChild(Control control, ViewElement element) {
        children.add(control);
        getWidget().add(element);
        addView(control);
        layoutChild(control);
    }

    /**
     * This removes the control's own widget from the composite, so the element given to addChild
     * should be that widget.
     */
    public void removeChild(Control control) {
        children.remove(control);
        getWidget().remove(control.getWidget());
        removeView(control);
    }

    /**
     * This uses dimens, which stays null until init has run.
     */
    public void layoutChild(Control control) {
        control.setLayoutParams(control.getWidget().layoutParams(dimens));
    }

    /**
     * 0: the container has no design size of its own, so its widget's size applies.
     */
    public int getDesignWidth() {
        return 0;
    }

    public int getDesignHeight() {
        return 0;
    }
}
