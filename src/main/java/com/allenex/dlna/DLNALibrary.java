package com.allenex.dlna;

import com.allenex.dlna.moduls.searchdevice.entity.DeviceDisplay;

/**
 * Process-wide DLNA state: the device the user last picked, remembered so a later cast goes
 * straight to it.
 */
public class DLNALibrary {
    private static final DLNALibrary INSTANCE = new DLNALibrary();
    private volatile DeviceDisplay deviceDisplay;

    public static DLNALibrary getInstance() {
        return INSTANCE;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public void setDeviceDisplay(DeviceDisplay deviceDisplay) {
        this.deviceDisplay = deviceDisplay;
    }
}
