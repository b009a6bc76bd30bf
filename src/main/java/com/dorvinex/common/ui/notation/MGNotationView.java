/*
 * Custom view that lays out spannable notation text with a StaticLayout and turns a tap into a
 * move index for a LoadListener. onMeasure rebuilds the layout at the measured width and sizes the
 * view to fit it, and onDraw paints that layout. On ACTION_UP, wordAt finds the word under the
 * finger and NotationUtil.getMoveIndex converts it. spannable must be set before measuring, and
 * text must hold the same characters, because wordAt indexes text with the layout's offsets.
 */
package com.dorvinex.common.ui.notation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dorvinex.common.controller.LoadListener;

public class MGNotationView extends View {
    TextPaint paint = new TextPaint();
    public StaticLayout layout;
    public Spannable spannable;

    private LoadListener listener;
    float lineSpacing = 1.41f;
    float textSize = 20.0f;
    String text;

    public MGNotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Scales the size by screen density once, so 20 at density 3.0 becomes 60 pixels;
        // updateLayout reuses this value without scaling it again.
        textSize = textSize * dm.density;
        paint.setAntiAlias(true);

        dm = new DisplayMetrics();
        // The view must be created with an Activity context or this cast throws.
        Activity a = (Activity) getContext();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);

        paint.setColor(Color.WHITE);
    }

    private void updateLayout() {
        paint.setTextSize(textSize);
        // Line height is 1.41 times the font's line height plus one pixel, and lines wrap at the
        // view's current measured width.
        layout = new StaticLayout(spannable, paint, getMeasuredWidth(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacing, 1.0f, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        layout.draw(canvas);
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

        updateLayout();
        // Height is taken from the laid-out text, so the view grows to show every line rather than
        // clipping.
        setMeasuredDimension(layout.getWidth(), layout.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_SCROLL:
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // Tap coordinates are relative to the view, which matches the layout's origin
                // because onDraw draws it untranslated.
                Bundle bundle = wordAt(x, y);

                if (listener != null) {
                    int moveIndex = NotationUtil.getMoveIndex(bundle);
                    listener.onProgress(moveIndex);
                }

        }

        // Consuming every event, including ACTION_DOWN, is what lets ACTION_UP reach this view.
        return true;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a Bundle with the tapped word and its start offset in text, or null. seek walks the
     * line one character at a time, measuring the prefix until it is wider than x. Each space
     * crossed advances nextSpace, the index into words, and moves lastPos to the previous word's
     * start. For the line "1. e4 e5" tapped inside "e4", one space is crossed, so nextSpace is 1
     * and the result is "e4".
     */
    private Bundle wordAt(float x, float y) {
        Bundle position = new Bundle();
        Rect bounds = new Rect();
        int line = layout.getLineForVertical((int) y);
        int lineEnd = layout.getLineEnd(line);
        int lineStart = layout.getLineStart(line);
        String lineStr = text.substring(lineStart, lineEnd);
        String[] words = lineStr.split(" ");

        float lx = 0;
        int seek = 1;
        int lastPos = lineStart - 1;
        int nextSpace = 0;
        while (lx < x && seek < lineStr.length()) {
            if (lineStr.charAt(seek) == ' ') {
                lastPos = text.indexOf(words[nextSpace], lastPos);
                nextSpace++;
            }
            paint.getTextBounds(lineStr, 0, seek, bounds);
            lx = bounds.width();
            seek++;
        }
        // At the line's start (x of zero or less) seek stays at one, so the first word is taken.
        if (lx >= (x - 10) && seek > 1) {
            // ends to the left of an space
            seek--;
        }

        if (seek > lineStr.length()) {
            return null;
        }
        if (nextSpace < words.length) {
            // it didnt reach the end
            if (lineStr.charAt(seek - 1) == ' ') {
                nextSpace--;
            }
            int pos = text.indexOf(words[nextSpace], lastPos);
            position.putString("word", words[nextSpace]);
            position.putInt("start", pos);
            return position;
        }
        return null;
    }


}
