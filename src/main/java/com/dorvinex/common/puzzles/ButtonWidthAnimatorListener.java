/*
 * Applies each animated integer as the width of activity.shareLayout and reassigns the layout
 * params so the width takes effect; PuzzleGameActivity.expandShareLayout attaches this listener.
 */
package com.dorvinex.common.puzzles;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ButtonWidthAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final PuzzleGameActivity activity;

    ButtonWidthAnimatorListener(PuzzleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = activity.shareLayout.getLayoutParams();
        params.width = value;
        activity.shareLayout.setLayoutParams(params);
    }
}
