/*
 * Analysis-screen subclass of BaseBoardView that adds one hook, which clears the drawn arrow when
 * an engine starts; both constructors only pass through to the base view.
 */
package com.dorvinex.analysis.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvinex.common.views.BaseBoardView;

/**
 * The board of the analysis screen: the common board view, plus what the engine buttons need.
 */
public class BoardView extends BaseBoardView {

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardView(Context context) {
        super(context);
    }

    /**
     * An engine starts a new search, so the arrow drawn for an earlier line no longer holds.
     */
    public void onEngineStarted(int engineIndex) {
        // Clearing the flag alone would leave the old arrow on screen until some later redraw, so
        // invalidate() follows at once.
        arrowEnabled = false;
        invalidate();
    }
}
