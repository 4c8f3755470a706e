/*
 * The Builder collects the target view and the options, and build hands the Builder itself to the
 * loader, whose loads read its fields each time. Each load overload starts a Glide request on the
 * Builder's context. show then turns the set options into RequestOptions and loads the picture
 * into the view.
 */
package com.pribetia.live.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** Loads a picture (url, bitmap or resource) into an ImageView with Glide, as the Builder sets it up. */
public class BztImageLoader {
    private final Builder builder;

    private BztImageLoader(Builder builder) {
        this.builder = builder;
    }

    public void load(String url) {
        show(Glide.with(builder.context).load(url));
    }

    public void load(Bitmap bitmap) {
        show(Glide.with(builder.context).load(bitmap));
    }

    public void load(int resId) {
        show(Glide.with(builder.context).load(resId));
    }

    /** A url, bitmap, resource id or anything else Glide takes. */
    public void load(Object model) {
        show(Glide.with(builder.context).load(model));
    }

    private void show(RequestBuilder<?> request) {
        RequestOptions options = new RequestOptions();
        // 0 means no placeholder was set, so resource id 0 can't be used as one.
        if (builder.placeHolder != 0) {
            options = options.placeholder(builder.placeHolder);
        }
        if (builder.error != 0) {
            options = options.error(builder.error);
        }
        // Crops the picture to a circle.
        if (builder.circleCrop) {
            options = options.circleCrop();
        }
        if (builder.disableCache) {
            // Skips both the memory cache and the disk cache, so each load fetches the picture
            // again.
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // The view given to Builder.into receives the picture, so into must be called before any
        // load.
        request.apply(options).into(builder.imageView);
    }

    public static class Builder {
        private final Context context;
        private ImageView imageView;
        /**
         * The placeholder and error fields stay 0 until set, and show leaves out each one that is
         * 0.
         */
        private int placeHolder;
        private int error;
        private boolean circleCrop;
        private boolean disableCache;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder into(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder placeHolder(int resId) {
            this.placeHolder = resId;
            return this;
        }

        public Builder error(int resId) {
            this.error = resId;
            return this;
        }

        public Builder useCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        public Builder disableCache() {
            this.disableCache = true;
            return this;
        }

        public BztImageLoader build() {
            return new BztImageLoader(this);
        }
    }
}
