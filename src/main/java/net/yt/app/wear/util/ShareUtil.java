/*
 * Sends URLs, images, files and text to social platforms through the UMeng ShareAction builder,
 * with a result listener supplied by the caller. findShareMedia turns integer platform codes into
 * SHARE_MEDIA values, and an unknown code makes the int overloads return without sharing or
 * calling the listener. WhatsApp images, and URLs for the TWITTER and WHAT_APP codes, skip
 * ShareAction and start an Android share intent aimed at the com.whatsapp package instead.
 */
package net.yt.app.wear.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import net.yt.app.wear.R;

public class ShareUtil {

    /**
     * Platform codes used by the int overloads; findShareMedia maps each one to its SHARE_MEDIA
     * value.
     */
    private static final int FACEBOOK = 4;
    private static final int TWITTER = 5;
    private static final int WHAT_APP = 6;
    private static final int WEIXIN = 1;
    private static final int QQ = 3;
    private static final int WEIXIN_CIRCLE = 2 ;

    /**
     * Builds a web card with a title, a description and a thumbnail; an empty or null imagePath
     * falls back to the bundled logo drawable.
     */
    public static void shareUrl(Activity activity, SHARE_MEDIA platform, String title, String content, String uri, String imagePath, UMShareListener umShareListener) {
        UMWeb web = new UMWeb(uri);
        web.setTitle(title);
        UMImage umImage;
        if (!TextUtils.isEmpty(imagePath)) {
            umImage = new UMImage(activity, new File(imagePath));
        } else {
            umImage = new UMImage(activity, R.drawable.logo);
        }
        web.setThumb(umImage);
        web.setDescription(content);

        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * The file at imagePath becomes the image media directly; its existence is not checked here.
     */
    public static void shareImageLocal(Activity activity, SHARE_MEDIA platform, String imagePath, UMShareListener umShareListener) {
        UMImage umImage = new UMImage(activity, new File(imagePath));
        new ShareAction(activity)
                .withMedia(umImage)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * The listener gets onError whether or not createNewFile succeeds; a failure to create the
     * file is only printed.
     */
    public static void shareFile(Activity activity, SHARE_MEDIA platform, String path, UMShareListener umShareListener) {

        File file = new File(path);
        // A missing file is created empty and nothing is shared on this call; the listener hears
        // of it as an error. Only an existing file is handed to ShareAction.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (umShareListener != null) {
                umShareListener.onError(platform, new FileNotFoundException(path));
            }
        } else {
            new ShareAction(activity)
                    .withFile(file)
                    .withText("分享")
                    .withSubject("文件分享")
                    .setPlatform(platform)
                    .setCallback(umShareListener)
                    .share();
        }


    }

    /**
     * Sends text alone, with no title, link or media attached.
     */
    public static void shareText(Activity activity, SHARE_MEDIA platform, String content, UMShareListener umShareListener) {
        new ShareAction(activity)
                .withText(content)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * An unknown code ends the call silently, and the listener gets no callback.
     */
    public static void shareText(Activity activity, int platform, String content, UMShareListener umShareListener) {
        SHARE_MEDIA sharemedia = findShareMedia(platform);
        if (sharemedia == null) {
            return;
        }
        shareText(activity, sharemedia, content, umShareListener);
    }

    /**
     * Only the WHAT_APP code takes the intent path; every other known code goes through
     * shareImageLocal with the mapped platform.
     */
    public static void shareImage(Activity activity, int platform, String path, UMShareListener umShareListener) {
        SHARE_MEDIA platformFound = findShareMedia(platform);
        if (platformFound == null) {
            return;
        }

        switch (platform){
            case WHAT_APP:
                ArrayList<Uri> imageFiles = new ArrayList<>();
                File outputFile = new File(path);
                // FileProvider turns the file into a content URI under the authority packageName +
                // ".fileprovider". getUriForFile throws IllegalArgumentException when no
                // configured provider path covers the file, and that exception leaves this method.
                Uri uri = FileProvider.getUriForFile(
                        activity,
                        activity.getApplicationContext().getPackageName() + ".fileprovider",
                        outputFile
                );
                imageFiles.add(uri);

                Intent share = new Intent();
                share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setAction(Intent.ACTION_SEND_MULTIPLE); // 设置分享行为

                share.setType("image/*"); // 设置分享内容的类型
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_STREAM, imageFiles);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The listener is not called on this path, neither when the intent starts nor when
                // sharing completes.
                activity.startActivity(share);
                break;

            default:
                ShareUtil.shareImageLocal(activity, platformFound, path, umShareListener);
                break;
        }
    }

    /**
     * Maps the code and delegates; unknown codes do nothing.
     */
    public static void shareFile(Activity activity, int platform, String path, UMShareListener umShareListener) {
        SHARE_MEDIA platformFound = findShareMedia(platform);
        if (platformFound == null) {
            return;
        }

        ShareUtil.shareFile(activity, platformFound, path, umShareListener);

    }

    /**
     * TWITTER and WHAT_APP share one branch that starts a plain-text ACTION_SEND intent for
     * package com.whatsapp, with title as the subject and imagePath unused. All other known codes
     * go to the SHARE_MEDIA overload.
     */
    public static void shareUrl(Activity activity, int platform, String title, String content, String uri, String imagePath, UMShareListener umShareListener) {
        SHARE_MEDIA platformFound = findShareMedia(platform);
        if (platformFound == null) {
            return;
        }
        switch (platform){
            case TWITTER:
            case WHAT_APP:
                    Intent shareIntent = new Intent();
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setAction(Intent.ACTION_SEND); // 设置分享行为
                    shareIntent.setType("text/plain"); // 设置分享内容的类型
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title); // 分享的主题
                    try {
                        // Text and link are joined by a newline, so content "Hi" and uri "u" give
                        // "Hi\nu"; a null content becomes the text "null".
                        content = content + "\n" + uri;
                        shareIntent.putExtra(Intent.EXTRA_TEXT, content); // 分享的内容
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no activity accepts the intent, nothing is shared and the listener
                        // hears of it as an error.
                        activity.startActivity(shareIntent);
                    } catch (Exception e) {
                        if (umShareListener != null) {
                            umShareListener.onError(platformFound, e);
                        }
                    }
                    break;
            default:
                ShareUtil.shareUrl(activity, platformFound, title, content, uri, imagePath, umShareListener);
                break;
        }


    }

    /**
     * Returns null for any code outside the six constants, including 0. Each case returns the
     * mPlatform of that platform's toSnsPlatform result.
     */
    public static SHARE_MEDIA findShareMedia(int platform) {
        SHARE_MEDIA shareMedia = null;
        switch (platform) {
            case WEIXIN:
                shareMedia = SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform;
                break;
            case QQ:
                shareMedia = SHARE_MEDIA.QQ.toSnsPlatform().mPlatform;
                break;
            case WEIXIN_CIRCLE:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mPlatform;
                break;
            case FACEBOOK:
                shareMedia = SHARE_MEDIA.FACEBOOK.toSnsPlatform().mPlatform;
                break;
            case TWITTER:
                shareMedia = SHARE_MEDIA.TWITTER.toSnsPlatform().mPlatform;
                break;
            case WHAT_APP:
                shareMedia = SHARE_MEDIA.WHATSAPP.toSnsPlatform().mPlatform;
                break;
        }

        return shareMedia;
    }

}
