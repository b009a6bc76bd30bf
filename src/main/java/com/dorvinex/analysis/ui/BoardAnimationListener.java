/*
 * Animation listener that lets BoardActivity redraw its expand icon once a board animation has
 * finished.
 */
package com.dorvinex.analysis.ui;

import com.nineoldandroids.animation.Animator;

/**
 * Only the end refreshes the expand icon. The other callbacks do nothing.
 */
class BoardAnimationListener implements Animator.AnimatorListener {
    /**
     * The activity whose expand icon is refreshed. It is set once, in the constructor.
     */
    final BoardActivity activity;

    BoardAnimationListener(BoardActivity a) {
        activity = a;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.updateExpandIcon();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
