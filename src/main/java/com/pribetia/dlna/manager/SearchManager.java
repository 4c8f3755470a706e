/*
 * Finds UPnP media renderers and reports the list to a DeviceSearchListener on the main thread.
 * startSearchDevice registers two listeners on the ControlPoint and runs start and search on one
 * background thread. deviceAdded and deviceRemoved keep deviceList to MediaRenderer:1 devices told
 * apart by UDN, and each change posts SEARCH_CHANGE to a main-looper Handler that passes the list
 * on. pauseSearch stops listening. destorySearchService stops the ControlPoint on the executor and
 * then shuts the executor down, after which the executor takes no new tasks.
 */
package com.pribetia.dlna.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pribetia.dlna.control.DeviceSearchListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class SearchManager {
    private String tag = SearchManager.class.getSimpleName();
    private ControlPoint controlPoint;
    /**
     * A CopyOnWriteArrayList, so listener callbacks can change it while the handler reads it, and
     * its iterators walk a snapshot.
     */
    private List<Device> deviceList;
    /**
     * Scratch flag used only inside deviceAdded.
     */
    private boolean hasSameDevice;
    private DeviceSearchListener deviceSearchListener;
    private final int START_SEARCH = 1;
    private final int SEARCH_CHANGE = 2;
    private Handler dLnaHandler;
    private ScheduledExecutorService scheduledExecutorService;
    private Future future;


    public SearchManager(DeviceSearchListener searchListener) {
        this.deviceSearchListener = searchListener;
        deviceList = new CopyOnWriteArrayList<>();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        controlPoint = new ControlPoint();
    }

    /**
     * The list is cleared even when a search is still running and the call returns early; a new
     * search starts only after the previous task is done.
     */
    public void startSearchDevice() {
        deviceList.clear();
        if (future != null && !future.isDone()) {
            Log.d(tag, "当前正在搜索..");
            return;
        }
        controlPoint.addDeviceChangeListener(deviceChangeListener);
        controlPoint.addSearchResponseListener(searchResponseListener);
        //dlan 比较耗时 放在子线程中
        future = scheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // START_SEARCH is queued before start(), so the listener gets it ahead of any
                // SEARCH_CHANGE this search produces.
                dLnaHandler.obtainMessage(START_SEARCH).sendToTarget();
                controlPoint.start();
                controlPoint.search();
            }
        });

    }

    /**
     * cancel(true) interrupts a running search task. Removing the listeners stops later
     * discoveries from changing deviceList, but the ControlPoint stays started.
     */
    public void pauseSearch() {
        if (future != null) {
            future.cancel(true);
        }
        if (controlPoint != null) {
            controlPoint.removeDeviceChangeListener(deviceChangeListener);
            controlPoint.removeSearchResponseListener(searchResponseListener);
        }
    }

    /**
     * The stop task is queued before shutdown(), and shutdown() still lets queued tasks run; any
     * submit after this is rejected.
     */
    public void destorySearchService() {
        if (controlPoint != null) {
            scheduledExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    controlPoint.removeExpiredDevices();
                    controlPoint.stop();
                    controlPoint = null;
                }
            });
        }

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }


    /**
     * Only logs search responses; the list is kept by the device-change listener.
     */
    private SearchResponseListener searchResponseListener = new SearchResponseListener() {
        @Override
        public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
            Log.d(tag, "SSDPPacket: " + ssdpPacket.toString());
        }
    };
    /**
     * Both callbacks synchronize on this listener object, so an add and a remove never interleave.
     */
    private DeviceChangeListener deviceChangeListener = new DeviceChangeListener() {
        // Accepts only MediaRenderer:1 devices, compared without case. A device whose UDN matches
        // a listed one, ignoring case, is not added; for example, one renderer announced twice
        // gives a single entry and a single SEARCH_CHANGE.
        @Override
        public synchronized void deviceAdded(Device dev) {

            Log.d(tag, "设备搜索Add: " + dev.getFriendlyName());
            if ("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType())) {
                hasSameDevice = false;
                for (Device device : deviceList) {
                    // Pairs are skipped when the listed device's UUID or the new device's UDN is
                    // empty.
                    if (!TextUtils.isEmpty(device.getUUID()) && !TextUtils.isEmpty(dev.getUDN())) {
                        if (device.getUDN().equalsIgnoreCase(dev.getUDN())) {
                            hasSameDevice = true;
                            break;
                        }
                    }
                }

                if (!hasSameDevice) {
                    deviceList.add(dev);
                    dLnaHandler.obtainMessage(SEARCH_CHANGE).sendToTarget();
                }
            }
        }

        @Override
        public synchronized void deviceRemoved(Device dev) {
            Log.d(tag, "设备搜索Removed: " + dev.getFriendlyName());

            // The iterator walks a snapshot, so removing from the list avoids
            // ConcurrentModificationException. Every entry with the same
            // UDN is dropped, and a change is posted even if none matched.
            Iterator<Device> iterator = deviceList.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if (dev.getUDN().equalsIgnoreCase(device.getUDN())) {
                    deviceList.remove(device);
                }
            }
            dLnaHandler.obtainMessage(SEARCH_CHANGE).sendToTarget();
        }
    };

    {
        // This initializer runs before the constructor body, so the handler exists before any
        // search starts. It is bound to the main looper, so listener callbacks run on the UI
        // thread.
        dLnaHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case START_SEARCH:
                        if (deviceSearchListener != null) {
                            deviceSearchListener.startSearch();
                        }
                        break;
                    case SEARCH_CHANGE:
                        if (deviceSearchListener != null) {
                            // The live list is passed, not a copy, so later adds and removes show
                            // up in it.
                            deviceSearchListener.onDeviceListChanger(deviceList);
                        }
                        break;
                }

                // Returning false lets the Handler's own handleMessage run as well; a plain
                // Handler leaves that empty.
                return false;
            }
        });
    }


}
