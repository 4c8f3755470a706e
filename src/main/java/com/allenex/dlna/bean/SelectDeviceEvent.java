package com.allenex.dlna.bean;

/**
 * Posted after a device is picked; the pick itself is in DLNALibrary.
 */
public class SelectDeviceEvent {
}
