// Stand-in for Umeng's share SDK (a share service, not served): an image from a file or a resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UMImage {
    public final File file;
    public final Uri resourceUri;

    public UMImage(Context context, File file) {
        this.file = file;
        this.resourceUri = null;
    }

    public UMImage(Context context, int resourceId) {
        this.file = null;
        this.resourceUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
    }
}
