/*
 * Public entry point that forwards each patch and chip-lock operation to the shared native
 * PatchSdkManager. Every call that takes an eid also passes the fixed string from SdkVersion. init
 * stores the caller's transmitter in CmdTransmitManager. The patch methods turn the native return
 * code into one callback call, while the chip-lock methods reject an empty eid locally and
 * otherwise return the native result unchanged.
 */
package com.cylalix.api;

import android.text.TextUtils;

import com.cylalix.entity.CardLockResp;
import com.cylalix.entity.PatchCheckResponse;
import com.cylalix.entity.PatchDownloadResponse;
import com.cylalix.rsp.lpa.PatchSdkManager;

/**
 * @Description : SDK入口类
 */

public class TyPatchSDK implements TyPatchInterface {

    /**
     * Lazily created shared instance; the public constructor can still make others, and they all
     * use the same PatchSdkManager.
     */
    private static TyPatchSDK instance;
    private PatchSdkManager sdkManager = null;

    public TyPatchSDK() {
        // The first call anywhere constructs the manager, which loads the native library.
        sdkManager = PatchSdkManager.getInstance();
    }

    public static TyPatchSDK getInstance() {
        if (instance == null) {
            instance = new TyPatchSDK();
        }
        return instance;
    }

    /**
     * 补丁包版本检查
     */
    @Override
    public void FirmwarePatchCheck(String eid, final CheckResultCallback callback) {

        // The check runs synchronously on the calling thread, so the callback fires before this
        // method returns.
        PatchCheckResponse response = sdkManager.patchCheckTask(eid, SdkVersion());
        // A missing return code is reported as FAIL with a generic message, so each path ends in
        // exactly one callback.
        if (response.getReturnCode() == null) {
            callback.onError("FAIL", "unknown error");
            return;
        }

        // Only the exact string SUCCESS counts as success; any other code goes to onError together
        // with errMsg.
        if (response.getReturnCode().equals("SUCCESS")) {
            callback.onSuccess(response.getUpdateVer(), response.getDestVer(), response.getNeed_update());
        } else {
            callback.onError(response.getReturnCode(), response.getErrMsg());
        }


    }

    @Override
    public void FirmwarePatchUpadte(String eid, final UpdateResultCallback callback) {
        PatchDownloadResponse response = sdkManager.patchDownloadTask(eid, SdkVersion());
        if (response.getReturnCode() == null) {
            callback.onError("FAIL", "unknown error");
            return;
        }
        if (response.getReturnCode().equals("SUCCESS")) {
            callback.onSuccess();
        } else {
            callback.onError(response.getReturnCode(), response.getErrMsg());
        }
    }

    @Override
    public CardLockResp isNeedDownloadSecureApp(String eid) {
        // TextUtils.isEmpty is true for both null and "", and either one returns code -2 without
        // reaching native code.
        if (TextUtils.isEmpty(eid)) {
            CardLockResp cardLockResp = new CardLockResp();
            cardLockResp.setCode(-2);
            cardLockResp.setErrorMsg("eid 不能为空");
            return cardLockResp;
        }
        return sdkManager.isSecureAppExist(eid, SdkVersion());
    }

    @Override
    public CardLockResp downloadAndInstallSecureApp(String eid) {
        if (TextUtils.isEmpty(eid)) {
            CardLockResp cardLockResp = new CardLockResp();
            cardLockResp.setCode(-2);
            cardLockResp.setErrorMsg("eid 不能为空");
            return cardLockResp;
        }
        return sdkManager.downloadAndInstallSecureApp(eid, SdkVersion());
    }

    @Override
    public CardLockResp isSecureKeyExist() {
        return sdkManager.isSecureKeyExist();
    }

    @Override
    public CardLockResp downloadSecureKey(String eid) {
        if (TextUtils.isEmpty(eid)) {
            CardLockResp cardLockResp = new CardLockResp();
            cardLockResp.setCode(-2);
            cardLockResp.setErrorMsg("eid 不能为空");
            return cardLockResp;
        }
        return sdkManager.downloadSecureKey(eid, SdkVersion());
    }

    @Override
    public CardLockResp deleteSecureKey() {
        return sdkManager.deleteSecureKey();
    }

    @Override
    public void init(CmdTransmit transmit) {
        // The transmitter lives in a static field, so a later init call replaces it for every
        // instance.
        PatchSdkManager.init(transmit);
    }

    @Override
    public String SdkVersion() {
        return "1.0.3.0730.1.20570";
    }
}
