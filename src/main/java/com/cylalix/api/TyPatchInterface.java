package com.cylalix.api;

import com.cylalix.entity.CardLockResp;

/**
 * Call init before any other method; without a transmitter every APDU exchange yields null. For
 * the secure app and the key, call the check method first and then the download method.
 */
public interface TyPatchInterface {
    /**
     * 初始化sdk
     *
     * @param transmit （CmdTransmitImp/AsynCmdTransmitImp接口）
     */
    void init(CmdTransmit transmit);


    /**
     * 返回esim-sdk的版本号，包括补丁包版本号
     *
     * @return sdk版本号
     */
    String SdkVersion();

    /**
     * 补丁包版本检查（服务器请求）
     *
     * @param eid      eid
     * @param callback 补丁包版本结果检查的回调
     */
    void FirmwarePatchCheck(String eid, CheckResultCallback callback);


    /**
     * 补丁包更新（执行补丁包的增量更新）
     *
     * @param eid      eid
     * @param callback 补丁包更新结果的回调
     */
    void FirmwarePatchUpadte(String eid, UpdateResultCallback callback);

    /**
     * 芯片锁接口-查询是否需要下载激活安全区应用
     * 如果返回未下载安全区或未激活安全区，调用downloadAndInstallSecureApp 进行下载激活安全区
     */
    CardLockResp isNeedDownloadSecureApp(String eid);

    /**
     * 芯片锁接口 下载安装安全区签名、验签密钥安全区
     */
    CardLockResp downloadAndInstallSecureApp(String eid);

    /**
     * 芯片锁接口-查询安全区密钥是否存在
     * 如果返回不存在，则调用downloadSecureKey 进行下载密钥
     */
    CardLockResp isSecureKeyExist();

    /**
     * 芯片锁接口-下载安全区密钥
     */
    CardLockResp downloadSecureKey(String eid);

    /**
     * 芯片锁接口-删除安全区密钥,锁定芯片
     */
    CardLockResp deleteSecureKey();
}
