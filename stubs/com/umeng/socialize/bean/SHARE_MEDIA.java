// Stand-in for Umeng's share SDK (a share service, not served): the platforms and their apps.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    FACEBOOK("com.facebook.katana"),
    TWITTER("com.twitter.android"),
    WHATSAPP("com.whatsapp");

    /** The package of the platform's app, which receives the shared content. */
    public final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public SnsPlatform toSnsPlatform() {
        return new SnsPlatform(this);
    }
}
