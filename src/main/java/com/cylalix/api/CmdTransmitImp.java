package com.cylalix.api;

/**
 * @Description : 同步返回响应值
 */

public interface CmdTransmitImp extends CmdTransmit {

    /**
     * 用apdu卡填充更新且回传响应
     *
     * @param apdu 发送的APDU指令
     * @return 处理后的APDU响应
     */
    String transmitUpdatePatchApdu(String apdu);

    /**
     * 用apdu卡锁且回传响应
     *
     * @param apdu 发送的APDU指令
     * @return 处理后的APDU响应
     */
    String transmitCardLockApdu(String apdu);

}
