/*
 * Holds the settings that GlideMgtUtil reads straight from these package-private fields. Builder
 * writes into a single instance and build returns that same object, so builder calls made after
 * build still change the built config. parseBuilder copies a config field by field into a new
 * builder. Defaults of false, 0 and null mean "not set", and GlideMgtUtil skips them.
 */
package com.utils.glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * How GlideMgtUtil loads one image: placeholder and error image, caches, size.
 */
public class ImageLoadConfig {

    /**
     * Wraps Glide's DiskCacheStrategy; SOURCE is its only value.
     */
    public enum DiskCache {
        SOURCE(DiskCacheStrategy.SOURCE);

        final DiskCacheStrategy strategy;

        DiskCache(DiskCacheStrategy strategy) {
            this.strategy = strategy;
        }
    }

    public static class OverrideSize {
        final int width;
        final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    boolean skipMemoryCache;
    boolean asBitmap;
    int placeHolderResId;
    int errorResId;
    DiskCache diskCacheStrategy;
    OverrideSize size;

    /** A builder that starts from a copy of config (or from nothing when config is null). */
    public static Builder parseBuilder(ImageLoadConfig config) {
        Builder builder = new Builder();
        if (config != null) {
            builder.config.skipMemoryCache = config.skipMemoryCache;
            builder.config.asBitmap = config.asBitmap;
            builder.config.placeHolderResId = config.placeHolderResId;
            builder.config.errorResId = config.errorResId;
            builder.config.diskCacheStrategy = config.diskCacheStrategy;
            // The size reference is shared, but OverrideSize's fields are final, so the copy and
            // the source cannot change each other through it.
            builder.config.size = config.size;
        }
        return builder;
    }

    public static class Builder {
        private final ImageLoadConfig config = new ImageLoadConfig();

        public Builder setSkipMemoryCache(boolean skip) {
            config.skipMemoryCache = skip;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            config.asBitmap = asBitmap;
            return this;
        }

        public Builder setPlaceHolderResId(int resId) {
            config.placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            config.errorResId = resId;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache strategy) {
            config.diskCacheStrategy = strategy;
            return this;
        }

        public Builder setSize(OverrideSize size) {
            config.size = size;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public ImageLoadConfig build() {
            return config;
        }
    }
}
