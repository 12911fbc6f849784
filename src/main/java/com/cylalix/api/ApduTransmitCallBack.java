/*
 * Callback an asynchronous transmitter uses to report an APDU response or an error.
 */
package com.cylalix.api;

public interface ApduTransmitCallBack {

    // 执行成功，result返回结果
    void onSuccess(String result);

    // 执行失败，错误信息为error
    void onError(String error);


}
