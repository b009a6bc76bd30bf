/*
 * Feeds each animated float into the evaluation bar's barPosition and invalidates it, so the bar
 * redraws at the new position on every frame.
 */
package com.dorvinex.common.views;

import android.animation.ValueAnimator;

class EvaluationBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EvaluationBarView evaluationBar;

    EvaluationBarUpdateListener(EvaluationBarView evaluationBar) {
        this.evaluationBar = evaluationBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        evaluationBar.barPosition = (Float) valueAnimator.getAnimatedValue();
        evaluationBar.invalidate();
    }
}
