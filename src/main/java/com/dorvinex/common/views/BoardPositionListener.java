package com.dorvinex.common.views;

import com.nineoldandroids.animation.ValueAnimator;

class BoardPositionListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseBoardView.AnimInfo target;

    BoardPositionListener(BaseBoardView.AnimInfo target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator g) {
        // Copies the animated coordinates into target. The second pair is read only when "x2" is
        // present, and toY2 is assumed to be present with it.
        target.mToX = (Integer) g.getAnimatedValue("x1");
        target.mToY = (Integer) g.getAnimatedValue("y1");

        if (g.getAnimatedValue("x2") != null) {
            target.mToX2 = (Integer) g.getAnimatedValue("x2");
            target.mToY2 = (Integer) g.getAnimatedValue("y2");
        }

        target.boardView.invalidate();
    }
}
