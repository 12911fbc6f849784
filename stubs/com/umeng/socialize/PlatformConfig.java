// Stand-in for Umeng's share SDK (a share service, not served): the platforms' keys and the
// FileProvider authority that shared files go through.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static String fileProvider;
    static final Map<SHARE_MEDIA, String[]> keys = new HashMap<>();

    public static void setFileProvider(String authority) {
        fileProvider = authority;
    }

    public static void setWeixin(String appId, String appSecret) {
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
        keys.put(SHARE_MEDIA.TWITTER, new String[]{consumerKey, consumerSecret});
    }
}
