/*
 * Listens for local broadcasts from the DFU service and turns them into calls on one registered
 * OTAUpdateCallback. register creates a single receiver and stores the callback in companion state
 * that all instances share. onReceive reads that state for each event, and unregister removes the
 * receiver and clears both fields. Log broadcasts are forwarded as text, while state broadcasts
 * are split by state code into progress, failure and finish reports.
 */
package com.prirazo.otaserver.ota_server

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class DfuBroadcastReceiver: BroadcastReceiver() {
    companion object {

        /**
         * The one registered instance, which is non-null exactly while registered; it is the guard
         * that makes register run only once.
         */
        private var mReceiver: DfuBroadcastReceiver? = null
        var TAG = "DfuBroadcastReceiver"
        var mOTAUpdateCallback: OTAUpdateCallback? = null
        fun register(context: Context, callback: OTAUpdateCallback) {
            Log.d(TAG, "DfuBroadcastReceiver register called")
            // A second register call while already registered is ignored, so its callback does not
            // replace the first one.
            if (null == mReceiver) {
                mOTAUpdateCallback = callback
                mReceiver = DfuBroadcastReceiver()
                val receiver = mReceiver
                if (null != receiver) {
                    val mMgr = LocalBroadcastManager.getInstance(context)
                    val intentFilter = IntentFilter()
                    intentFilter.addAction("Sifli.dfu.broadcast.BROADCAST_LOG")
                    intentFilter.addAction("Sifli.dfu.broadcast.BROADCAST_DFU_STATE")
                    mMgr.registerReceiver(receiver, intentFilter)
                }
            }
        }

        fun unregister(context: Context) {
            Log.d(TAG, "DfuBroadcastReceiver unregister called")
            val receiver = mReceiver
            // Calling unregister when nothing is registered does nothing.
            if (null != receiver) {
                val manager = LocalBroadcastManager.getInstance(context)
                manager.unregisterReceiver(receiver)
                mReceiver = null
                mOTAUpdateCallback = null
            }
        }
    }

    /**
     * Last progress value reported, which starts at 0 on each new receiver, so a first progress of
     * 0 is not forwarded.
     */
    private var mProgress: Int = 0

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.d(TAG, "onReceive called $action")
        when (action) {
            "Sifli.dfu.broadcast.BROADCAST_LOG" -> {
                val logInfo = intent.getStringExtra("Sifli.dfu.extra.EXTRA_LOG_INFO")
                Log.d(TAG, "OTA Update Log = $logInfo")
                // A missing log extra is passed on as an empty string.
                mOTAUpdateCallback?.onLog(logInfo ?: "")
            }

            "Sifli.dfu.broadcast.BROADCAST_DFU_STATE" -> {
                // Both extras default to -1 when absent; that state matches no branch below, so it
                // is only logged.
                val state = intent.getIntExtra("Sifli.dfu.broadcast.EXTRA_DFU_STATE", -1)
                val eventCode = intent.getIntExtra("Sifli.dfu.broadcast.EXTRA_DFU_STATE_RESULT", -1)
                Log.d(TAG, "state = $state result = $eventCode")
                when (state) {
                    // progress update
                    20 -> {
                        val dfuCurrentProgress = intent.getIntExtra("Sifli.dfu.broadcast.EXTRA_PROGRESS", 0)
                        // Repeated values are dropped, so progress broadcasts 5, 5, 6 yield
                        // onProgress(5) then onProgress(6).
                        if (dfuCurrentProgress != this.mProgress) {
                            this.mProgress = dfuCurrentProgress
                            mOTAUpdateCallback?.onProgress(dfuCurrentProgress)
                        }
                    }

                    // download interrupted
                    41 -> {
                        Log.e(TAG, "SIFLI_DFU_DOWNLOAD_INTERRUPT $eventCode")
                        mOTAUpdateCallback?.onFailed("dfu download interrupt")
                    }

                    40 -> {
                    }

                    // service finished
                    19 -> {
                        // Reset so the next update reports its progress from the start.
                        this.mProgress = 0
                        if (eventCode == 0) {
                            mOTAUpdateCallback?.onSuccess()
                        } else {
                            Log.e(TAG, "dfu service exit $eventCode")
                            var errorMessage = "dfu service error exit $eventCode"
                            // Result 11 gets a fixed Chinese message instead of the generic one
                            // carrying the code.
                            if (eventCode == 11) {
                                errorMessage = "码表电量过低"
                            }
                            mOTAUpdateCallback?.onFailed(errorMessage)
                        }
                    }

                    else -> if (eventCode == 0) Log.d(TAG, "state DFU_STATE_OK")
                }
            }
        }
    }
}
