/*
 * Stand-in for Imaging's IMGEditActivity (me.minetsh.imaging, not served): shows the image of the
 * extra IMAGE_URI, lets the finger draw red lines on it, and "完成" writes the result as JPEG to the
 * path of the extra IMAGE_SAVE_PATH and finishes with RESULT_OK ("取消": RESULT_CANCELED).
 */
package me.minetsh.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers only freehand red strokes of a fixed width, with none of the Imaging library's other
 * tools such as text, mosaic, clipping or rotation, or a choice of colour.
 */
public class IMGEditActivity extends Activity {

    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";

    protected DrawView mDrawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawView = new DrawView(this, loadImage());
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        bar.addView(button("取消", v -> {
            setResult(RESULT_CANCELED);
            finish();
        }));
        bar.addView(button("完成", v -> save()));
        FrameLayout root = new FrameLayout(this);
        root.addView(mDrawView);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
    }

    /** The image drawn on: the one the intent names. */
    protected Bitmap loadImage() {
        Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            } catch (IOException | SecurityException e) {
                // no image: a blank board below
            }
        }
        return blank(720, 1080);
    }

    protected static Bitmap blank(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    protected void save() {
        String path = getIntent().getStringExtra(EXTRA_IMAGE_SAVE_PATH);
        try (FileOutputStream out = new FileOutputStream(path)) {
            mDrawView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException | NullPointerException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The image scaled to fit, with the lines drawn on it kept in the image's own pixels. */
    protected static class DrawView extends View {
        private final Bitmap mBitmap;
        private final Canvas mCanvas;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private float mScale = 1f;

        DrawView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            mCanvas = new Canvas(bitmap);
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(Math.max(4f, bitmap.getWidth() / 120f));
        }

        Bitmap getBitmap() {
            return mBitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The image sits at the top-left corner, scaled to fit, and the view has no pinch zoom
            // or panning, unlike the library's editing view, which can be zoomed and moved.
            mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            canvas.save();
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() / mScale;
            float y = event.getY() / mScale;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.reset();
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    mCanvas.drawPath(mPath, mPaint);
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
