/*
 * Builds a plain ListView of macro names in code, read once when the view is created from the
 * element PageStorage.read returns for Macros.xml. Every Macro element at any depth below it adds
 * one row, in document order.
 */
package ch.cec.ircontrol.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ch.cec.ircontrol.storage.PageStorage;

/** Macros tab: the macros Macros.xml declares, by name. */
public class MacroSetupFragment extends Fragment {

    /**
     * The fragment framework needs this empty public constructor to recreate the fragment.
     */
    public MacroSetupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        Element macros = PageStorage.read("Macros.xml");
        // A null element leaves the list empty rather than failing.
        if (macros != null) {
            NodeList list = macros.getElementsByTagName("Macro");
            for (int i = 0; i < list.getLength(); i++) {
                names.add(((Element) list.item(i)).getAttribute("name"));
            }
        }
        ListView view = new ListView(inflater.getContext());
        view.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return view;
    }
}
