// Stand-in for Umeng's share SDK (a share service, not served): share() hands what was set to the
// platform's app with an ACTION_SEND intent, then tells the listener how that went.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private String subject;
    private UMWeb web;
    private UMImage image;
    private File file;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withFile(File file) {
        this.file = file;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.appPackage)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (web != null) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
                intent.putExtra(Intent.EXTRA_TEXT, (web.description == null ? "" : web.description + "\n") + web.url);
                image = web.thumb;
            } else {
                intent.setType(image != null ? "image/*" : file != null ? "*/*" : "text/plain");
            }
            if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
            if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            Uri stream = file != null ? contentUri(file)
                    : image == null ? null : image.file != null ? contentUri(image.file) : image.resourceUri;
            if (stream != null) intent.putExtra(Intent.EXTRA_STREAM, stream);
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        // onResult fires once the platform's app has started, before the user shares or cancels,
        // whereas the real SDK reports the result when the platform answers.
        if (listener != null) listener.onResult(platform);
    }

    private Uri contentUri(File shared) {
        return FileProvider.getUriForFile(activity, PlatformConfig.fileProvider, shared);
    }
}
