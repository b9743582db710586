/*
 * Spinner filled from an object array with Android's simple spinner item layouts, each item shown
 * by its toString text. selectItem finds an item by equals and shows it, and the
 * ItemSelectListener hears only positions that differ from the one last shown or reported.
 */
package ch.cec.ircontrol.form;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * A spinner over a fixed set of values (usually enum constants).
 */
public class EnumSpinner extends Spinner {
    /**
     * Position last shown or reported; setting it in selectItem is what keeps a selection made in
     * code from reaching the listener.
     */
    private int shownPosition = INVALID_POSITION;

    public interface ItemSelectListener {
        void onItemSelected(Object item, int position);
    }

    public EnumSpinner(Context context) {
        super(context);
    }

    public void setInput(Object[] items) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public void selectItem(Object item) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemAtPosition(i).equals(item)) {
                setSelection(i);
                // Recorded so the onItemSelected callback that setSelection causes sees an equal
                // position and is dropped; an item not in the list changes nothing.
                shownPosition = i;
                return;
            }
        }
    }

    /** The listener hears only selections that differ from the one shown when it is set. */
    public void setItemSelectListener(final ItemSelectListener listener) {
        // Android reports the current selection to a newly set listener; starting from that
        // position keeps this first report from reaching the caller.
        shownPosition = getSelectedItemPosition();
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != shownPosition) {
                    shownPosition = position;
                    listener.onItemSelected(getItemAtPosition(position), position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
