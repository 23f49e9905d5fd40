/*
 * Subclasses Glide's RequestOptions so each builder call returns GlideRequestOptions instead of
 * the base type, letting chained calls keep the subtype. Each override delegates to the base
 * method and casts the result; the cast holds because the base builders return either this object
 * or a clone of it, and a clone keeps the runtime class. GlideRequests relies on this class when
 * it wraps any options it is given.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        // Freezes this instance and returns it unchanged, so the cast is to the same object.
        super.lock();
        return (com.jalralin.instashot.GlideRequestOptions) this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop() {
        // Scaling presets like this one set the bitmap transformation; when autoClone is on, the
        // returned object is a modified copy rather than this instance.
        return (com.jalralin.instashot.GlideRequestOptions) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (com.jalralin.instashot.GlideRequestOptions) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter() {
        return (com.jalralin.instashot.GlideRequestOptions) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // The cast on the argument has no runtime effect; it only matches the base signature.
        return (com.jalralin.instashot.GlideRequestOptions) super.transform((Transformation<Bitmap>) transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (com.jalralin.instashot.GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (com.jalralin.instashot.GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (com.jalralin.instashot.GlideRequestOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull Key option) {
        return (com.jalralin.instashot.GlideRequestOptions) super.signature(option);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (com.jalralin.instashot.GlideRequestOptions) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions format(@NonNull DecodeFormat decodeFormat) {
        return (com.jalralin.instashot.GlideRequestOptions) super.format(decodeFormat);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean value) {
        return (com.jalralin.instashot.GlideRequestOptions) super.skipMemoryCache(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        // The annotation marks the range 0 to 1; for example 0.5 loads the image at half the
        // target size.
        return (com.jalralin.instashot.GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean value) {
        return (com.jalralin.instashot.GlideRequestOptions) super.useAnimationPool(value);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // The copy keeps this subclass, so the cast succeeds.
        return (com.jalralin.instashot.GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        // After this, builder calls on a locked instance return modified copies instead of
        // changing it.
        return (com.jalralin.instashot.GlideRequestOptions) super.autoClone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Merges another options object into this one; GlideRequests uses it to turn plain
        // RequestOptions into this class.
        return (com.jalralin.instashot.GlideRequestOptions) super.apply(requestOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy transformation) {
        return (com.jalralin.instashot.GlideRequestOptions) super.downsample(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (com.jalralin.instashot.GlideRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (com.jalralin.instashot.GlideRequestOptions)super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        // Fixed target size in pixels, used instead of the view's measured size.
        return (com.jalralin.instashot.GlideRequestOptions)super.override(width,height);
    }
}
