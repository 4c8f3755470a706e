/*
 * Stand-in for Luban (top.zibin:Luban, not served), an image compressor. Each loaded image larger
 * than the ignoreBy size (KB), and let through by the filter if one is set, is decoded with the framework's BitmapFactory, scaled down by powers
 * of two until its longer side is at most 1600 pixels, and written as JPEG (quality 60) into the
 * cache folder; smaller images are handed back as they are. The work runs on a background thread;
 * the listener hears of each image on the main thread, in load order.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Luban {
    private static final int MAX_SIDE = 1600;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private OnCompressListener listener;
        private CompressionPredicate filter;

        Builder(Context context) {
            this.context = context;
        }

        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder load(File file) {
            sources.add(file);
            return this;
        }

        public Builder load(String path) {
            sources.add(new File(path));
            return this;
        }

        public Builder load(Uri uri) {
            sources.add(uri);
            return this;
        }

        public <T> Builder load(List<T> list) {
            for (T item : list) {
                sources.add(item instanceof String ? new File((String) item) : item);
            }
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            for (final Object source : sources) {
                WORKER.execute(new Runnable() {
                    @Override
                    public void run() {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onStart();
                            }
                        });
                        try {
                            final File result = compress(source);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) listener.onSuccess(result);
                                }
                            });
                        } catch (final Exception e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) listener.onError(e);
                                }
                            });
                        }
                    }
                });
            }
        }

        private File compress(Object source) throws Exception {
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            dir.mkdirs();
            File file;
            if (source instanceof Uri) {
                file = new File(dir, "src_" + System.nanoTime());
                try (InputStream in = context.getContentResolver().openInputStream((Uri) source);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                file = (File) source;
            }
            if (!file.isFile()) {
                throw new IllegalArgumentException("no image at " + file);
            }
            if (file.length() <= ignoreByKb * 1024L || (filter != null && !filter.apply(file.getPath()))) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Luban chooses its sample size by its own side-ratio rules, while this stub only
            // doubles it until the longer side fits 1600 pixels; for example, 4000 pixels gives
            // 4000 and then 2000 (both too long) and stops at sample 4 with 1000.
            while (longer / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // Unlike Luban, which turns a JPEG upright by its EXIF orientation, this stub decodes
            // the pixels as stored, and the written JPEG carries no orientation tag.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + file);
            }
            File target = new File(dir, System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
            return target;
        }
    }
}
