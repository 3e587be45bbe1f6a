/*
 * Stand-in for the Luban image-compression library (top.zibin.luban), which no registry serves.
 * Written from the app's callers (PushArticle2Activity, UserInfoActivity, UpImgsFragment), which use:
 *   Luban.with(ctx).load(path).ignoreBy(kb).setTargetDir(dir).filter { path -> ... }
 *        .setCompressListener(object : OnCompressListener { ... }).launch()
 * What it does: on a background thread it decodes each loaded image, scales it so its long side is at
 * most 1280 px (inSampleSize, then an exact scale) and writes a JPEG (quality 60) into the target
 * directory. A file is handed back unchanged when the filter says no or when it is not larger than
 * ignoreBy KB. onStart comes first; onSuccess / onError come on the main thread.
 * Left out: the library's own size-estimation algorithm, synchronous get(), Uri / stream inputs,
 * rename listeners, focus-alpha and cache-dir options, and every member the app does not call.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Luban {

    /** Longest side, in pixels, of a compressed image. */
    public static final int MAX_SIDE = 1280;
    /** JPEG quality of a compressed image. */
    public static final int JPEG_QUALITY = 60;
    /** Files not larger than this many KB are handed back unchanged, unless ignoreBy() says otherwise. */
    private static final int DEFAULT_IGNORE_KB = 100;
    /** Folder under the app's cache dir used when no target dir is given. */
    private static final String DEFAULT_DIR_NAME = "compressed_images";

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "image-compress");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Handler mainHandler;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = DEFAULT_IGNORE_KB;
        private String targetDir;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context == null ? null : context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }

        /** Adds one image path; each loaded path is compressed and reported on its own. */
        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Files not larger than {@code kb} kilobytes are not compressed. */
        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        /** Directory the compressed JPEGs are written to (created when missing). */
        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        /** Only paths for which the predicate answers true are compressed. */
        public Builder filter(CompressionPredicate predicate) {
            filter = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener compressListener) {
            listener = compressListener;
            return this;
        }

        /** Starts compressing every loaded path on a background thread. */
        public void launch() {
            final OnCompressListener target = listener;
            final Context ctx = context;
            final int ignoreKb = ignoreByKb;
            final String dir = targetDir;
            final CompressionPredicate predicate = filter;
            for (final String path : new ArrayList<>(paths)) {
                // onStart runs at once when launch() is called on the main thread; otherwise it is
                // posted ahead of the result, so it always comes first.
                if (target != null) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        target.onStart();
                    } else {
                        postToMain(target::onStart);
                    }
                }
                WORKER.execute(() -> {
                    File result;
                    try {
                        result = compress(ctx, path, ignoreKb, dir, predicate);
                    } catch (IOException | RuntimeException | OutOfMemoryError e) {
                        if (target != null) {
                            postToMain(() -> target.onError(e));
                        }
                        return;
                    }
                    if (target != null) {
                        final File file = result;
                        postToMain(() -> target.onSuccess(file));
                    }
                });
            }
        }
    }

    private static void postToMain(Runnable runnable) {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (Luban.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                handler = mainHandler;
            }
        }
        handler.post(runnable);
    }

    /** Compresses one file; returns the written JPEG, or the source when it is left as it is. */
    static File compress(Context context, String path, int ignoreByKb, String targetDir,
                         CompressionPredicate filter) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException("No image path given");
        }
        File source = new File(path);
        if (filter != null && !filter.apply(path)) {
            return source;
        }
        if (!source.isFile()) {
            throw new FileNotFoundException("Image not found: " + path);
        }
        if (source.length() <= ignoreByKb * 1024L) {
            return source;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a readable image: " + path);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        // The largest power of two that keeps the decoded long side at or above MAX_SIDE; the
        // exact scale below brings it down the rest of the way.
        int sample = 1;
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + path);
        }

        Matrix matrix = new Matrix();
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > MAX_SIDE) {
            float scale = MAX_SIDE / (float) decodedLong;
            matrix.postScale(scale, scale);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }
        File dir = outputDir(context, targetDir, source);
        File out = new File(dir, outputName(source));
        boolean written;
        try (OutputStream stream = new FileOutputStream(out)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } finally {
            bitmap.recycle();
        }
        if (!written) {
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            throw new IOException("Cannot write JPEG: " + out);
        }
        return out;
    }

    private static File outputDir(Context context, String targetDir, File source) throws IOException {
        File dir;
        if (targetDir != null && !targetDir.isEmpty()) {
            dir = new File(targetDir);
        } else if (context != null) {
            dir = new File(context.getCacheDir(), DEFAULT_DIR_NAME);
        } else {
            dir = source.getAbsoluteFile().getParentFile();
        }
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("Cannot create directory: " + dir);
        }
        return dir;
    }

    /** The source's base name with a time stamp and a sequence number, so names never collide. */
    private static String outputName(File source) {
        String base = source.getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        return base + "_" + System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet() + ".jpg";
    }
}
