/*
 * Builds the form that edits a page's name, ID, type, enabled flag and base size, and copies
 * values between the form and a PageModel. setEditState must come before createFields, because
 * createFields reads the state to choose create mode, with an editable mandatory ID and a
 * page-type spinner, or edit mode, with the ID locked and the type shown as disabled text.
 * loadFromPage, isValid, saveToPage and lockSizeFields use fields that createFields makes, so they
 * work only after it. saveToPage writes the form back, makes the ID end in .xml and saves the
 * page.
 */
package ch.cec.ircontrol.setup;

import android.widget.EditText;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.form.ConfigurableForm;
import ch.cec.ircontrol.form.EnumSpinner;
import ch.cec.ircontrol.form.FormBuilder;
import ch.cec.ircontrol.form.ToggleField;
import ch.cec.ircontrol.util.StringUtil;
import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.widget.Dimens;

/**
 * Form fields for editing the settings of a page.
 */
public class PageSettingsEditor implements ConfigurableForm {
    private EditText nameEdit;
    private EditText idEdit;
    private EditText pageTypeText;
    private EnumSpinner pageTypeSpinner;
    private ToggleField enabledToggle;
    private EditText baseWidthEdit;
    private EditText baseHeightEdit;
    private PageModel page;
    private EditState editState;

    public PageSettingsEditor(PageModel page) {
        this.page = page;
    }

    @Override
    public void createFields(final FormBuilder builder) {
        builder.addLabel("Name");
        nameEdit = builder.addTextField("");
        builder.setMandatory(nameEdit, true);

        builder.nextRow();

        builder.addLabel("ID");
        idEdit = builder.addTextField("");

        if (EditState.create.equals(editState)) {
            builder.setMandatory(idEdit, true);
        } else {
            idEdit.setEnabled(false);
        }

        builder.nextRow();

        boolean enumSpinner = EditState.create.equals(editState);

        builder.addLabel("Pagetype");
        if (enumSpinner) {
            pageTypeSpinner = builder.addEnumSpinner();
            // Only these four types are offered; Normal is selected before the listener is
            // registered, so that first selection does not run it, and the screen-size defaults
            // set at the end of createFields match it.
            pageTypeSpinner.setInput(new PageType[] { PageType.Normal, PageType.View, PageType.Widget,
                    PageType.Notification });
            builder.nextRow();

            pageTypeSpinner.selectItem(PageType.Normal);
            // The listener uses enabledToggle and the size fields, which are created further down,
            // so it relies on firing only after createFields has finished.
            pageTypeSpinner.setItemSelectListener(new EnumSpinner.ItemSelectListener() {
                @Override
                public void onItemSelected(Object item, int position) {

                    PageType pagetype = (PageType) pageTypeSpinner.getSelectedItem();
                    // Only notification pages can have the enabled toggle unlocked; every other
                    // type locks and clears it.
                    if (PageType.Notification.equals(pagetype)) {
                        enabledToggle.setEnabled(true);
                        baseWidthEdit.setText(Integer.toString((int) Dimens.scale(400.0F)));

                        baseHeightEdit.setText(Integer.toString((int) IRControlApplication.getContext().getResources()
                                .getDimension(android.R.dimen.notification_large_icon_height)));
                    } else if (PageType.Widget.equals(pagetype)) {
                        enabledToggle.setEnabled(false);
                        enabledToggle.setChecked(false);

                        // The cast binds before the addition, so the width is the truncated scaled
                        // 432 plus 20 unscaled pixels.
                        baseWidthEdit.setText(Integer.toString((int) Dimens.scale(432.0F) + 20));
                        baseHeightEdit.setText(Integer.toString((int) Dimens.scale(330.0F)));
                    } else if (PageType.View.equals(pagetype)) {
                        enabledToggle.setEnabled(false);
                        enabledToggle.setChecked(false);
                        // View pages get empty sizes, which isValid rejects until the user types
                        // both.
                        baseWidthEdit.setText("");
                        baseHeightEdit.setText("");
                    } else {
                        enabledToggle.setEnabled(false);
                        enabledToggle.setChecked(false);
                        baseWidthEdit.setText(Integer.toString(Dimens.screenWidth()));
                        baseHeightEdit.setText(Integer.toString(Dimens.screenHeight()));
                    }
                }
            });

        } else {
            pageTypeText = builder.addTextField("");
            pageTypeText.setEnabled(false);
            builder.nextRow();
        }

        builder.addLabel("Enabled");
        enabledToggle = builder.addToggle();
        // Starts locked; only choosing Notification in create mode, or loading a notification page
        // in edit mode, unlocks it.
        enabledToggle.setEnabled(false);
        builder.nextRow();

        builder.addLabel("Base Width");
        baseWidthEdit = builder.addInputField(FormBuilder.InputType.number);
        builder.setMandatory(baseWidthEdit, true);

        builder.nextRow();

        builder.addLabel("Base Height");
        baseHeightEdit = builder.addInputField(FormBuilder.InputType.number);
        builder.setMandatory(baseHeightEdit, true);
        builder.nextRow();

        // Defaults are the screen size, matching the Normal type preselected in create mode;
        // loadFromPage overwrites them.
        baseWidthEdit.setText(Integer.toString(Dimens.screenWidth()));
        baseHeightEdit.setText(Integer.toString(Dimens.screenHeight()));
    }

    @Override
    public boolean isValid() {

        if (nameEdit.getText().length() == 0) {
            return false;
        }
        if (idEdit.getText().length() == 0) {
            return false;
        }
        if (baseHeightEdit.getText().length() == 0) {
            return false;
        }
        if (baseWidthEdit.getText().length() == 0) {
            return false;
        }

        // Only if state = create
        if (EditState.create.equals(editState)) {
            // Checks the ID both as typed and with .xml added, since saveToPage stores it with the
            // suffix: typing living also catches an existing living.xml.
            if (SetupRegistry.getInstance().findPage(idEdit.getText().toString()) != null) {
                return false;
            }
            if (SetupRegistry.getInstance().findPage(idEdit.getText().toString() + ".xml") != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void loadFromPage() {

        nameEdit.setText(page.getName());
        idEdit.setText(page.getId());
        // pageTypeText is created only outside create mode and pageTypeSpinner only in create
        // mode, so each is checked for null.
        if (pageTypeText != null && page.getPageType() != null) {
            pageTypeText.setText(page.getPageType());
        }
        if (pageTypeSpinner != null && !StringUtil.isEmpty(page.getPageType())) {
            // A stored type that is not a PageType name makes valueOf throw; the exception is
            // swallowed and the spinner keeps its current selection.
            try {
                PageType item = PageType.valueOf(page.getPageType());
                pageTypeSpinner.selectItem(item);
            }
            catch (Exception e) {
            }
        }
        enabledToggle.setChecked(page.isEnabled());

        // The toggle is unlocked only when the read-only type text says Notification; in create
        // mode that text field is absent, so the toggle is locked and cleared whatever the page
        // held.
        if (pageTypeText != null && PageType.Notification.name().equals(pageTypeText.getText().toString())) {
            enabledToggle.setEnabled(true);
        } else {
            enabledToggle.setEnabled(false);
            enabledToggle.setChecked(false);
        }
        baseWidthEdit.setText(Integer.toString(page.getBaseWidth()));
        baseHeightEdit.setText(Integer.toString(page.getBaseHeight()));

    }

    @Override
    public void saveToPage() {
        // The ID always ends with .xml: living becomes living.xml, while living.xml stays as it
        // is.
        String id = idEdit.getText().toString();
        if (!id.endsWith(".xml")) {
            id = id + ".xml";
        }
        page.setName(nameEdit.getText().toString());
        page.setId(id);
        // The type is written only from the spinner, so in edit mode the page keeps its existing
        // type.
        if (pageTypeSpinner != null) {
            page.setPageType(pageTypeSpinner.getSelectedItem().toString());
        }
        page.setEnabled(enabledToggle.isOn());
        // isValid checks only for empty text, and parseInt throws NumberFormatException on
        // anything that is not a whole number.
        page.setBaseHeight(Integer.parseInt(baseHeightEdit.getText().toString()));
        page.setBaseWidth(Integer.parseInt(baseWidthEdit.getText().toString()));

        // commitEdit runs only in edit mode, and always before save.
        if (EditState.edit.equals(editState)) {
            page.commitEdit();
        }
        page.save();
    }

    public void lockSizeFields() {

        baseHeightEdit.setBackgroundResource(R.drawable.simpleeditblack);
        baseHeightEdit.setEnabled(false);

        baseWidthEdit.setBackgroundResource(R.drawable.simpleeditblack);
        baseWidthEdit.setEnabled(false);

        // pageTypeSpinner exists only when createFields ran in create mode.
        pageTypeSpinner.setEnabled(false);
    }

    @Override
    public EditState getEditState() {
        return EditState.edit;
    }

    @Override
    public void setEditState(EditState state) {
        this.editState = state;

    }

    @Override
    public Object getModel() {
        return null;
    }

}
