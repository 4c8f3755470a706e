/*
 * Shows one image, named by the FILE_PATH extra, in a PhotoView that supports pinch zoom, and
 * closes when the back icon is tapped. start is the entry point that packs the extra.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pribetia.life.R;
import com.pribetia.live.util.BztImageLoader;
import com.github.chrisbanes.photoview.PhotoView;

public class CommonPicturePreviewActivity extends BaseActivity {


    private String filePath;

    public static final String FILE_PATH = "file_path";

    PhotoView photoView;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_activity_common_picture_preview);

         PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
         ImageView ivBack = (ImageView) findViewById(R.id.iv_back);

        filePath = getIntent().getStringExtra(FILE_PATH);

        // The builder needs its target set with into before build. load then fetches the path read
        // from the extra into photoView.
        new BztImageLoader.Builder(mContext)
                .into(photoView)
                .build()
                .load(filePath);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Uses startActivity, so no result comes back to the caller.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, CommonPicturePreviewActivity.class);
        intent.putExtra(FILE_PATH, filePath);
        context.startActivity(intent);
    }
}
