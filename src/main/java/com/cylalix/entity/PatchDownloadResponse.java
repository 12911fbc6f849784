/*
 * Holds a patch update result; SUCCESS in returnCode means success, and any other code is reported
 * together with errMsg.
 */
package com.cylalix.entity;

/**
 * @Description : 补丁包更新响应
 */

public class PatchDownloadResponse {
    String returnCode;
    String errMsg;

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
}
