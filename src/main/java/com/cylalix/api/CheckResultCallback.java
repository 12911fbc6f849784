/*
 * Reports a firmware patch check: versions and update flag, or an error.
 */
package com.cylalix.api;

/**
 * Outcome of FirmwarePatchCheck.
 */
public interface CheckResultCallback {
    void onSuccess(String updateVer, String destVer, String need_update);

    void onError(String code, String msg);
}
