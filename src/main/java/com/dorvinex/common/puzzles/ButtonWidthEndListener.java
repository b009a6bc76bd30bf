/*
 * Animator listener for PuzzleGameActivity's share bar: when the animation ends, the bar's layout
 * width is reset to WRAP_CONTENT and the bar is made visible.
 */
package com.dorvinex.common.puzzles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Once the share bar's width animation ends, the bar is shown at the width of its buttons.
 */
class ButtonWidthEndListener extends AnimatorListenerAdapter {
    final PuzzleGameActivity activity;

    ButtonWidthEndListener(PuzzleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs after cancel(), so a cancelled animation still leaves the bar
        // shown at its content width.
        ViewGroup.LayoutParams params = activity.shareLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The params must be set again for the width change to request a new layout; editing the
        // object alone does not.
        activity.shareLayout.setLayoutParams(params);
        activity.shareLayout.setVisibility(View.VISIBLE);
    }
}
