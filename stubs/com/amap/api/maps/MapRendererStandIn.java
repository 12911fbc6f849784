// Stand-in for AMap's map renderer (native code, not runnable here): a delegate behind a real
// AMap that keeps the camera and the listeners the map registers, records what is set on the map,
// and lets the host fire the map's events. Nothing is drawn.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IUiSettings;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapRendererStandIn {
    public final AMap map;
    /** What was set on the map and its UI settings, by method name ("ui." before the latter). */
    public final Map<String, Object> settings = new HashMap<>();
    /** The tile overlays on the map, by name. */
    public final Map<String, TileOverlay> overlays = new LinkedHashMap<>();
    private final Map<String, List<Object>> listeners = new HashMap<>();
    private final IGlOverlayLayer overlayLayer;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);

    public MapRendererStandIn() {
        map = new AMap(proxy(IAMap.class, this::onMap));
        overlayLayer = proxy(IGlOverlayLayer.class, (method, args) ->
                method.getName().equals("removeOverlay") ? overlays.remove(args[0]) != null : null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object value = handler.handle(method, args);
            Class<?> returns = method.getReturnType();
            if (value != null || !returns.isPrimitive() || returns == void.class) return value;
            return returns == boolean.class ? (Object) false : returns == float.class ? (Object) 0f
                    : returns == double.class ? (Object) 0d : returns == long.class ? (Object) 0L : (Object) 0;
        });
    }

    private interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    private Object onMap(Method method, Object[] args) {
        String name = method.getName();
        if (name.startsWith("addOn") && name.endsWith("Listener")) {
            listeners.computeIfAbsent(name, key -> new ArrayList<>()).add(args[0]);
            return null;
        }
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
                move((CameraUpdate) args[0]);
                return null;
            case "animateCameraWithDurationAndCallback":
                move((CameraUpdate) args[0]);
                if (args[2] != null) ((AMap.CancelableCallback) args[2]).onFinish();
                return null;
            case "getAMapUiSettings":
                return new UiSettings(proxy(IUiSettings.class, (m, a) -> {
                    if (m.getName().startsWith("set")) settings.put("ui." + m.getName(), a[0]);
                    return null;
                }));
            case "addTileOverlay":
                TileOverlay overlay = new TileOverlay(overlayLayer, (TileOverlayOptions) args[0], "TileOverlay" + overlays.size());
                overlays.put(overlay.getId(), overlay);
                return overlay;
            case "getMapScreenShot":
                Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                shot.eraseColor(Color.LTGRAY);
                ((AMap.OnMapScreenShotListener) args[0]).onMapScreenShot(shot);
                return null;
            default:
                if (args != null && args.length == 1 && (name.startsWith("set") || name.startsWith("show"))) {
                    settings.put(name, args[0]);
                }
                return null;
        }
    }

    /** Applies an update to the camera: a target, zoom, tilt and bearing where it gives them. */
    private void move(CameraUpdate update) {
        AbstractCameraUpdateMessage message = update.getCameraUpdateFactoryDelegate();
        LatLng target = camera.target;
        float zoom = camera.zoom, tilt = camera.tilt, bearing = camera.bearing;
        if (message.bounds != null) {
            target = new LatLng((message.bounds.southwest.latitude + message.bounds.northeast.latitude) / 2,
                    (message.bounds.southwest.longitude + message.bounds.northeast.longitude) / 2);
        }
        if (message.cameraPosition != null) {
            if (message.cameraPosition.target != null) target = message.cameraPosition.target;
            zoom = Float.isNaN(message.cameraPosition.zoom) ? zoom : message.cameraPosition.zoom;
            tilt = Float.isNaN(message.cameraPosition.tilt) ? tilt : message.cameraPosition.tilt;
            bearing = Float.isNaN(message.cameraPosition.bearing) ? bearing : message.cameraPosition.bearing;
        }
        if (!Float.isNaN(message.zoom) && message.zoom != 0) zoom = message.zoom;
        moveTo(new CameraPosition(target, zoom, tilt, bearing));
    }

    private List<Object> listeners(String name) {
        return listeners.getOrDefault(name, new ArrayList<>());
    }

    /** Host part: the camera moves to position, as after a gesture. */
    public void moveTo(CameraPosition position) {
        camera = position;
        for (Object l : listeners("addOnCameraChangeListener")) ((AMap.OnCameraChangeListener) l).onCameraChange(position);
        for (Object l : listeners("addOnCameraChangeListener")) ((AMap.OnCameraChangeListener) l).onCameraChangeFinish(position);
    }

    /** Host part: the map has loaded. */
    public void load() {
        for (Object l : listeners("addOnMapLoadedListener")) ((AMap.OnMapLoadedListener) l).onMapLoaded();
    }

    /** Host part: a tap on the map. */
    public void tap(LatLng point) {
        for (Object l : listeners("addOnMapClickListener")) ((AMap.OnMapClickListener) l).onMapClick(point);
    }

    /** Host part: a long press on the map. */
    public void longPress(LatLng point) {
        for (Object l : listeners("addOnMapLongClickListener")) ((AMap.OnMapLongClickListener) l).onMapLongClick(point);
    }

    /** Host part: a tap on a point of interest. */
    public void tapPoi(Poi poi) {
        for (Object l : listeners("addOnPOIClickListener")) ((AMap.OnPOIClickListener) l).onPOIClick(poi);
    }

    /** Host part: a new location fix. */
    public void locate(Location location) {
        for (Object l : listeners("addOnMyLocationChangeListener")) ((AMap.OnMyLocationChangeListener) l).onMyLocationChange(location);
    }
}
