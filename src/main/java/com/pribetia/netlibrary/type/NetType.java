package com.pribetia.netlibrary.type;

/** The network the device is on; AUTO marks an observer method that takes every change. */
public enum NetType {
    AUTO,
    WIFI,
    MOBILE,
    NONE
}
