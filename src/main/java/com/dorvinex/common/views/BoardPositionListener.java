/*
 * On each animation frame, copies the animated x1/y1 positions, and x2/y2 when present, into the
 * shared animation state and requests a redraw of its board view.
 */
package com.dorvinex.common.views;

import com.nineoldandroids.animation.ValueAnimator;

class BoardPositionListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseBoardView.AnimInfo target;

    BoardPositionListener(BaseBoardView.AnimInfo target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        target.mToX = (Integer) animator.getAnimatedValue("x1");
        target.mToY = (Integer) animator.getAnimatedValue("y1");

        // x2 and y2 exist only when the animator also moves a second piece; otherwise the second
        // position keeps its last value.
        if (animator.getAnimatedValue("x2") != null) {
            target.mToX2 = (Integer) animator.getAnimatedValue("x2");
            target.mToY2 = (Integer) animator.getAnimatedValue("y2");
        }

        target.boardView.invalidate();
    }
}
