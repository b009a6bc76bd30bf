// Stand-in for the image scaling helper the board view uses (published as a code sample, served
// by no registry): decodes a drawable near a size and scales a bitmap to fit a box.
package com.sonyericsson.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ScalingUtilities {

    /** How a picture is fitted into the box: FIT keeps it whole inside. */
    public enum ScalingLogic {
        FIT
    }

    private ScalingUtilities() {
    }

    /** Decodes a drawable resource, subsampled so that it stays at least as large as the box. */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic logic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0 && dstWidth > 0 && dstHeight > 0) {
            float ratio = Math.min((float) options.outWidth / dstWidth, (float) options.outHeight / dstHeight);
            while (options.inSampleSize * 2 <= ratio) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The bitmap scaled to fit the box with its aspect kept; the same bitmap when it already fits exactly. */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, ScalingLogic logic,
                                            boolean filter) {
        float scale = Math.min((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
