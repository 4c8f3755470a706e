/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.pribetia.live.common.interfaces;

public interface ILiveReportListener {
}
