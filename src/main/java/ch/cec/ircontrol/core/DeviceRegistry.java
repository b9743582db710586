/*
 * Holds, in one shared instance, the devices registered while page files are parsed; the
 * application clears it before it parses all pages again. Every method synchronizes on the
 * instance, and readers get array copies, so a caller can iterate over them while parsing adds
 * devices.
 */
package ch.cec.ircontrol.core;

import ch.cec.ircontrol.device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * All devices declared in the page files.
 */
public class DeviceRegistry {
    private static final DeviceRegistry instance = new DeviceRegistry();
    private final List<Device> devices = new ArrayList<>();

    public static DeviceRegistry getInstance() {
        return instance;
    }

    /**
     * A device parsed again (the same name) replaces the one registered before.
     */
    public synchronized void register(Device device) {
        // If two devices named "TV" are registered, the second replaces the first and moves to the
        // end. Two null names also count as equal.
        devices.removeIf(d -> Objects.equals(d.getName(), device.getName()));
        devices.add(device);
    }

    public synchronized Device[] getDevices() {
        return devices.toArray(new Device[0]);
    }

    /**
     * isInstance also matches subclasses, so asking for Device returns every device, MyStromButton
     * ones included.
     */
    public synchronized Device[] getDevicesOfType(Class<?> type) {
        List<Device> result = new ArrayList<>();
        for (Device d : devices) {
            if (type.isInstance(d)) {
                result.add(d);
            }
        }
        return result.toArray(new Device[0]);
    }

    public synchronized void clear() {
        devices.clear();
    }
}
