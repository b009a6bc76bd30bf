/*
 * Update listener for the animation that resizes the board against the notation area. It reads the
 * board parent's weight sum as the current value and splits the layout weight between the two
 * parents. Layout requests are issued only when that value changed since the previous frame.
 */
package com.dorvinex.analysis.ui;

import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;

class LayoutWeightListener implements ValueAnimator.AnimatorUpdateListener {
    final BoardActivity activity;

    private float previousWeight;

    LayoutWeightListener(BoardActivity a) {
        activity = a;
        // 99 is an initial value that differs from any real weight, so the first update always
        // applies.
        previousWeight = 99;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        LinearLayout.LayoutParams boardLayoutParams = (LinearLayout.LayoutParams) activity.boardParentLayout.getLayoutParams();
        float weight = activity.boardParentLayout.getWeightSum();
        // A weight sum of -1 is skipped, but it is still remembered as the previous value.
        if (weight != -1) {
            // the weights are applied only when the animated weight sum changed
            if (previousWeight != weight) {
                boardLayoutParams.weight = weight;
                activity.boardParentLayout.requestLayout();
                LinearLayout.LayoutParams notationLayoutParams = (LinearLayout.LayoutParams) activity.notationParentLayout
                        .getLayoutParams();
                // The two weights always add up to 1. For example, a board weight of 0.7 gives the
                // notation 0.3.
                notationLayoutParams.weight = 1 - weight;
                activity.notationParentLayout.requestLayout();
            }
        }
        previousWeight = weight;
    }
}
