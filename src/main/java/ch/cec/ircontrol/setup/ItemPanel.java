/*
 * attach builds the views, so it must run before setAdapter, init, setSelection and the button
 * getters: a title label and three icon buttons in a top bar, and a single-choice ListView below.
 * The panel keeps its own selected item, compared by identity: row clicks, setSelection and
 * addItem set it, and an adapter change that drops it from the list clears it. init enables edit
 * and delete from that selection once; setSelection leaves their enabled state alone.
 */
package ch.cec.ircontrol.setup;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.controls.IconButton;
import ch.cec.ircontrol.setup.adapter.ItemAdapter;
import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.widget.Dimens;

/**
 * A titled list with add, edit and delete buttons in its title bar. Slot n of the title bar lies n button
 * places left of the right edge (delete 0, edit 1, add 2).
 */
public class ItemPanel {
    private final String title;
    private RelativeLayout layout;
    private ListView list;
    private IconButton addButton;
    private IconButton editButton;
    private IconButton deleteButton;
    private ItemAdapter<?> adapter;
    private Object selectedItem;
    private boolean rightMargin;

    public ItemPanel(String title) {
        this.title = title;
    }

    public void attach(RelativeLayout parent, int x, int y, int width, int height) {
        attach(parent, x, y, width, height, false);
    }

    /** rightMargin: keep the panel's left spacing on the right side too. */
    public void attach(RelativeLayout parent, int x, int y, int width, int height, boolean rightMargin) {
        this.rightMargin = rightMargin;
        Context context = parent.getContext();
        layout = new RelativeLayout(context);
        TextView label = new TextView(context);
        label.setText(title);
        label.setTextColor(Colors.TEXT_COLOR);
        // Tablets get the smaller size: 24 sp against 32 sp on other screens.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.sp(Dimens.isTablet() ? 24 : 32));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                Dimens.dp(46));
        params.setMargins(Dimens.dp(13), 0, 0, 0);
        label.setLayoutParams(params);
        label.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(label);
        // Slots fix the right-to-left order: delete at the edge, then edit, then add.
        deleteButton = createButton(context, android.R.drawable.ic_menu_delete, 0);
        editButton = createButton(context, android.R.drawable.ic_menu_edit, 1);
        addButton = createButton(context, android.R.drawable.ic_input_add, 2);
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setBackgroundColor(Color.WHITE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list starts 50 dp down, below the 46 dp title row and the 40 dp buttons set 3 dp
        // from the top.
        params.setMargins(0, Dimens.dp(50), 0, 0);
        list.setLayoutParams(params);
        layout.addView(list);
        attach(x, y, width, height);
        parent.addView(layout);
    }

    /**
     * Repositions or resizes the already built panel; the right margin follows the flag from the
     * last full attach.
     */
    public void attach(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(x, y, rightMargin ? Dimens.dp(13) : 0, 0);
        layout.setLayoutParams(params);
    }

    private IconButton createButton(Context context, int image, int slot) {
        IconButton button = new IconButton(context);
        button.setBackgroundResource(image);
        addButton(button, slot);
        return button;
    }

    public void addButton(IconButton button, int slot) {
        // A button that already has a parent is left in place, so adding the same button twice
        // places it once.
        if (button.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Dimens.dp(40), Dimens.dp(40));
            // Right margin is 3 dp plus slot × 200 / 3 dp in integer math: slot 0 gives 3, slot 1
            // gives 69, slot 2 gives 136.
            params.setMargins(0, Dimens.dp(3), Dimens.dp(3 + slot * 200 / 3), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            button.setLayoutParams(params);
            layout.addView(button);
        }
    }

    /**
     * position() reads this adapter, so setSelection or addItem with a non-null item needs it set
     * first.
     */
    public void setAdapter(final ItemAdapter<?> adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
        // An item that leaves the list is no longer selected.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // position() matches by reference, so an equal but new object after a reload also
                // counts as gone.
                if (selectedItem != null && position(selectedItem) < 0) {
                    setSelection(null);
                }
            }
        });
    }

    /** Starts the list with nothing selected; a click on a row selects its item. */
    public void init() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode the ListView checks the clicked row itself; this records
                // the item behind it.
                setSelection(adapter.getItem(position));
            }
        });
        editButton.setEnabled(selectedItem != null);
        deleteButton.setEnabled(selectedItem != null);
    }

    public void setSelection(Object item) {
        selectedItem = item;
        // The item is stored even when it is not in the list; then, as for null, the checked row
        // is cleared.
        int position = item == null ? -1 : position(item);
        if (position < 0) {
            list.clearChoices();
            // clearChoices alone leaves the visible rows unchanged; requestLayout makes them
            // redraw without the check.
            list.requestLayout();
        } else {
            list.setItemChecked(position, true);
        }
    }

    /** Selects an item that was just put into the list, and scrolls to it. */
    public void addItem(Object item) {
        setSelection(item);
        int position = position(item);
        if (position >= 0) {
            // ListView.setSelection only scrolls to the row; checking it was done by this panel's
            // setSelection above.
            list.setSelection(position);
        }
    }

    /**
     * Linear scan for the first entry that is the same object, not merely equal; -1 when absent.
     */
    private int position(Object item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public Object getCurrentSelection() {
        return getSelectedItem();
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public IconButton getAddButton() {
        return addButton;
    }

    public IconButton getEditButton() {
        return editButton;
    }

    public IconButton getDeleteButton() {
        return deleteButton;
    }
}
