/*
 * Callbacks for device discovery: one when a search begins, one with the updated device list.
 */
package com.pribetia.dlna.control;

import java.util.List;

import org.cybergarage.upnp.Device;

public interface DeviceSearchListener {

    /**
     * 开始搜索
     */
    void  startSearch();

    /**
     * 更新列表数据
     * @param allBeanList 设备列表
     */
    void  onDeviceListChanger(List<Device> allBeanList);
}
