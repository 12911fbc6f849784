/*
 * Bridges a native APDU transmit interface to Flutter by posting each APDU as a "transmitApdu"
 * channel call and returning the Dart reply through the caller's callback. A coroutine waits for
 * that reply for up to 15 seconds. The companion object holds one lazily created instance, so
 * native code can reach the same channel.
 */
package net.yt.app.wear

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cylalix.api.ApduTransmitCallBack
import com.cylalix.api.AsynCmdTransmitImp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransportManager(
    private val context: Context,
    private val methodChannel: MethodChannel
) : AsynCmdTransmitImp {

    companion object {
        private const val TAG = "TransportManager"
        private var instance: TransportManager? = null
        private val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getInstance(context: Context, channel: MethodChannel): TransportManager? {

            // Only the first call builds the instance; later calls return it and ignore the
            // context and channel they pass.
            if (getInstance() == null) {
                setInstance(TransportManager(context, channel))
            }

            return getInstance()
        }

        fun getInstance(): TransportManager? {
            return TransportManager.instance
        }

        fun setInstance(instance: TransportManager?) {
            TransportManager.instance = instance
        }
    }

    override fun transmitUpdatePatchApdu(apdu: String, callBack: ApduTransmitCallBack) {

        // Runs on IO so that the blocking wait in sendApdu never holds the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val response = sendApdu(apdu)
            Log.i("TAG", "transmitUpdatePatchApdu: " + response)
            // The text "null" covers a timeout, a channel error, notImplemented and a success with
            // a null result, so each of these reaches onError with "null".
            if (response != "null") {
                callBack.onSuccess(response)
            } else {
                callBack.onError(response)
            }
        }
    }

    // Sends the APDU through the Flutter channel and waits up to 15 s for the reply; "null" means no result.
    private suspend fun sendApdu(apdu: String): String {
        var resultString: String = "null"
        val latch = CountDownLatch(1)
        // invokeMethod is called on the main thread, and the result callbacks that release the
        // latch also arrive there.
        withContext(Dispatchers.Main) {
            methodChannel.invokeMethod("transmitApdu", apdu, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    Log.e("TAG", "invokeMethod success: " + result)
                    resultString = result?.toString() ?: "null"
                    latch.countDown()
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    Log.e("TAG", "invokeMethod error: " + errorMessage)
                    latch.countDown()
                }

                override fun notImplemented() {
                    Log.e("TAG", "invokeMethod notImplemented")
                    latch.countDown()
                }
            })
        }
        try {
            withContext(Dispatchers.IO) {
                // The await result is ignored, so after 15 s without a reply resultString is still
                // "null".
                latch.await(15, TimeUnit.SECONDS)
            }
        } catch (e: InterruptedException) {
            Log.e(TAG, "sendApdu:InterruptedException")
        }
        return resultString
    }

    override fun transmitCardLockApdu(apdu: String?, callBack: ApduTransmitCallBack?) {
        // The double-bang operators throw NullPointerException if either argument is null, before
        // any coroutine starts.
        transmitUpdatePatchApdu(apdu!!, callBack!!)
    }
}
