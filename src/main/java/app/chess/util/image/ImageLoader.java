/*
 * Serves a bitmap from one process-wide LRU cache when it can, otherwise downloads it on the
 * shared AsyncTask pool and posts the result to the main looper. pending records the last url
 * asked for each view, and the posted step sets the bitmap only if that url is still the view's
 * latest, so a slow earlier download never replaces a newer picture.
 */
package app.chess.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads pictures (app icons, the settings ad) off the main thread into image views, keeping
 * the ones loaded in memory. A view that asks for another picture meanwhile keeps the later one.
 */
public class ImageLoader {

    /**
     * The limit is in bytes because sizeOf returns getByteCount, e.g. a 100 x 100 ARGB_8888 bitmap
     * counts 40,000 of the 4 MiB; the cache is static, so every loader shares it.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private final Handler handler;
    /**
     * Weak keys let a view that is no longer used drop out of the map; it is written in load and
     * read in the runnable posted to the main looper.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    public ImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Shows the picture at url in view; the view stays empty when it can't be loaded.
     */
    public void load(final String url, final ImageView view) {
        Bitmap bitmap = cache.get(url);
        // Recorded even on a cache hit, so an older download still running for this view won't
        // replace the picture shown now.
        pending.put(view, url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        // Clears the old picture while the new one loads, so a reused view does not show the wrong
        // image meanwhile.
        view.setImageDrawable(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = download(url);
                if (loaded == null) {
                    // A failed or undecodable download leaves the view empty and caches nothing,
                    // so the next load tries again.
                    return;
                }
                cache.put(url, loaded);
                // Views may only be changed on the main thread, so the result is posted there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: load(a, v) then load(b, v); when a arrives pending holds b, so
                        // a is cached but not shown.
                        if (url.equals(pending.get(view))) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    public void displayImage(String url, ImageView view) {
        load(url, view);
    }

    private static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
