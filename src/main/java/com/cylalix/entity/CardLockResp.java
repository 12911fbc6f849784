package com.cylalix.entity;

/**
 * Result of a card lock call: code 0 is success, any other code comes with an error message.
 */
public class CardLockResp {
    private int code;
    private String errorMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
