/*
 * Shows the names of the devices the registry holds when the view is created, in the registry's
 * order. Later changes to the devices do not update a view that has already been built.
 */
package ch.cec.ircontrol.widget;

import android.content.Context;
import android.view.View;

import org.w3c.dom.Node;

import ch.cec.ircontrol.core.DeviceRegistry;
import ch.cec.ircontrol.device.Device;

/**
 * A list of the registered devices' names (DeviceList and BluesoundDeviceList elements).
 */
public class DeviceListWidget extends ViewElement {
    public DeviceListWidget(ViewElement parent, Node node) {
        super(parent, node);
    }

    @Override
    public View createView(Context context, Dimens dimens) {
        Device[] devices = DeviceRegistry.getInstance().getDevices();
        String[] names = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            names[i] = devices[i].getName();
        }
        return list(context, names);
    }
}
