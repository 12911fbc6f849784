/*
 * Tests BaseMapController's handling of Dart's calls on the channel "map". Each test sends calls
 * through doMethodCall and checks three things: the renderer's recorded settings, overlays and
 * camera; the immediate reply; and the calls the controller sends back, which the handler collects
 * in sent. Search results arrive after the call returns, so tests read them with last, which waits
 * for the named method. start grants privacy consent to the search SDK before initRouteSearch, and
 * stop shuts the web service down.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.amap.api.maps.MapRendererStandIn;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.ServiceSettings;
import com.amap.flutter.map.core.BaseMapController;
import com.amap.webservice.AMapWebServiceStandIn;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 15: the map controller over the renderer's stand-in, searching the web service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final MapRendererStandIn renderer = new MapRendererStandIn();
    /**
     * Every call the controller sends to Dart, in arrival order; tests clear it before repeating a
     * method.
     */
    private final List<MethodCall> sent = new ArrayList<>();
    private AMapWebServiceStandIn webService;
    private BaseMapController controller;

    @Before
    public void start() throws Exception {
        BinaryMessenger messenger = new BinaryMessenger();
        messenger.setDartHandler("map", (call, result) -> sent.add(call));
        controller = new BaseMapController(new MethodChannel(messenger, "map"), renderer.map) {
        };
        webService = AMapWebServiceStandIn.start();
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        controller.initRouteSearch(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        webService.stop();
    }

    /** Sends a call as Dart does and returns its reply, or "none" while there is none. */
    private Object call(String method, Object arguments) {
        // The reply is read as soon as doMethodCall returns, so a call answered later reads as
        // "none". A value sent to success, even null, replaces it.
        Object[] reply = {"none"};
        controller.doMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
                reply[0] = "error " + code;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    /**
     * Waits until a call of that name has arrived, then returns the arguments of the latest one.
     */
    private Map<?, ?> last(String method) throws InterruptedException {
        Dart.await(() -> sent.stream().anyMatch(call -> call.method.equals(method)));
        Map<?, ?> found = null;
        for (MethodCall call : sent) {
            if (call.method.equals(method)) found = (Map<?, ?>) call.arguments;
        }
        return found;
    }

    @Test
    public void updateAppliesTheOptionsAndRepliesWithTheCamera() throws Exception {
        // The reply's camera gives the target as a latitude, longitude list and the zoom as the
        // float 12f. The same map must reach Dart as camera#onMoveEnd's position.
        Map<?, ?> camera = (Map<?, ?>) call("map#update", Map.of("options", Map.of("mapType", 2, "trafficEnabled", true,
                "compassEnabled", false, "camera", Map.of("target", List.of(39.9, 116.4), "zoom", 12))));
        assertEquals(List.of(39.9, 116.4), camera.get("target"));
        assertEquals(12f, camera.get("zoom"));
        assertEquals(2, renderer.settings.get("setMapType"));
        assertEquals(true, renderer.settings.get("setTrafficEnabled"));
        // UI settings are recorded under keys prefixed with "ui.".
        assertEquals(false, renderer.settings.get("ui.setCompassEnabled"));
        assertEquals(camera, last("camera#onMoveEnd").get("position"));
    }

    @Test
    public void cameraMovesAndAnAnimationWithCallbackReportsItsEnd() throws Exception {
        // A camera update is a list: its kind, then that kind's arguments.
        call("camera#move", Map.of("cameraUpdate", List.of("newLatLngZoom", List.of(31.2, 121.5), 15)));
        assertEquals(new LatLng(31.2, 121.5), renderer.map.getCameraPosition().target);
        assertEquals(15f, renderer.map.getCameraPosition().zoom, 0);
        // With animated and needCallBack, the zoom is applied and Dart gets
        // camera#onAnimateCameraFinish with empty arguments.
        call("camera#move", Map.of("cameraUpdate", List.of("zoomTo", 9), "animated", true, "needCallBack", true));
        assertEquals(9f, renderer.map.getCameraPosition().zoom, 0);
        assertEquals(Map.of(), last("camera#onAnimateCameraFinish"));
    }

    @Test
    public void waitForMapIsAnsweredOnLoadAndAtOnceAfter() {
        MethodCall wait = new MethodCall("map#waitForMap", null);
        List<Object> replies = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) {
                replies.add("loaded");
            }

            public void error(String code, String message, Object details) { }

            public void notImplemented() { }
        };
        // Before the renderer loads, waitForMap keeps the result unanswered. load answers it once,
        // and a later wait is answered at once.
        controller.doMethodCall(wait, result);
        assertTrue(replies.isEmpty());
        renderer.load();
        assertEquals(1, replies.size());
        controller.doMethodCall(wait, result);
        assertEquals(2, replies.size());
    }

    @Test
    public void snapshotRepliesPngBytes() {
        // The reply must begin with the PNG signature bytes 0x89 P N G.
        byte[] png = (byte[]) call("map#takeSnapshot", null);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void routesAreSearchedAndARefusalSendsOnlyTheEnds() throws Exception {
        // Type 1 between these points gives errorCode 1000 and a path of 1112 metres, within 1,
        // and duration 927. Type 0 over the same points gives duration 278.
        call("route#search", Map.of("from", List.of(39.90, 116.40), "to", List.of(39.91, 116.40), "type", 1));
        Map<?, ?> walk = last("route#searched");
        assertEquals(1000, walk.get("errorCode"));
        Map<?, ?> path = (Map<?, ?>) walk.get("data");
        assertEquals(1112f, (float) path.get("distance"), 1);
        assertEquals(927L, path.get("duration"));
        sent.clear();
        call("route#search", Map.of("from", List.of(39.90, 116.40), "to", List.of(39.91, 116.40), "type", 0));
        assertEquals(278L, ((Map<?, ?>) last("route#searched").get("data")).get("duration"));
        sent.clear();
        // A destination far away is refused: the reply holds only errorCode, other than 1000, plus
        // the two ends, and no data.
        call("route#search", Map.of("from", List.of(39.90, 116.40), "to", List.of(31.23, 121.47), "type", 1));
        Map<?, ?> refused = last("route#searched");
        assertEquals(Map.of("errorCode", refused.get("errorCode"), "from", List.of(39.90, 116.40),
                "to", List.of(31.23, 121.47)), refused);
        assertTrue((int) refused.get("errorCode") != 1000);
    }

    @Test
    public void poisAreSearchedInTheCircleAndTheSameQueryPages() throws Exception {
        // Page 1 of size 2 within 1000 metres of the centre. The first point's distance is checked
        // with Location.distanceBetween.
        call("search#poi", Map.of("keyWord", "coffee", "index", 1, "size", 2, "city", "Beijing",
                "location", List.of(39.9, 116.4), "range", 1000));
        List<?> first = (List<?>) last("search#poiSearched").get("data");
        assertEquals(2, first.size());
        Map<?, ?> poi = (Map<?, ?>) first.get(0);
        assertEquals("coffee 1", poi.get("title"));
        float[] metres = new float[1];
        Location.distanceBetween(39.9, 116.4, (double) poi.get("latitude"), (double) poi.get("longitude"), metres);
        assertTrue(metres[0] <= 1000);
        sent.clear();
        // Same keyword and city with no circle, page 2 of size 2: it starts at coffee 3, so
        // numbering continues across pages.
        call("search#poi", Map.of("keyWord", "coffee", "index", 2, "size", 2, "city", "Beijing"));
        assertEquals("coffee 3", ((Map<?, ?>) ((List<?>) last("search#poiSearched").get("data")).get(0)).get("title"));
    }

    @Test
    public void regeocodeSendsTheAddress() throws Exception {
        call("search#regeocode", Map.of("latLng", List.of(39.9, 116.4)));
        Map<?, ?> address = last("search#regeocodeSearched");
        assertEquals(1000, address.get("errorCode"));
        assertEquals("City 39.9", address.get("city"));
        // The poi name formats longitude before latitude, each with six decimals.
        assertEquals("Place at 116.400000,39.900000", address.get("poiName"));
        assertTrue(((String) address.get("formatAddress")).startsWith("Province 39"));
    }

    @Test
    public void mapEventsReachDartAndLocationsOnlyWhileShown() throws Exception {
        // A tap on the renderer reaches Dart as map#onTap with the point as a latitude, longitude
        // list.
        renderer.tap(new LatLng(39.9, 116.4));
        assertEquals(List.of(39.9, 116.4), last("map#onTap").get("latLng"));
        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        renderer.locate(fix);
        // Checked without waiting, since nothing may arrive before myLocationStyle is enabled.
        assertFalse(sent.stream().anyMatch(call -> call.method.equals("location#changed")));
        // Once map#update enables myLocationStyle, the same fix is sent as location#changed.
        call("map#update", Map.of("options", Map.of("myLocationStyle", Map.of("enabled", true))));
        renderer.locate(fix);
        assertEquals(List.of(39.9, 116.4), ((Map<?, ?>) last("location#changed").get("location")).get("latLng"));
    }

    @Test
    public void tilesAreAddedOnceAndRemoved() {
        // Enabling tiles twice still adds one overlay, and disabling removes it.
        controller.setUseTile(true);
        controller.setUseTile(true);
        assertEquals(1, renderer.overlays.size());
        controller.setUseTile(false);
        assertTrue(renderer.overlays.isEmpty());
        // A null reply, rather than "none", means clearDisk answered success with null.
        assertNull(call("map#clearDisk", null));
    }
}
