/*
 * Starts firmware updates by packing a device address, a mode and file paths into an Intent and
 * starting the DFU service with it. All three start methods set the same fixed speed, window,
 * progress and frequency extras. They differ only in the mode default, the path extras they add
 * and the label stored in updateType. Progress and results do not come back from these calls but
 * arrive as local broadcasts handled by DfuBroadcastReceiver, so addOtaCallback should be called
 * before a start method and removeOtaCallback after the update ends.
 */
package com.prirazo.otaserver.ota_server

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.sifli.dfulibrary.SifliDfuService
import java.io.File

object OTAManager {

    /**
     * Overwritten with "OTA", "DFU" or "ROOT" by whichever start method ran last.
     */
    var updateType: String = "OTA"

    /**
     * Only the first callback registered is kept until removeOtaCallback is called.
     */
    fun addOtaCallback(context: Context, callback: OTAUpdateCallback) {
        DfuBroadcastReceiver.register(context, callback)
    }

    fun removeOtaCallback(context: Context) {
        DfuBroadcastReceiver.unregister(context)
    }

    fun startOtaUpdate(
        context: Context, address: String, ctrlPath: String, comPath: String, dfuMode: Int?
    ) {
        updateType = "OTA"
        Log.d("OTAManager", "startOtaUpdate called mac: $address")
        Log.d("OTAManager", "startOtaUpdate ctrlPath = $ctrlPath \n" +
                "comPath = $comPath")
        val intent = Intent(context, SifliDfuService::class.java)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DEVICE_ADDRESS", address)
        // A null dfuMode becomes 0 here, while the other two start methods default to 2.
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_MODE", dfuMode ?: 0)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_SPEED_MODE", 1)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_SPEED_WINDOW", 10)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_PROGRESS_MODE", 0)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_FREQUENCY", 0)


        // A path that is empty or points to no existing file is left out of the Intent entirely
        // rather than passed as a blank.
        if (isFileExist(ctrlPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_FILE_PATH", ctrlPath)
        }

        if (isFileExist(comPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_OTA_MANAGER_PATCH", comPath)
        }
        Log.d("OTAManager", "startService called")
        // Returns as soon as the service is asked to start, and the update itself runs
        // asynchronously.
        context.startService(intent)
    }


    /**
     * Puts the same extras as startRootUpdate; only the label and the parameter order differ.
     */
    fun startDfuUpdate(
        context: Context,
        address: String,
        ctrlPath: String,
        hcpuPath: String,
        lcpuPath: String,
        resPath: String,
        fontPath: String,
        exPath: String,
        dfuMode: Int?
    ) {
        updateType = "DFU"
        Log.d("OTAManager", "startDfuUpdate called mac: $address")
        val intent = Intent(context, SifliDfuService::class.java)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DEVICE_ADDRESS", address)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_MODE", dfuMode ?: 2)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_SPEED_MODE", 1)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_SPEED_WINDOW", 10)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_PROGRESS_MODE", 0)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_FREQUENCY", 0)

        if (isFileExist(ctrlPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_FILE_PATH", ctrlPath)
        }

        if (isFileExist(hcpuPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_HCPU_PATH", hcpuPath)
        }

        if (isFileExist(lcpuPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_LCPU_PATH", lcpuPath)
        }

        if (isFileExist(resPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_RES_PATH", resPath)
        }

        if (isFileExist(fontPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_FONT_PATH", fontPath)
        }

        if (isFileExist(exPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_EX_PATH", exPath)
        }
        context.startService(intent)

    }

    /**
     * Here exPath comes before resPath and fontPath, unlike in startDfuUpdate, so positional
     * callers must follow this order.
     */
    fun startRootUpdate(
        context: Context,
        address: String,
        ctrlPath: String,
        hcpuPath: String,
        lcpuPath: String,
        exPath: String,
        resPath: String,
        fontPath: String,
        dfuMode: Int?
    ) {
        updateType = "ROOT"
        Log.d("OTAManager", "startRootUpdate called mac：$address")
        val intent = Intent(context, SifliDfuService::class.java)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DEVICE_ADDRESS", address)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_MODE", dfuMode ?: 2)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_SPEED_MODE", 1)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_DFU_SPEED_WINDOW", 10)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_PROGRESS_MODE", 0)
        intent.putExtra("Sifli.dfu.broadcast.EXTRA_FREQUENCY", 0)

        if (isFileExist(ctrlPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_FILE_PATH", ctrlPath)
        }

        if (isFileExist(hcpuPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_HCPU_PATH", hcpuPath)
        }

        if (isFileExist(lcpuPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_LCPU_PATH", lcpuPath)
        }

        if (isFileExist(exPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_EX_PATH", exPath)
        }

        if (isFileExist(resPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_RES_PATH", resPath)
        }

        if (isFileExist(fontPath)) {
            intent.putExtra("Sifli.dfu.broadcast.INIT_FONT_PATH", fontPath)
        }
        context.startService(intent)
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty path returns false without touching
     * the file system. Otherwise the result is File.exists, so a path to a file that was deleted
     * also yields false and its extra is skipped.
     */
    private fun isFileExist(filePath: String): Boolean {
        if (TextUtils.isEmpty(filePath)) {
            return false
        }
        val file = File(filePath)
        return file.exists()
    }
}
