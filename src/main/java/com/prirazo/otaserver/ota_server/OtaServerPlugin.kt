/*
 * Bridges a Flutter app to OTAManager's update routines. Dart calls on the "ota_server" method
 * channel start one of three update variants with file paths read from the call arguments. The
 * callback registered at attach turns progress, failure, success and log reports into maps pushed
 * over the "ota_server_event" event channel. Events only reach Dart while a listener holds the
 * sink.
 */
package com.prirazo.otaserver.ota_server

import android.content.Context
import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class OtaServerPlugin: FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  /**
   * Set in onAttachedToEngine; any method call or detach before attach would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var context: Context
  /**
   * Stays null until Dart subscribes; callbacks arriving while it is null are dropped by the safe
   * calls rather than queued.
   */
  private var eventSink: EventChannel.EventSink? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ota_server")
    channel.setMethodCallHandler(this)

    EventChannel(flutterPluginBinding.binaryMessenger, "ota_server_event")
            .setStreamHandler(this)
    this.context = flutterPluginBinding.applicationContext

    // The step field is read from OTAManager.updateType when each event fires, so it reflects the
    // update running at that moment.
    OTAManager.addOtaCallback(context, object : OTAUpdateCallback {
      override fun onProgress(progress: Int) {
        val eventData = mapOf(
          "step" to OTAManager.updateType,
          "result" to "onProgress",
          "p" to "$progress"
        )
        // Progress is sent as a string, so a progress of 42 arrives in Dart as "42", not as a
        // number.
        eventSink?.success(eventData)
      }

      override fun onFailed(reason: String) {
        val eventData = mapOf(
          "step" to OTAManager.updateType,
          "result" to "onFailed",
          "reason" to reason
        )
        eventSink?.success(eventData)
      }

      override fun onSuccess() {
        val eventData = mapOf(
          "step" to OTAManager.updateType,
          "result" to "onSuccess"
        )
        eventSink?.success(eventData)
      }

      // Log lines use the fixed step "LOG" so the Dart side can tell them apart from update-result
      // events.
      override fun onLog(logInfo: String) {
        val eventData = mapOf(
          "step" to "LOG",
          "result" to logInfo
        )
        eventSink?.success(eventData)
      }
    })
  }


  /**
   * Each new listener replaces the previous sink, so only the latest subscriber receives events.
   */
  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    eventSink = null
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if(call.method == "startNorV1"){
      // A missing string argument becomes an empty string, while a missing mode stays null and is
      // passed on as null.
      val identifier = call.argument<String>("identifier") ?: ""
      val ctrlPath = call.argument<String>("ctrlPath") ?: ""
      val comPath = call.argument<String>("comPath") ?: ""
      val mode = call.argument<Int>("mode")
      OTAManager.startOtaUpdate(context,identifier,ctrlPath,comPath,mode)
      // The Dart future completes as soon as the start call returns; the outcome arrives only
      // through the event channel.
      result.success(null)
    }
    else if(call.method == "startNorV2"){
      val identifier = call.argument<String>("identifier") ?: ""
      val ctrlPath = call.argument<String>("ctrlPath") ?: ""
      val hcpuPath = call.argument<String>("hcpuPath") ?: ""
      val lcpuPath = call.argument<String>("lcpuPath") ?: ""
      val resPath = call.argument<String>("resPath") ?: ""
      val fontPath = call.argument<String>("fontPath") ?: ""
      val exPath = call.argument<String>("exPath") ?: ""
      val mode = call.argument<Int>("mode")
      OTAManager.startDfuUpdate(context,identifier,ctrlPath,hcpuPath,lcpuPath,resPath,fontPath,exPath,mode)
      result.success(null)
    }
    else if(call.method == "startNandUpdate"){
      val identifier = call.argument<String>("identifier") ?: ""
      val ctrlPath = call.argument<String>("ctrlPath") ?: ""
      val hcpuPath = call.argument<String>("hcpuPath") ?: ""
      val lcpuPath = call.argument<String>("lcpuPath") ?: ""
      val exPath = call.argument<String>("exPath") ?: ""
      val resPath = call.argument<String>("resPath") ?: ""
      val fontPath = call.argument<String>("fontPath") ?: ""
      val mode = call.argument<Int>("mode")
      // Unlike startDfuUpdate, this call takes exPath before resPath and fontPath, so keep the
      // argument order matched to each function.
      OTAManager.startRootUpdate(context,identifier,ctrlPath,hcpuPath,lcpuPath,exPath,resPath,fontPath,mode)
      result.success(null)
    }
    else if(call.method == "listenProgress"){
      // Progress is delivered through the event channel; the call is only answered.
      result.success(null)
    }
    else {
      // Any other method name is reported back as not implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    // The callback is removed by the same application context used to add it.
    OTAManager.removeOtaCallback(context)
  }


}
