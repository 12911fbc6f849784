/*
 * Receives map settings one at a time, each setter taking a value already read from the channel's
 * options map. ConvertUtil.interpretAMapOptions calls the setters in a fixed order, and only for
 * keys present with a non-null value, so an implementation keeps its current value for any option
 * Dart leaves out.
 */
package com.amap.flutter.map.core;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Receives the map options Dart sends, one setter an option (see ConvertUtil.interpretAMapOptions).
 */
public interface AMapOptionsSink {

    /**
     * Takes the channel value as it came, with no conversion to an AMap type.
     */
    void setInitialMarkers(Object markers);

    void setInitialPolygons(Object polygons);

    void setInitialPolylines(Object polylines);

    /**
     * The position's zoom, tilt or bearing is 0 when Dart left it out.
     */
    void setCamera(CameraPosition cameraPosition);

    /**
     * Gets the int from whatever Number Dart sent.
     */
    void setMapType(int mapType);

    void setCustomMapStyleOptions(CustomMapStyleOptions customMapStyleOptions);

    void setMyLocationStyle(MyLocationStyle myLocationStyle);

    void setMinZoomLevel(float minZoomLevel);

    void setMaxZoomLevel(float maxZoomLevel);

    void setLatLngBounds(LatLngBounds latLngBounds);

    void setTrafficEnabled(boolean trafficEnabled);

    void setTouchPoiEnabled(boolean touchPoiEnabled);

    void setBuildingsEnabled(boolean buildingsEnabled);

    void setUseTile(boolean useTile);

    void setLabelsEnabled(boolean labelsEnabled);

    void setCompassEnabled(boolean compassEnabled);

    void setScaleEnabled(boolean scaleEnabled);

    void setZoomGesturesEnabled(boolean zoomGesturesEnabled);

    void setScrollGesturesEnabled(boolean scrollGesturesEnabled);

    void setRotateGesturesEnabled(boolean rotateGesturesEnabled);

    void setTiltGesturesEnabled(boolean tiltGesturesEnabled);

    /**
     * Gets the int from any Number, so a fractional margin such as 10.7 arrives as 10.
     */
    void setLogoBottomMargin(int y);

    void setLogoLeftMargin(int x);
}
