/*
 * Loads images through Glide. Both loaders go through request, which starts from
 * Glide.with(context).load(url), optionally as a bitmap. It always applies the memory-cache flag
 * and applies each other setting only when it is set: the placeholder and error ids when non-zero,
 * the disk strategy and override size when non-null. loadStringRes puts the result into an
 * ImageView, while loadBitmap always asks for a Bitmap and passes it to a BitmapLoadingListener.
 */
package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images from URLs through Glide, as an ImageLoadConfig says.
 */
public class GlideMgtUtil {

    /**
     * Built from no source config, so every field keeps its default and request adds nothing
     * beyond the memory-cache flag (false).
     */
    public static ImageLoadConfig defConfig = ImageLoadConfig.parseBuilder(null).build();

    /** Loads url into view; listener may be null. */
    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config, RequestListener listener) {
        // config must not be null, since its asBitmap flag is read here.
        request(context, url, config, config.asBitmap).listener(listener).into(view);
    }

    public static void loadBitmap(Context context, String url, ImageLoadConfig config, final BitmapLoadingListener listener) {
        // With no size the target asks for Target.SIZE_ORIGINAL; with a size it matches the
        // override that request also applies.
        int width = config.size != null ? config.size.width : Target.SIZE_ORIGINAL;
        int height = config.size != null ? config.size.height : Target.SIZE_ORIGINAL;
        request(context, url, config, true).into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                listener.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // listener is called unguarded on both paths, so it must not be null.
                listener.onError();
            }
        });
    }

    private static GenericRequestBuilder request(Context context, String url, ImageLoadConfig config, boolean asBitmap) {
        GenericRequestBuilder request = asBitmap ? Glide.with(context).load(url).asBitmap() : Glide.with(context).load(url);
        request = request.skipMemoryCache(config.skipMemoryCache);
        if (config.placeHolderResId != 0) {
            request = request.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            request = request.error(config.errorResId);
        }
        if (config.diskCacheStrategy != null) {
            request = request.diskCacheStrategy(config.diskCacheStrategy.strategy);
        }
        if (config.size != null) {
            request = request.override(config.size.width, config.size.height);
        }
        return request;
    }
}
