/*
 * Declares a class with no fields or methods of its own.
 */
package com.dueeeke.videocontroller.bean;

public class DLNAPlayLogEvent {
}
