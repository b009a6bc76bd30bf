package com.dorvinex.common.controller;

import android.view.View;

/**
 * Hides the view and drops the saved message and state when invoked by the animator.
 */
class UndoHideAdapter extends d.b.a.b_2 {

    final UndoBar owner;

    UndoHideAdapter(UndoBar controller) {
        owner = controller;
    }

    @Override
    public void d(d.b.a.a_2 animation) {
        owner.view.setVisibility(View.GONE);
        owner.savedMessage = null;
        owner.savedState = null;
    }
}
