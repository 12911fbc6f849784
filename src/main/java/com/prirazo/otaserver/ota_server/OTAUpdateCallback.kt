/*
 * Receives log text, failure reasons, success and progress from an update.
 */
package com.prirazo.otaserver.ota_server

interface OTAUpdateCallback {
    fun onLog(logInfo: String)
    fun onFailed(reason: String)
    fun onSuccess()
    fun onProgress(progress: Int)
}
