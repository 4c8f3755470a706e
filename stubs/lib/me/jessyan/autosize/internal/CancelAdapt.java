/*
 * Stand-in for AndroidAutoSize's CancelAdapt (not served): the marker a screen implements to keep
 * its own sizes; nothing here adapts sizes, so the mark has no effect.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
