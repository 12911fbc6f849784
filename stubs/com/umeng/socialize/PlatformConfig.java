// Stand-in for Umeng's share SDK (a share service, not served): the FileProvider authority that
// shared files go through. The platforms' keys are taken and not kept: handing content to the
// platform's app with an intent needs none.
package com.umeng.socialize;

public class PlatformConfig {
    static String fileProvider;

    public static void setFileProvider(String authority) {
        fileProvider = authority;
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
    }
}
