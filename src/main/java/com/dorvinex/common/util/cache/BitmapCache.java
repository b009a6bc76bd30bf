package com.dorvinex.common.util.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Board bitmaps by key (theme and width), the most recently used few kept in memory.
 */
public class BitmapCache {

    private static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.JPEG;

    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(8);

    public BitmapDrawable getCachedBitmap(String s) {
        return cache.get(s);
    }

    public void putCachedBitmap(String s, BitmapDrawable bitmapDrawable) {
        cache.put(s, bitmapDrawable);
    }

}
