// Stand-in for AMap's web service (a server this machine can't reach): a small HTTPS server on
// this machine that answers the search SDK's requests with results computed from each request,
// in the JSON the SDK parses. No map data: a route is the straight line between its ends, an
// address is built from the point, POIs are named after the keyword and lie inside the circle.
// The SDK is pointed here through its own host hook (AMapUtilCoreApi.setNetProxy). It speaks
// HTTPS on Android 9 and later, so the server's key is the JVM's trust store
// (javax.net.ssl.trustStore, made by the build with keytool).
package com.amap.webservice;

import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AMapWebServiceStandIn {
    private static final double EARTH_RADIUS_M = 6371000;
    private static final double WALK_SPEED_M_S = 1.2;
    private static final double RIDE_SPEED_M_S = 4;
    private static final double WALK_LIMIT_M = 100000;
    private static final double RIDE_LIMIT_M = 500000;
    private final HttpsServer server;

    private AMapWebServiceStandIn(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server on the loopback address and points the search SDK at it. */
    public static AMapWebServiceStandIn start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        AMapWebServiceStandIn standIn = new AMapWebServiceStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        String address = InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        AMapUtilCoreApi.setNetProxy((host, path) -> address);
        return standIn;
    }

    public void stop() {
        AMapUtilCoreApi.setNetProxy(null);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), params).toString();
        } catch (JSONException | RuntimeException e) {
            answer = "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\",\"infocode\":\"20000\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/v3/geocode/regeo":
                return regeo(point(params.get("location")), "all".equals(params.get("extensions")));
            case "/v3/direction/walking":
                return route(params, WALK_SPEED_M_S, WALK_LIMIT_M, false);
            case "/v4/direction/bicycling":
                return route(params, RIDE_SPEED_M_S, RIDE_LIMIT_M, true);
            case "/v3/place/around":
            case "/v3/place/text":
                return places(params);
            default:
                return ok();
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "1").put("info", "OK").put("infocode", "10000");
    }

    /** A point is "longitude,latitude"; returns {latitude, longitude}. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[1]), Double.parseDouble(parts[0])};
    }

    private static String text(double[] point) {
        return String.format(Locale.US, "%.6f,%.6f", point[1], point[0]);
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** The point northM metres north and eastM metres east of from. */
    private static double[] offset(double[] from, double northM, double eastM) {
        double lat = from[0] + Math.toDegrees(northM / EARTH_RADIUS_M);
        double lng = from[1] + Math.toDegrees(eastM / (EARTH_RADIUS_M * Math.cos(Math.toRadians(from[0]))));
        return new double[]{lat, lng};
    }

    private static JSONObject regeo(double[] at, boolean withPois) throws JSONException {
        String province = String.format(Locale.US, "Province %d", (int) Math.floor(at[0]));
        String city = String.format(Locale.US, "City %.1f", at[0]);
        String district = String.format(Locale.US, "District %.2f", at[1]);
        String street = String.format(Locale.US, "Street %.3f", at[0]);
        String number = String.valueOf((int) Math.round(Math.abs(at[1] * 1000) % 1000));
        // citycode and adcode are digits cut from the coordinates, e.g. longitude 116.40 gives
        // adcode 11640, not the six-digit administrative region codes the real service returns, so
        // they match no region table.
        JSONObject component = new JSONObject().put("country", "Stand-in").put("province", province)
                .put("city", city).put("citycode", String.valueOf((int) Math.abs(at[0] * 10)))
                .put("district", district).put("adcode", String.valueOf((int) Math.abs(at[1] * 100)))
                .put("township", "").put("neighborhood", new JSONObject().put("name", "").put("type", ""))
                .put("building", new JSONObject().put("name", "").put("type", ""))
                .put("streetNumber", new JSONObject().put("street", street).put("number", number)
                        .put("location", text(at)).put("direction", "North").put("distance", "0"));
        JSONObject regeocode = new JSONObject().put("addressComponent", component)
                .put("formatted_address", province + " " + city + " " + district + " " + street + " " + number);
        JSONArray pois = new JSONArray();
        if (withPois) {
            pois.put(new JSONObject().put("id", "P" + text(at)).put("name", "Place at " + text(at))
                    .put("type", "").put("location", text(at)).put("address", street + " " + number).put("distance", "0"));
        }
        return ok().put("regeocode", regeocode.put("pois", pois));
    }

    /** The straight line from origin to destination, refused past the mode's range. */
    private static JSONObject route(Map<String, String> params, double speed, double limit, boolean v4) throws JSONException {
        double[] from = point(params.get("origin")), to = point(params.get("destination"));
        double metres = distance(from, to);
        if (metres > limit) {
            return v4 ? new JSONObject().put("errcode", 30007).put("errmsg", "OVER_DIRECTION_RANGE").put("data", new JSONObject())
                    : new JSONObject().put("status", "0").put("info", "OVER_DIRECTION_RANGE").put("infocode", "20803");
        }
        // Distance is the great-circle length, and duration is that length over a fixed speed,
        // e.g. 1200 m walking at 1.2 m/s gives 1000 s, where the real service measures and times a
        // path along roads.
        long distance = Math.round(metres), duration = Math.round(metres / speed);
        JSONObject step = new JSONObject().put("instruction", "Go straight " + distance + " metres")
                .put("orientation", "").put("road", "").put("action", "").put("polyline", text(from) + ";" + text(to));
        JSONObject path = new JSONObject();
        if (v4) {
            step.put("distance", distance).put("duration", duration);
            path.put("distance", distance).put("duration", duration);
        } else {
            step.put("distance", String.valueOf(distance)).put("duration", String.valueOf(duration));
            path.put("distance", String.valueOf(distance)).put("duration", String.valueOf(duration));
        }
        JSONObject route = new JSONObject().put("origin", text(from)).put("destination", text(to))
                .put("paths", new JSONArray().put(path.put("steps", new JSONArray().put(step))));
        return v4 ? new JSONObject().put("data", route).put("errcode", 0).put("errmsg", "OK") : ok().put("route", route);
    }

    /** A page of POIs named after the keyword, spread inside the search circle when there is one. */
    private static JSONObject places(Map<String, String> params) throws JSONException {
        String keyword = params.getOrDefault("keywords", "");
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("offset", "10"));
        String city = params.getOrDefault("city", "");
        // Without a location the POIs circle the point 0,0, and city only fills cityname; it does
        // not place the results as the real text search does.
        double[] centre = params.containsKey("location") ? point(params.get("location")) : new double[]{0, 0};
        double radius = Double.parseDouble(params.getOrDefault("radius", "0"));
        JSONArray pois = new JSONArray();
        for (int i = 0; i < size; i++) {
            int n = (page - 1) * size + i + 1;
            double angle = Math.toRadians(n * 37);
            double reach = radius * n / (n + 1.0);
            double[] at = offset(centre, reach * Math.cos(angle), reach * Math.sin(angle));
            pois.put(new JSONObject().put("id", "P" + n).put("name", keyword + " " + n).put("type", keyword)
                    .put("typecode", "000000").put("address", "Street " + n).put("location", text(at))
                    .put("distance", String.valueOf(Math.round(distance(centre, at))))
                    .put("pname", "Province").put("cityname", city).put("adname", "District"));
        }
        // Every page holds exactly offset POIs and count just echoes offset, so paging never runs
        // out of results, unlike the real search, where count is the total of matches and pages
        // past it come back short or empty.
        return ok().put("count", String.valueOf(size)).put("pois", pois);
    }
}
