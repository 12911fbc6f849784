/*
 * Extends Glide's RequestBuilder so that every chained option call keeps the GlideRequest type.
 * Each override calls the parent and casts the result back. The cast holds because the parent
 * returns this builder or a clone of it, and a clone keeps the runtime class. GlideRequests
 * creates instances through its as method. getDownloadOnlyRequest copies the current builder into
 * a File request.
 */
package net.yt.app.wear;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * The Glide generated version of {@link RequestBuilder}; contains a
 * collection of all the generated API methods in {@link RequestBuilder} and
 * {@link RequestOptions}.
 *
 * <p>Do not modify this code. Since it is generated, it's possible to introduce bugs
 * by modifying it.
 *
 * <p>When {@link RequestOptions} and/or
 * {@link RequestBuilder} methods are finalized, any duplicate custom methods in
 * {@link GlideOptions} can be removed.
 *
 * <p>Prefer to put any custom implementations in {@link GlideOptions}.
 *
 * <p>This class requires Generated Request Builders be explicitly enabled using
 * {@link GlideExtension} or
 * {@link GlideType}.
 *
 * @param <TranscodeType> The type that the resource will be decoded to.
 */
@SuppressWarnings({"unchecked", "checkstyle:all"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {
  /**
   * This constructor is not meant to be used directly and is required to override all public and
   * protected constructors in RequestBuilder. We provide this constructor so that RequestBuilder
   * subclasses like GlideRequest can be returned from methods like {@link
   * #apply(BaseRequestOptions)} without having to cast the result of the RequestBuilder method to
   * GlideRequest and deal with nullability and cast failures.
   */
  @SuppressWarnings("PMD.UnnecessaryConstructor")
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    // Starts from the other builder's model and options but changes the output type to
    // transcodeClass, as getDownloadOnlyRequest does with File.
    super(transcodeClass, other);
  }

  /**
   * This constructor is not meant to be used directly and is required to override all public and
   * protected constructors in RequestBuilder. We provide this constructor to implicity override the
   * Javadoc for this constructor because our Javadoc is otherwise incorrect.
   */
  @SuppressWarnings("PMD.UnnecessaryConstructor")
  GlideRequest(
      Glide glide,
      RequestManager requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    // Empty builder tied to the given Glide instance and request manager; GlideRequests.as uses
    // this for every new chain.
    super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Carries this request's model and settings over to a File result and then applies the
    // parent's preset options for download-only loads.
    return new GlideRequest(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * @see RequestBuilder#sizeMultiplier(float)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // Glide accepts only multipliers from 0 to 1 and throws otherwise; 0.5 on a 200x100 target
    // loads at 100x50.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see RequestBuilder#useUnlimitedSourceGeneratorsPool(boolean)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
      boolean useUnlimitedSourceGeneratorsPool) {
    // Like every override here, this returns the parent's result cast back; a subclass that
    // returned a different builder type would make these casts fail.
    return (GlideRequest<TranscodeType>) super
        .useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
  }

  /**
   * @see RequestBuilder#useAnimationPool(boolean)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(useAnimationPool);
  }

  /**
   * @see RequestBuilder#onlyRetrieveFromCache(boolean)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(
      boolean onlyRetrieveFromCache) {
    // With true, the load fails rather than fetching the source when neither the memory cache nor
    // the disk cache holds the resource.
    return (GlideRequest<TranscodeType>) super
        .onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  /**
   * @see RequestBuilder#diskCacheStrategy(DiskCacheStrategy)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(
      DiskCacheStrategy strategy) {
    // The strategy decides which data, source or transformed, is written to and read from the disk
    // cache.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  /**
   * @see RequestBuilder#priority(Priority)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> priority(Priority priority) {
    // Orders this load against other pending loads.
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * @see RequestBuilder#placeholder(Drawable)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
    // Shown in the target while the load runs.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  /**
   * @see RequestBuilder#placeholder(int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  /**
   * @see RequestBuilder#fallback(Drawable)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(Drawable drawable) {
    // Shown when the model is null; without a fallback, Glide shows the error drawable in that
    // case.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  /**
   * @see RequestBuilder#fallback(int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  /**
   * @see RequestBuilder#error(Drawable)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(Drawable drawable) {
    // Shown when the load fails.
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  /**
   * @see RequestBuilder#error(int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  /**
   * @see RequestBuilder#theme(Resources.Theme)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
    // Theme used when Glide resolves drawable resources for this request.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  /**
   * @see RequestBuilder#skipMemoryCache(boolean)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(
      boolean skipMemoryCache) {
    // With true, the memory cache is neither read nor written for this load; the disk cache still
    // applies.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  /**
   * @see RequestBuilder#override(int, int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Replaces the target's measured size; override(300, 200) decodes near 300x200 whatever the
    // view measures.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * @see RequestBuilder#override(int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    // Square shorthand: override(64) behaves as override(64, 64).
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  /**
   * @see RequestBuilder#signature(Key)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> signature(Key key) {
    // The key becomes part of the cache key, so changing it forces a fresh load of the same model.
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  /**
   * @see RequestBuilder#set(Option, Object)
   */
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> set(
      Option<Y> option, Y y) {
    // Stores a typed value for decoders and encoders to read; the type parameter Y ties the
    // value's type to the option.
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  /**
   * @see RequestBuilder#decode(Class)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
    // Limits decoding to resources of the given class.
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }

  /**
   * @see RequestBuilder#encodeFormat(Bitmap.CompressFormat)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
    // Format used when transformed bitmaps are written to the disk cache.
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  /**
   * @see RequestBuilder#encodeQuality(int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    // Quality from 0 to 100 for that compression.
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  /**
   * @see RequestBuilder#frame(long)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    // Picks a video frame by time in microseconds; 2000000 selects the frame at two seconds.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  /**
   * @see RequestBuilder#format(DecodeFormat)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> format(DecodeFormat format) {
    // Preferred bitmap config; RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888.
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  /**
   * @see RequestBuilder#disallowHardwareConfig()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    // Keeps bitmaps out of hardware memory, so their pixels can be read or drawn on a software
    // canvas.
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  /**
   * @see RequestBuilder#downsample(DownsampleStrategy)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
    // Controls how far the source is scaled down while decoding toward the target size.
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  /**
   * @see RequestBuilder#timeout(int)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    // Timeout in milliseconds for loads through Glide's default HTTP loader.
    return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
  }

  /**
   * @see RequestBuilder#optionalCenterCrop()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // Optional variants are skipped for resource types with no matching transformation, whereas
    // centerCrop below throws for them.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  /**
   * @see RequestBuilder#centerCrop()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    // Scales the image to fill the target and crops what overflows.
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  /**
   * @see RequestBuilder#optionalFitCenter()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  /**
   * @see RequestBuilder#fitCenter()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    // Scales the image to fit inside the target, keeping its aspect ratio.
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  /**
   * @see RequestBuilder#optionalCenterInside()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  /**
   * @see RequestBuilder#centerInside()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    // Like fitCenter, but never scales an image up.
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  /**
   * @see RequestBuilder#optionalCircleCrop()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  /**
   * @see RequestBuilder#circleCrop()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    // Crops the image to a circle inside the target bounds.
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  /**
   * @see RequestBuilder#transform(Transformation)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
    // Required transformation, applied to bitmaps and bitmap-backed drawables.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  /**
   * @see RequestBuilder#transform(Transformation[])
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations) {
    // Several transformations applied in order, as a single one.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * @see RequestBuilder#transforms(Transformation[])
   */
  @CheckResult
  @SuppressWarnings({"unchecked", "deprecation"})
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(
      Transformation<Bitmap>... transformations) {
    // Deprecated alias of the varargs transform method.
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  /**
   * @see RequestBuilder#optionalTransform(Transformation)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalTransform(
      Transformation<Bitmap> transformation) {
    // Optional form of the single transformation; skipped where it cannot apply.
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  /**
   * @see RequestBuilder#optionalTransform(Class, Transformation)
   */
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(
      Class<Y> resourceClass, Transformation<Y> transformation) {
    // Optional transformation registered for one resource class only.
    return (GlideRequest<TranscodeType>)
        super.optionalTransform(resourceClass, transformation);
  }

  /**
   * @see RequestBuilder#transform(Class, Transformation)
   */
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> transform(
      Class<Y> resourceClass, Transformation<Y> transformation) {
    // Required transformation for one resource class; loads of other classes cannot use it.
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  /**
   * @see RequestBuilder#dontTransform()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Removes all transformations, including any default one the target's scale type would add.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  /**
   * @see RequestBuilder#dontAnimate()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    // Turns off animation of animated resources such as GIFs.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  /**
   * @see RequestBuilder#lock()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> lock() {
    // After locking, a further option change throws unless autoClone is used.
    return (GlideRequest<TranscodeType>) super.lock();
  }

  /**
   * @see RequestBuilder#autoClone()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> autoClone() {
    // Later changes go to a clone, leaving the locked original untouched.
    return (GlideRequest<TranscodeType>) super.autoClone();
  }

  /**
   * @see RequestBuilder#apply(BaseRequestOptions)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> apply(
      BaseRequestOptions<?> requestOptions) {
    // Merges the given options over the current ones; getDownloadOnlyRequest relies on this to add
    // its preset.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * @see RequestBuilder#transition(TransitionOptions)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType>
          transitionOptions) {
    // Animation played when the loaded resource is shown in the target.
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  /**
   * @see RequestBuilder#listener(RequestListener)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> listener(
      RequestListener<TranscodeType> requestListener) {
    // Replaces any listeners set before; addListener below appends instead.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  /**
   * @see RequestBuilder#addListener(RequestListener)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> addListener(
      RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  /**
   * @see RequestBuilder#error(RequestBuilder)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(
      RequestBuilder<TranscodeType> errorBuilder) {
    // This request starts only when the main load fails.
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  /**
   * @see RequestBuilder#error(Object)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(Object o) {
    // Builds the error request from this builder's settings with the given object as its model.
    return (GlideRequest<TranscodeType>) super.error(o);
  }

  /**
   * @see RequestBuilder#thumbnail(RequestBuilder)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType> thumbnailBuilder) {
    // Runs alongside the main load and is shown until the full resource arrives.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailBuilder);
  }

  /**
   * @see RequestBuilder#thumbnail(RequestBuilder[])
   */
  @CheckResult
  @SafeVarargs
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType>... thumbnails) {
    // Must be final because @SafeVarargs is allowed only on methods that cannot be overridden.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnails);
  }

  /**
   * @see RequestBuilder#thumbnail(List)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      List<RequestBuilder<TranscodeType>> thumbnails) {
    // List form of the varargs thumbnail method.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnails);
  }

  /**
   * @see RequestBuilder#thumbnail(float)
   */
  @CheckResult
  @SuppressWarnings({"unchecked", "deprecation"})
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads the same model at the multiplier's scale; 0.1 gives a tenth-size preview.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * @see RequestBuilder#load(Object)
   */
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable Object o) {
    // The only load overload without @CheckResult; a null model leads to the fallback or error
    // drawable.
    return (GlideRequest<TranscodeType>) super.load(o);
  }

  /**
   * @see RequestBuilder#load(Bitmap)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    // Glide skips the disk cache for Bitmap models, since the data is already in memory.
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  /**
   * @see RequestBuilder#load(Drawable)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  /**
   * @see RequestBuilder#load(String)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // The string may be a URL, a file path or a URI string.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  /**
   * @see RequestBuilder#load(Uri)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  /**
   * @see RequestBuilder#load(File)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  /**
   * @see RequestBuilder#load(Integer)
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable @DrawableRes Integer resourceId) {
    // Glide adds a signature based on the app's version, so cached resource images refresh after
    // an update.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  /**
   * @see RequestBuilder#load(URL)
   */
  @CheckResult
  @SuppressWarnings({"unchecked", "deprecation"})
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    // Deprecated; a String or Uri model covers the same case.
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  /**
   * @see RequestBuilder#load(byte[])
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    // Encoded image bytes as the model, such as a JPEG read from a stream.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  /**
   * @see RequestBuilder#clone()
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> clone() {
    // Copies the options, so changes to the copy leave this builder as it was.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
