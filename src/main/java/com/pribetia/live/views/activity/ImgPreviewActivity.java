/*
 * Shows one image full screen from a URL passed in the launching intent, using PhotoView for
 * zooming, and closes on a tap. start puts the URL in the intent under IMG_URL, and onCreate reads
 * it back and has Glide load it into the view.
 */
package com.pribetia.live.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pribetia.live.R;
import com.github.chrisbanes.photoview.PhotoView;

public class ImgPreviewActivity extends BaseActivity{
    private PhotoView mPhotoView;
    private String imgUrl;
    /**
     * Key for the URL extra; start writes it and onCreate reads it.
     */
    protected static final String IMG_URL = "imgUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bzt_live_img_preview);
        mPhotoView = (PhotoView) findViewById(R.id.photo_view);

        imgUrl = getIntent().getStringExtra(IMG_URL);

        // The placeholder shows while the image loads, and the error drawable takes its place if
        // the load fails.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.bzt_live_icon_chat_img_fail)
                .placeholder(R.drawable.bzt_live_icon_loadfail);
        Glide.with(mContext)
                .load(imgUrl)
                .apply(options).listener(new RequestListener<Drawable>() {
            // Both callbacks return false, so Glide still applies its default handling and sets
            // the loaded image or the error drawable on the view.
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(mPhotoView);

        // Any tap on the image closes the preview.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



    }

    /**
     * Only the URL is passed in the intent; the image is loaded once the activity's onCreate runs.
     */
    public static void start(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImgPreviewActivity.class);
        intent.putExtra(IMG_URL, imgUrl);
        context.startActivity(intent);
    }
}
