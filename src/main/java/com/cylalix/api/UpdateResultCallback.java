/*
 * Reports a firmware patch update: plain success, or an error code.
 */
package com.cylalix.api;

/**
 * Outcome of FirmwarePatchUpadte.
 */
public interface UpdateResultCallback {
    void onSuccess();

    void onError(String code, String msg);
}
