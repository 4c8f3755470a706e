/*
 * Checks by package name whether each of three map apps is installed, and opens a driving route in
 * one of them through an ACTION_VIEW intent that uses that app's URI scheme. Each goto method
 * builds its URI and passes it to open, which pins the intent to the app's package, so the
 * matching installed check has to come first. getInstance returns a new object on every call.
 */
package com.pribetia.life.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Finds the map apps installed on the phone and hands a destination to one of them; without any,
 * the destination opens as a web map.
 */
public class MapCheckUtil {

    static final String BAIDU_MAP = "com.baidu.BaiduMap";
    static final String GAODE_MAP = "com.autonavi.minimap";
    static final String TENCENT_MAP = "com.tencent.map";

    private final Context context;

    private MapCheckUtil(Context context) {
        this.context = context;
    }

    public static MapCheckUtil getInstance(Context context) {
        return new MapCheckUtil(context);
    }

    private boolean isInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, so the exception
        // itself is the not-installed answer.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_MAP);
    }

    public boolean isGdMapInstalled() {
        return isInstalled(GAODE_MAP);
    }

    public boolean isTencentMapInstalled() {
        return isInstalled(TENCENT_MAP);
    }

    public boolean isNotMapInstalled() {
        return !isBaiduMapInstalled() && !isGdMapInstalled() && !isTencentMapInstalled();
    }

    public void gotoBaiduMap(double lat, double lon, String name) {
        // Uri.encode percent-encodes the name, so a name such as A&B becomes A%26B and cannot
        // break the query; lat and lon are appended as Java double text.
        open(BAIDU_MAP, "baidumap://map/direction?destination=name:" + Uri.encode(name) + "|latlng:" + lat + "," + lon
                + "&coord_type=gcj02&mode=driving");
    }

    public void gotoGaoDeMap(double lat, double lon, String name) {
        open(GAODE_MAP, "androidamap://route?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
    }

    public void gotoTencentMap(double lat, double lon, String name) {
        open(TENCENT_MAP, "qqmap://map/routeplan?type=drive&to=" + Uri.encode(name) + "&tocoord=" + lat + "," + lon);
    }

    private void open(String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        // Because setPackage restricts the intent, an absent app makes startActivity throw
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The destination on the web map, for a phone without a map app. */
    public static String getHtmlAddressDetailUrl(String lat, String lon, String name) {
        // The web URL puts longitude first: lat "31.2" and lon "121.5" give position=121.5,31.2,
        // which is the reverse of the lat,lon pairs in the route URIs above.
        return "https://uri.amap.com/marker?position=" + lon + "," + lat + "&name=" + Uri.encode(name) + "&coordinate=gaode&callnative=0";
    }
}
