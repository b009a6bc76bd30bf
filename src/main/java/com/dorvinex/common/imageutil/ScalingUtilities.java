/*
 * Bitmap sizing in two steps: decodeResource first reads only the resource's bounds, then decodes
 * it subsampled by a power of two. createScaledBitmap then scales an existing bitmap by one factor
 * for both sides, so that it fits a box, and scaleBitmap sends only oversized bitmaps to
 * createScaledBitmap with a square box.
 */
package com.dorvinex.common.imageutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales bitmaps for the board background and the shared board image, keeping their
 * aspect ratio.
 */
public class ScalingUtilities {

    /**
     * How a picture is fitted into a box: FIT keeps it whole inside the box.
     */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes a drawable resource, subsampled by a power of two as long as it stays at least as
     * large as the box.
     */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight,
                                        ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // With a zero or negative box the sample size stays 1 and the full image is decoded.
        if (dstWidth > 0 && dstHeight > 0) {
            float ratio = Math.min((float) options.outWidth / dstWidth, (float) options.outHeight / dstHeight);
            // E.g. a 2000x1000 image into a 400x400 box: ratio = min(5, 2.5) = 2.5, so
            // inSampleSize doubles to 2 and stops before 4, giving 1000x500, still covering the
            // box.
            while (options.inSampleSize * 2 <= ratio) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The bitmap scaled to fit the box; the same bitmap when it already has the fitted size.
     * filter smooths the scaled pixels.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic, boolean filter) {
        // E.g. 1000x500 into 400x400: scale = min(0.4, 0.8) = 0.4, giving 400x200; a box larger
        // than the bitmap enlarges it.
        float scale = Math.min((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
        // Math.max(1, …) keeps a very thin bitmap from rounding to a zero side, which
        // Bitmap.createScaledBitmap rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // The input object itself comes back here, so a caller that recycles the input also loses
        // the result.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * The bitmap scaled down so that its longer side is at most maxSize; a smaller one is
     * returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize, boolean filter) {
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        // E.g. 1200x800 with maxSize 600: scale = 0.5, giving 600x400.
        return createScaledBitmap(bitmap, maxSize, maxSize, ScalingLogic.FIT, filter);
    }
}
