/*
 * Builds its view in code: a ListView with one text row per device the shared SetupRegistry
 * reports, read when the view is created, so registry changes show only once the view is built
 * again.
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

import ch.cec.ircontrol.device.Device;

/** Devices tab: the devices the page files declare, by name and type, with the file that declares them. */
public class DeviceSetupFragment extends Fragment {

    /**
     * The fragment framework needs this empty public constructor to recreate the fragment.
     */
    public DeviceSetupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SetupRegistry registry = SetupRegistry.getInstance();
        List<String> rows = new ArrayList<>();
        for (Device device : registry.getDevices()) {
            // Row text is name, dash, type, then the declaring source in parentheses.
            rows.add(device.getName() + " - " + device.getType() + " (" + registry.getDeviceSource(device) + ")");
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
