/*
 * Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize, not served): the marker interface
 * a screen implements to opt out of size adaptation. Without the library nothing adapts sizes, so
 * the marker has nothing to switch off.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
