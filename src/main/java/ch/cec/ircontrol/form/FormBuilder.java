/*
 * Positions each view it creates with absolute margins on a RelativeLayout, tracking a row and
 * column cursor: every placed view moves one column right, nextRow goes to the start of the next
 * row, and beginForm goes back to the top. Column widths come from setColumnWidths when set, else
 * the layout's width is split evenly. The label last added in the current row is kept so
 * setMandatory can mark it. Size setters affect only views placed after them.
 */
package ch.cec.ircontrol.form;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.widget.Dimens;

/**
 * Lays out a form in rows of cells on a RelativeLayout: each add call fills the next cell of the current row.
 */
public class FormBuilder {
    public enum InputType {
        number
    }

    private final RelativeLayout layout;
    private final int columns;
    private int row;
    private int column;
    /**
     * These defaults are converted to pixels once; the setters expect pixel values too, since
     * every size is applied as px.
     */
    private int rowHeight = Dimens.dp(50);
    private int rowSpacing = Dimens.dp(20);
    /**
     * When set, a column index past the array's end gets width 0, so its view collapses.
     */
    private int[] columnWidths;
    private float textSize = Dimens.sp(24);
    private TextView rowLabel;

    public FormBuilder(RelativeLayout layout, int columns) {
        this.layout = layout;
        this.columns = columns;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void beginForm() {
        row = 0;
        column = 0;
        rowLabel = null;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    public void setColumnWidths(int[] columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void nextRow() {
        row++;
        column = 0;
        rowLabel = null;
    }

    public TextView addLabel(String text) {
        TextView label = new TextView(layout.getContext());
        label.setText(text);
        label.setTextColor(Colors.TEXT_COLOR);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setGravity(Gravity.CENTER_VERTICAL);
        place(label);
        rowLabel = label;
        return label;
    }

    public EditText addTextField(String text) {
        EditText field = createEdit();
        field.setText(text);
        place(field);
        return field;
    }

    public EditText addInputField(InputType type) {
        EditText field = createEdit();
        if (type == InputType.number) {
            field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        }
        place(field);
        return field;
    }

    public ToggleField addToggle() {
        ToggleField toggle = new ToggleField(layout.getContext());
        toggle.setPadding(0, 0, 0, 0);
        place(toggle);
        return toggle;
    }

    /**
     * Returned unplaced, for a caller that positions it itself or passes it to addField.
     */
    public EnumSpinner createEnumSpinner() {
        return new EnumSpinner(layout.getContext());
    }

    public EnumSpinner addEnumSpinner() {
        EnumSpinner spinner = createEnumSpinner();
        place(spinner);
        return spinner;
    }

    public void addField(View field, boolean mandatory) {
        place(field);
        setMandatory(field, mandatory);
    }

    /** A mandatory field's row label is marked with an asterisk. */
    public void setMandatory(View field, boolean mandatory) {
        // The endsWith check keeps a second call for the same row from adding another asterisk; a
        // row with no label gets no mark.
        if (mandatory && rowLabel != null && !rowLabel.getText().toString().endsWith("*")) {
            rowLabel.append(" *");
        }
    }

    private EditText createEdit() {
        EditText field = new EditText(layout.getContext());
        field.setSingleLine(true);
        field.setTextColor(Colors.TEXT_COLOR);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        field.setPadding(Dimens.dp(6), 0, Dimens.dp(6), 0);
        return field;
    }

    private int columnWidth(int index) {
        if (columnWidths != null) {
            return index < columnWidths.length ? columnWidths[index] : 0;
        }
        // Only a positive params width counts; MATCH_PARENT, WRAP_CONTENT or no params fall back
        // to 220 dp per column. Example: width 900 px with 3 columns gives 300 px each.
        int width = layout.getLayoutParams() != null ? layout.getLayoutParams().width : 0;
        return width > 0 ? width / columns : Dimens.dp(220);
    }

    private void place(View view) {
        // x is the left spacing plus the widths of all earlier columns; with 300 px columns,
        // column 2 starts at rowSpacing + 600.
        int x = rowSpacing;
        for (int i = 0; i < column; i++) {
            x += columnWidth(i);
        }
        // Without explicit widths the last column, and any beyond it, stretches to the right edge,
        // keeping rowSpacing as right margin.
        boolean fill = columnWidths == null && column >= columns - 1;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                fill ? RelativeLayout.LayoutParams.MATCH_PARENT : columnWidth(column), rowHeight);
        // Each row takes rowHeight plus rowSpacing; with the defaults row 2 starts at about 20 + 2
        // × (50 + 20) = 160 dp.
        params.setMargins(x, rowSpacing + row * (rowHeight + rowSpacing), fill ? rowSpacing : 0, 0);
        view.setLayoutParams(params);
        layout.addView(view);
        column++;
    }
}
