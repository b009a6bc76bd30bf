package com.dorvinex.common.util.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapCache {

    private static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.JPEG;

    public BitmapDrawable getCachedBitmap(String s) {
        throw null;
    }

    public void putCachedBitmap(String s, BitmapDrawable bitmapDrawable) {
        throw null;
    }

}
