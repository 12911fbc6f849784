/*
 * Registers the app's Glide module, which enables the annotation-based API that supplies
 * GlideRequests, GlideRequest and GlideOptions.
 */
package net.yt.app.wear;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
