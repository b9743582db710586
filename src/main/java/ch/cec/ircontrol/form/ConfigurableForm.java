package ch.cec.ircontrol.form;

import ch.cec.ircontrol.setup.EditState;

/**
 * A form that FormBuilder lays out and that reads from and writes to its model.
 */
public interface ConfigurableForm {
    void createFields(FormBuilder builder);

    boolean isValid();

    void loadFromPage();

    void saveToPage();

    EditState getEditState();

    void setEditState(EditState state);

    Object getModel();
}
