package com.cylalix.api;

/**
 * @Description : 空接口，必须实现CmdTransmitImp/AsynCmdTransmitImp任意接口
 */

public interface CmdTransmit {
}
