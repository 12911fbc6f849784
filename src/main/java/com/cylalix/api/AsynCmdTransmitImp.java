package com.cylalix.api;

/**
 * @Description : 异步返回响应值
 */

public interface AsynCmdTransmitImp extends CmdTransmit {

    /**
     * 用apdu卡填充更新且回传响应
     *
     * @param apdu         发送的APDU指令
     * @param callBack 回调返回接口
     */
    void transmitUpdatePatchApdu(String apdu, ApduTransmitCallBack callBack);

    /**
     * 用apdu卡锁且回传响应
     *
     * @param apdu         发送的APDU指令
     * @param callBack 回调返回接口
     */
    void transmitCardLockApdu(String apdu, ApduTransmitCallBack callBack);

}
