/*
 * Holds the result of a patch version check as plain strings. TyPatchSDK treats a null returnCode
 * as an unknown failure. On SUCCESS it passes updateVer, destVer and need_update to the callback,
 * and for any other code it passes errMsg.
 */
package com.cylalix.entity;

/**
 * @Description : 更新版本实体
 */

public class PatchCheckResponse {
    //返回码
    String returnCode;
    //错误信息
    String errMsg;
    String updateVer;
    String destVer;
    //是否执行补丁包更新
    String need_update;

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setUpdateVer(String updateVer) {
        this.updateVer = updateVer;
    }

    public String getUpdateVer() {
        return updateVer;
    }

    public void setDestVer(String destVer) {
        this.destVer = destVer;
    }

    public String getDestVer() {
        return destVer;
    }
    public void setNeed_update(String need_update) {
        this.need_update = need_update;
    }

    public String getNeed_update() {
        return need_update;
    }
}
