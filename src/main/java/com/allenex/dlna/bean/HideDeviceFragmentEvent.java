package com.allenex.dlna.bean;

/**
 * Posted when the device list is closed without a pick.
 */
public class HideDeviceFragmentEvent {
}
