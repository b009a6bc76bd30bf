/*
 * Finishes hiding the menu attachments once the hide animation ends. The layout becomes INVISIBLE,
 * so it keeps its space, and menuHidden turns true only at the end, so it stays false while the
 * animation runs.
 */
package com.dorvinex.analysis.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class BoardHideAnimatorListener extends AnimatorListenerAdapter {
	final BoardActivity activity;
	
	BoardHideAnimatorListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		activity.menuAttachmentsLayout.setVisibility(View.INVISIBLE);
		activity.menuHidden = true;
	}
}
