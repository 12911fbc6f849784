/*
 * Checks ShareUtil's sharing calls under Robolectric by reading the intents a plain Activity was
 * asked to start and the callbacks collected in heard. JUnit makes a new instance for each test,
 * so the activity, listener and list start fresh, and FileProvider's static cache is cleared so
 * file URIs resolve against this test's folders. The last test checks startup effects instead: a
 * static analytics flag set during initialisation, and an exported wxapi callback activity that
 * finishes at once.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.commonsdk.statistics.AnalyticsConstants;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import net.yt.app.wear.prirazo.wxapi.WXEntryActivity;
import net.yt.app.wear.util.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 14: sharing through the share service's stand-in and plain intents, and Umeng's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Built per test instance, so started intents from one test never show up in another.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    {
        // FileProvider keeps each authority's roots for the process; each test has new folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
    /**
     * Each callback is recorded as its kind plus the platform name, so assertions compare plain
     * strings such as "start WEIXIN".
     */
    private final List<String> heard = new ArrayList<>();
    private final UMShareListener listener = new UMShareListener() {
        public void onStart(SHARE_MEDIA platform) {
            heard.add("start " + platform);
        }

        public void onResult(SHARE_MEDIA platform) {
            heard.add("result " + platform);
        }

        public void onError(SHARE_MEDIA platform, Throwable error) {
            heard.add("error " + platform);
        }
    };

    @Test
    public void textReachesThePlatformsAppAndTheListenerHearsIt() {
        // Platform code 1 sends a plain ACTION_SEND to the package com.tencent.mm and reports
        // start then result; code 0 starts nothing and adds no callbacks, so heard keeps its two
        // entries.
        ShareUtil.shareText(activity, 1, "hello", listener);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("start WEIXIN", "result WEIXIN"), heard);

        ShareUtil.shareText(activity, 0, "hello", listener);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, heard.size());
    }

    @Test
    public void whatsAppImagesAndTwitterUrlsUsePlainIntents() throws Exception {
        // The image is created inside the cache dir so the fileprovider authority can turn it into
        // a content URI.
        File image = new File(activity.getCacheDir(), "photo.png");
        assertTrue(image.createNewFile());
        ShareUtil.shareImage(activity, 6, image.getPath(), listener);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri uri = sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", uri.getScheme());
        assertEquals(BuildConfig.APPLICATION_ID + ".fileprovider", uri.getAuthority());

        // Code 5 sends the message and the URL joined by a newline; neither this nor the image
        // share reaches the listener, so heard stays empty.
        ShareUtil.shareUrl(activity, 5, "Title", "Try this", "https://example.com/a", null, listener);
        assertEquals("Try this\nhttps://example.com/a",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aMissingFileIsCreatedAndNotShared() {
        File missing = new File(activity.getCacheDir(), "log.txt");
        // The first call on a missing path creates the file and starts nothing; the second, on the
        // now existing file, sends it as a content URI under the subject 文件分享.
        ShareUtil.shareFile(activity, 1, missing.getPath(), listener);
        assertTrue(missing.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShareUtil.shareFile(activity, 1, missing.getPath(), listener);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        assertEquals("文件分享", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theAppStartsUmengAndWeChatFindsItsCallback() throws Exception {
        // Set by UmInitConfig.UMinit alone.
        assertTrue(AnalyticsConstants.SUB_PROCESS_EVENT);
        // The callback is named by the app id plus ".wxapi.WXEntryActivity"; it must be exported
        // so another app can start it, and setup alone is enough for it to finish.
        ComponentName callback = new ComponentName(BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity");
        assertTrue(activity.getPackageManager().getActivityInfo(callback, 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
