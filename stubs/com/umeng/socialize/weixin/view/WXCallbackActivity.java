// Stand-in for Umeng's share SDK (a share service, not served): the activity WeChat returns to
// after a share; with no WeChat SDK behind it, it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
