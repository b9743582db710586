package ch.cec.ircontrol.setup;

import ch.cec.ircontrol.setup.controls.Control;

/**
 * Holds the editor controls of a container and writes them back.
 */
public interface ControlContainer {
    Control[] getControls();

    void addControl(Control control);

    void removeControl(Control control);

    void insertControl(Control control, int index);

    void reload();

    String toXml();

    boolean isDirty();

    void markDirty();
}
