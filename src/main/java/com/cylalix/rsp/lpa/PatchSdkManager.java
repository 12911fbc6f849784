/*
 * Java side of the native typatchsdk library. Each patch and chip-lock operation is a native
 * method that returns a filled response object. The library is loaded in the constructor, which
 * the lazily created shared instance runs on the first getInstance call. init only stores the
 * transmitter in CmdTransmitManager.
 */
package com.cylalix.rsp.lpa;

import com.cylalix.api.CmdTransmit;
import com.cylalix.entity.CardLockResp;
import com.cylalix.entity.PatchCheckResponse;
import com.cylalix.entity.PatchDownloadResponse;

/**
 * @Description : SDK管理函数
 */

public class PatchSdkManager {
    private static PatchSdkManager instance;

    public PatchSdkManager() {
        try {
            System.loadLibrary("typatchsdk");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static PatchSdkManager getInstance() {
        if (instance == null) {
            instance = new PatchSdkManager();
        }
        return instance;
    }


    /**
     * 补丁包版本检查任务
     */
    public native PatchCheckResponse patchCheckTask(String eid, String sdkVersion);

    /**
     * 补丁包更新任务
     */
    public native PatchDownloadResponse patchDownloadTask(String eid, String sdkVersion);

    /**
     * 芯片锁接口-查询是否需要下载激活安全区应用
     * 如果返回未下载安全区或未激活安全区，调用downloadAndInstallSecureApp 进行下载激活安全区
     */
    public native CardLockResp isSecureAppExist(String eid, String sdkVersion);

    /**
     * 芯片锁接口 下载安装安全区签名、验签密钥安全区
     */
    public native CardLockResp downloadAndInstallSecureApp(String eid, String sdkVersion);

    /**
     * 芯片锁接口-查询安全区密钥是否存在
     * 如果返回不存在，则调用downloadSecureKey 进行下载密钥
     */
    public native CardLockResp isSecureKeyExist();

    /**
     * 芯片锁接口-下载安全区密钥
     */
    public native CardLockResp downloadSecureKey(String eid, String sdkVersion);

    /**
     * 芯片锁接口-删除安全区密钥,锁定芯片
     */
    public native CardLockResp deleteSecureKey();

    /**
     * 初始化SDK
     *
     * @param transmit 需要实现的接口
     */
    public static void init(CmdTransmit transmit) {
        // This is static and needs no instance, so it can run before or after getInstance.
        CmdTransmitManager.setCmdTransmit(transmit);
    }
}
