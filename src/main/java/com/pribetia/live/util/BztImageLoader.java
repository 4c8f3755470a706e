package com.pribetia.live.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image (URL or data URI, Bitmap, resource id) into an ImageView with Glide.
 */
public class BztImageLoader {

    private final Builder builder;

    private BztImageLoader(Builder builder) {
        this.builder = builder;
    }

    public void load(Object source) {
        RequestOptions options = new RequestOptions();
        if (builder.disableCache) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(builder.context).load(source).apply(options).into(builder.imageView);
    }

    public static class Builder {
        private final Context context;
        private ImageView imageView;
        private boolean disableCache;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder into(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder disableCache() {
            disableCache = true;
            return this;
        }

        public BztImageLoader build() {
            return new BztImageLoader(this);
        }
    }
}
