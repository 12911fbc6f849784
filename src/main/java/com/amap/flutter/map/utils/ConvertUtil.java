package com.amap.flutter.map.utils;

import android.location.Location;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.amap.flutter.map.core.AMapOptionsSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the map channel's values and AMap's types. The forms Dart uses:
 * <ul>
 * <li>a point: {@code [latitude, longitude]}; bounds: {@code [southwest point, northeast point]};</li>
 * <li>a camera position: {@code {"target": point, "zoom", "tilt", "bearing"}};</li>
 * <li>a camera update: a list whose first item names it: {@code ["newCameraPosition", position]},
 * {@code ["newLatLng", point]}, {@code ["newLatLngZoom", point, zoom]},
 * {@code ["newLatLngBounds", bounds, padding]}, {@code ["zoomTo", zoom]};</li>
 * <li>map options: a map keyed by the AMapOptionsSink setter's name without "set", first letter
 * lower case ("mapType", "camera", "compassEnabled", ...); "myLocationStyle" is
 * {@code {"enabled": bool}}, "customMapStyleOptions" is
 * {@code {"enabled": bool, "styleData": bytes, "styleExtraData": bytes}}.</li>
 * </ul>
 */
public class ConvertUtil {

    /**
     * Index 0 is the latitude and index 1 the longitude, so [39.9, 116.4] gives LatLng(39.9,
     * 116.4). A null, a non-list or a one-item list throws.
     */
    public static LatLng toLatLng(Object o) {
        List<?> point = (List<?>) o;
        return new LatLng(toDouble(point.get(0)), toDouble(point.get(1)));
    }

    /**
     * Reads the same two-item form as toLatLng, but into the search services' point type.
     */
    public static LatLonPoint toLatLonPoint(Object o) {
        List<?> point = (List<?>) o;
        return new LatLonPoint(toDouble(point.get(0)), toDouble(point.get(1)));
    }

    /**
     * A null point becomes null, so an absent coordinate reaches Dart as null and not as an empty
     * list.
     */
    public static List<Double> latLngToList(LatLng latLng) {
        return latLng == null ? null : listOf(latLng.latitude, latLng.longitude);
    }

    public static List<Double> latLonPointToList(LatLonPoint point) {
        return point == null ? null : listOf(point.getLatitude(), point.getLongitude());
    }

    /**
     * The southwest corner must come first and the northeast corner second, each in toLatLng's
     * form.
     */
    public static LatLngBounds toLatLngBounds(Object o) {
        List<?> bounds = (List<?>) o;
        return new LatLngBounds(toLatLng(bounds.get(0)), toLatLng(bounds.get(1)));
    }

    /**
     * A missing zoom, tilt or bearing becomes 0 through toFloat, but a missing target throws. For
     * example, {"target": [30, 120], "zoom": 12} gives zoom 12, tilt 0 and bearing 0.
     */
    public static CameraPosition toCameraPosition(Object o) {
        Map<?, ?> position = (Map<?, ?>) o;
        return new CameraPosition(toLatLng(position.get("target")), toFloat(position.get("zoom")),
                toFloat(position.get("tilt")), toFloat(position.get("bearing")));
    }

    /**
     * Writes the same keys that toCameraPosition reads, so a map sent back can be read in again;
     * the float fields are boxed as Float.
     */
    public static Map<String, Object> cameraPositionToMap(CameraPosition position) {
        if (position == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("target", latLngToList(position.target));
        map.put("zoom", position.zoom);
        map.put("tilt", position.tilt);
        map.put("bearing", position.bearing);
        return map;
    }

    /**
     * The first item picks the factory method and the items after it are its arguments. For
     * example, ["zoomTo", 15] gives zoomTo(15f). A list too short for its kind throws an index
     * error.
     */
    public static CameraUpdate toCameraUpdate(Object o) {
        List<?> update = (List<?>) o;
        switch ((String) update.get(0)) {
            case "newCameraPosition":
                return CameraUpdateFactory.newCameraPosition(toCameraPosition(update.get(1)));
            case "newLatLng":
                return CameraUpdateFactory.newLatLng(toLatLng(update.get(1)));
            case "newLatLngZoom":
                return CameraUpdateFactory.newLatLngZoom(toLatLng(update.get(1)), toFloat(update.get(2)));
            case "newLatLngBounds":
                // The padding must be a non-null Number; it is truncated to int.
                return CameraUpdateFactory.newLatLngBounds(toLatLngBounds(update.get(1)), ((Number) update.get(2)).intValue());
            case "zoomTo":
                return CameraUpdateFactory.zoomTo(toFloat(update.get(1)));
            default:
                // Any name other than these five fails loudly instead of moving the camera in some
                // default way.
                throw new IllegalArgumentException("unknown camera update " + update.get(0));
        }
    }

    /**
     * The position uses the same [lat, lng] list as points elsewhere; time is Location's epoch
     * milliseconds, as a long.
     */
    public static Map<String, Object> location2Map(Location location) {
        Map<String, Object> map = new HashMap<>();
        map.put("latLng", listOf(location.getLatitude(), location.getLongitude()));
        map.put("accuracy", location.getAccuracy());
        map.put("altitude", location.getAltitude());
        map.put("bearing", location.getBearing());
        map.put("speed", location.getSpeed());
        map.put("time", location.getTime());
        return map;
    }

    /**
     * A POI without a coordinate gets a null latLng through latLngToList.
     */
    public static Map<String, Object> poiToMap(Poi poi) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", poi.getPoiId());
        map.put("name", poi.getName());
        map.put("latLng", latLngToList(poi.getCoordinate()));
        return map;
    }

    /** Distance in metres, duration in seconds, and each step with its polyline as points. */
    public static Map<String, Object> pathToMap(WalkPath path) {
        // Steps keep the order the route gives them.
        List<Map<String, Object>> steps = new ArrayList<>();
        for (WalkStep step : path.getSteps()) {
            steps.add(stepToMap(step.getInstruction(), step.getRoad(), step.getDistance(), step.getDuration(), step.getPolyline()));
        }
        // The two-argument overload adds the fields every Path has, so walk and ride routes
        // produce the same map shape.
        return pathToMap(path, steps);
    }

    /**
     * Same shape as the walk version, so Dart can read both kinds of route with one parser.
     */
    public static Map<String, Object> pathToMap(RidePath path) {
        List<Map<String, Object>> steps = new ArrayList<>();
        for (RideStep step : path.getSteps()) {
            steps.add(stepToMap(step.getInstruction(), step.getRoad(), step.getDistance(), step.getDuration(), step.getPolyline()));
        }
        return pathToMap(path, steps);
    }

    /**
     * Distance and duration come from the Path base type, and the already built step list goes
     * under "steps".
     */
    private static Map<String, Object> pathToMap(Path path, List<Map<String, Object>> steps) {
        Map<String, Object> map = new HashMap<>();
        map.put("distance", path.getDistance());
        map.put("duration", path.getDuration());
        map.put("steps", steps);
        return map;
    }

    /**
     * Takes the step's fields one at a time, so both step types can share this builder.
     */
    private static Map<String, Object> stepToMap(String instruction, String road, float distance, float duration, List<LatLonPoint> polyline) {
        List<List<Double>> points = new ArrayList<>();
        // A null polyline gives an empty list, so "polyline" always holds a list.
        if (polyline != null) {
            for (LatLonPoint point : polyline) {
                points.add(latLonPointToList(point));
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("instruction", instruction);
        map.put("road", road);
        map.put("distance", distance);
        map.put("duration", duration);
        map.put("polyline", points);
        return map;
    }

    /** Calls the sink's setter for each option present in the map. */
    public static void interpretAMapOptions(Object o, AMapOptionsSink sink) {
        // A null options map sets nothing; casting null does not throw.
        Map<?, ?> options = (Map<?, ?>) o;
        if (options == null) {
            return;
        }
        Object value;
        // Each option is applied only when its key is present and non-null, in this fixed order,
        // with camera first and logo margins last.
        if ((value = options.get("camera")) != null) sink.setCamera(toCameraPosition(value));
        if ((value = options.get("mapType")) != null) sink.setMapType(((Number) value).intValue());
        if ((value = options.get("customMapStyleOptions")) != null) {
            Map<?, ?> style = (Map<?, ?>) value;
            // Style is enabled only for Boolean.TRUE, so an absent or non-boolean "enabled" means
            // disabled. Missing style bytes are passed on as null.
            sink.setCustomMapStyleOptions(new CustomMapStyleOptions().setEnable(Boolean.TRUE.equals(style.get("enabled")))
                    .setStyleData((byte[]) style.get("styleData")).setStyleExtraData((byte[]) style.get("styleExtraData")));
        }
        if ((value = options.get("myLocationStyle")) != null) {
            // Only the show flag is read from Dart; the style's other fields stay at
            // MyLocationStyle's defaults.
            sink.setMyLocationStyle(new MyLocationStyle().showMyLocation(Boolean.TRUE.equals(((Map<?, ?>) value).get("enabled"))));
        }
        // toFloat accepts integers too, so a zoom sent as 3 becomes 3.0f.
        if ((value = options.get("minZoomLevel")) != null) sink.setMinZoomLevel(toFloat(value));
        if ((value = options.get("maxZoomLevel")) != null) sink.setMaxZoomLevel(toFloat(value));
        if ((value = options.get("latLngBounds")) != null) sink.setLatLngBounds(toLatLngBounds(value));
        // Boolean flags are cast directly, so a non-boolean value throws ClassCastException and no
        // later options are applied.
        if ((value = options.get("trafficEnabled")) != null) sink.setTrafficEnabled((Boolean) value);
        if ((value = options.get("touchPoiEnabled")) != null) sink.setTouchPoiEnabled((Boolean) value);
        if ((value = options.get("buildingsEnabled")) != null) sink.setBuildingsEnabled((Boolean) value);
        if ((value = options.get("useTile")) != null) sink.setUseTile((Boolean) value);
        if ((value = options.get("labelsEnabled")) != null) sink.setLabelsEnabled((Boolean) value);
        if ((value = options.get("compassEnabled")) != null) sink.setCompassEnabled((Boolean) value);
        if ((value = options.get("scaleEnabled")) != null) sink.setScaleEnabled((Boolean) value);
        if ((value = options.get("zoomGesturesEnabled")) != null) sink.setZoomGesturesEnabled((Boolean) value);
        if ((value = options.get("scrollGesturesEnabled")) != null) sink.setScrollGesturesEnabled((Boolean) value);
        if ((value = options.get("rotateGesturesEnabled")) != null) sink.setRotateGesturesEnabled((Boolean) value);
        if ((value = options.get("tiltGesturesEnabled")) != null) sink.setTiltGesturesEnabled((Boolean) value);
        // Margins are truncated to int, so 10.7 becomes 10.
        if ((value = options.get("logoBottomMargin")) != null) sink.setLogoBottomMargin(((Number) value).intValue());
        if ((value = options.get("logoLeftMargin")) != null) sink.setLogoLeftMargin(((Number) value).intValue());
    }

    /**
     * Latitude is put first, matching the index-0 read in toLatLng and toLatLonPoint.
     */
    private static List<Double> listOf(double latitude, double longitude) {
        List<Double> list = new ArrayList<>(2);
        list.add(latitude);
        list.add(longitude);
        return list;
    }

    /**
     * Unlike toFloat, a null here throws a NullPointerException on unboxing.
     */
    private static double toDouble(Object o) {
        return ((Number) o).doubleValue();
    }

    /**
     * A null becomes 0f; toCameraPosition relies on this for optional fields.
     */
    private static float toFloat(Object o) {
        return o == null ? 0f : ((Number) o).floatValue();
    }
}
