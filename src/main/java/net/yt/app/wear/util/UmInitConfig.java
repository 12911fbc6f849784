/*
 * Configures the Umeng analytics and sharing SDK: it initializes with an app key, the "default"
 * channel and the phone device type, registers a file provider authority built from the package
 * name, and sets keys for three sharing platforms.
 */
package net.yt.app.wear.util;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class UmInitConfig {
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    private static final String TAG = "UmInitConfig";
    private Handler handler;

    public void UMinit(Context context) {
        String channel = "default";

        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel
                , UMConfigure.DEVICE_TYPE_PHONE, null);
        PlatformConfig.setFileProvider(context.getApplicationContext()
                .getPackageName() + ".fileprovider");

        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        // Uncaught exceptions are left to other handlers instead of being collected here.
        MobclickAgent.setCatchUncaughtExceptions(false);

        UMConfigure.setProcessEvent(true);
        // Pages are recorded automatically rather than through manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

    }
}
