package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that sizes itself from its drawable's aspect ratio, taking one dimension from the
 * layout.
 */
public class ScaleImageView extends ImageView {

    private boolean widthFixed = false;

    private ImageChangeListener imageChangeListener;

    public ScaleImageView(Context context) {
        super(context);
        initScaleType();
    }

    public ScaleImageView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    private void initScaleType() {
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public ImageChangeListener getImageChangeListener() {
        return imageChangeListener;
    }

    /**
     * Resize the image
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Determine whether width or height need to be fixed to maintain aspect ratio
        if (wm == MeasureSpec.EXACTLY || wm == MeasureSpec.AT_MOST) {
            // width set, height auto
            widthFixed = true;
        } else if (hm == MeasureSpec.EXACTLY || hm == MeasureSpec.AT_MOST) {
            // width auto, height set
            widthFixed = false;
        } else {
            // width and height both auto
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }

        // Safety check
        // Prevent possible null pointer & divide-by-zero
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); // aka, do the default thing
            return;
        }

        if (widthFixed) {

            int wi = getDrawable().getIntrinsicWidth();
            int hi = getDrawable().getIntrinsicHeight();
            // Example: width 600 and a 400x300 image give nh 450. With height capped at 400, width
            // becomes 400 * 400 / 300 = 533 and nh 400.
            int nh = width * hi / wi;

            // If image needs to be scaled
            if (height > 0 && nh > height) {
                width = height * wi / hi;
                nh = height;
            }

            // Fit the image within the bounds
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setMeasuredDimension(width, nh);
        } else {
            // Fit image based on Height. set Width to be proportional
            int verticalPadding = 0;
            // Subtracts the grandparent's vertical padding, whatever layout the grandparent is.
            if (getParent() != null && getParent().getParent() instanceof View) {
                verticalPadding += ((View) getParent().getParent()).getPaddingTop();
                verticalPadding += ((View) getParent().getParent()).getPaddingBottom();
            }

            // Width proportional to the height left. Example: height 300 and a 400x200 image give
            // 600.
            int scaledWidth = getDrawable().getIntrinsicWidth() * (height - verticalPadding) / getDrawable().getIntrinsicHeight();
            setMeasuredDimension(scaledWidth, height - verticalPadding);
        }

    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (imageChangeListener != null) {
            // The listener receives true when the image was cleared.
            imageChangeListener.onEmptyStateChanged(bm == null);
        }
    }

    public void setImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageChangeListener != null) {
            imageChangeListener.onEmptyStateChanged(drawable == null);
        }
    }

    public interface ImageChangeListener {
        void onEmptyStateChanged(boolean bEmpty);
    }
}
