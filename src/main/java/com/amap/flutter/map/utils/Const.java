/*
 * Holds constant tables for the map plugin. The one array names, in category#action form, the
 * channel methods that the map controller answers for camera moves, searches, snapshots and
 * settings.
 */
package com.amap.flutter.map.utils;

public class Const {
    /** The map channel's methods that BaseMapController.doMethodCall answers. */
    public static final String[] METHOD_ID_LIST_FOR_MAP = {
            "map#satelliteImageApprovalNumber",
            "map#contentApprovalNumber",
            "map#clearDisk",
            "camera#move",
            "route#search",
            "search#poi",
            "map#update",
            "map#waitForMap",
            "map#takeSnapshot",
            "map#setRenderFps",
            "map#setLatLngBounds",
            "search#regeocode"
    };
}
