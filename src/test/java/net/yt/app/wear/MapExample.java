/*
 * Runnable example that plays the part of the map plugin's view and prints what happens instead of
 * asserting it. It starts AMapWebServiceStandIn and records the search SDK's privacy consent. It
 * then builds BaseMapController over MapRendererStandIn's map, with a channel whose Dart side only
 * prints and counts calls. Finally it issues a route search and a reverse geocode and waits until
 * the handler has counted two calls before stopping the service.
 */
package net.yt.app.wear;

import com.amap.api.maps.MapRendererStandIn;
import com.amap.api.services.core.ServiceSettings;
import com.amap.flutter.map.core.BaseMapController;
import com.amap.webservice.AMapWebServiceStandIn;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Plays the map plugin's view: a controller over the renderer's stand-in, with Dart's calls. */
@RunWith(RobolectricTestRunner.class)
public class MapExample {
    @Test
    public void run() throws Exception {
        AMapWebServiceStandIn webService = AMapWebServiceStandIn.start();
        // The app's privacy consent, which the search SDK asks for first.
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        BinaryMessenger messenger = new BinaryMessenger();
        // The counter is held in an array so the handler lambda can increment it.
        int[] answers = {0};
        messenger.setDartHandler("map", (call, result) -> {
            System.out.println("app -> Dart: " + call.method + " " + call.arguments);
            answers[0]++;
        });
        MapRendererStandIn renderer = new MapRendererStandIn();
        // The empty braces make an anonymous subclass of BaseMapController.
        BaseMapController controller = new BaseMapController(new MethodChannel(messenger, "map"), renderer.map) {
        };
        controller.initRouteSearch(RuntimeEnvironment.getApplication());
        // Prints whatever doMethodCall answers at once; search results instead reach the "map"
        // handler as separate calls.
        MethodChannel.Result print = new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println("reply: " + result);
            }

            public void error(String code, String message, Object details) { }

            public void notImplemented() { }
        };
        // A route search of type 1 between two points given as latitude, longitude lists.
        controller.doMethodCall(new MethodCall("route#search",
                Map.of("from", List.of(39.9087, 116.3975), "to", List.of(39.9163, 116.3972), "type", 1)), print);
        controller.doMethodCall(new MethodCall("search#regeocode", Map.of("latLng", List.of(39.9163, 116.3972))), print);
        // Blocks until two calls have reached the handler, so the service is not stopped while a
        // search is still answering.
        Dart.await(() -> answers[0] == 2);
        webService.stop();
    }
}
