/*
 * Sets up the native side when Flutter configures the engine: music, the registered plugins, the
 * OTA plugin, and one background channel that the SPP connector and the patch SDK's transport both
 * use. Pause and resume are passed on to the plugins.
 */
package net.yt.app.wear;

import androidx.annotation.NonNull;

import com.cylalix.api.TyPatchSDK;
import com.prirazo.otaserver.ota_server.OtaServerPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import net.yt.app.wear.music.MusicManager;
import net.yt.app.wear.util.PluginUtils;
import net.yt.app.wear.util.SppConnectorManager;

/**
 * The launcher activity: joins the native parts to the Flutter engine's channels.
 */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        MusicManager.get().init(getApplicationContext());
        PluginUtils.getInstance().registerPlugin(this, flutterEngine);
        flutterEngine.getPlugins().add(new OtaServerPlugin());
        // Created once and handed to both SppConnectorManager and TransportManager, so their calls
        // to Dart go out on a single channel object.
        MethodChannel backgroundChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(), "background_channel");
        SppConnectorManager.getInstance().init(this);
        SppConnectorManager.getInstance().setMethodChannel(backgroundChannel);
        TyPatchSDK.getInstance().init(TransportManager.getInstance(this, backgroundChannel));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PluginUtils is reached through getInstance, so pause and resume act on the same object
        // that configureFlutterEngine registered plugins with.
        PluginUtils.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginUtils.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        // The transmitter answers on this engine's channel; a relaunch hands the SDK a new one.
        TransportManager.Companion.setInstance(null);
        super.onDestroy();
    }
}
