package com.dorvinex.analysis.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

class ExpandTouchAreaRunnable implements Runnable {
	final BoardActivity activity;
	final ImageView imageView;
	
	ExpandTouchAreaRunnable(final BoardActivity activity, final ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	
	/**
	 * Needs a laid-out view, since the hit rect is empty before layout; the rect grows 4 px left
	 * and 4 px down.
	 */
	public void run() {
		Rect r = new Rect();
		imageView.getHitRect(r);
		r.left -= 4;
		r.bottom += 4;
		// The hit rect is in the parent's coordinates, and the parent hands it the touches.
		((View) imageView.getParent()).setTouchDelegate(new TouchDelegate(r, imageView));
	}
}
