/*
 * Finishes a fade-out from UndoBar.hide(false): the bar becomes GONE and its saved message and
 * state are cleared, as hide(true) does.
 */
package com.dorvinex.common.controller;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class UndoHideAdapter extends AnimatorListenerAdapter {

    final UndoBar owner;

    UndoHideAdapter(UndoBar controller) {
        owner = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.view.setVisibility(View.GONE);
        owner.savedMessage = null;
        owner.savedState = null;
    }
}
