package com.dorvinex.analysis.ui;

import android.view.MotionEvent;
import android.view.View;

class AnnotationGridTouchListener implements View.OnTouchListener {
	final BoardActivity activity;	
	
	AnnotationGridTouchListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.gestureDetector.onTouchEvent(event)) {
			return true;
		}
		// On finger lift the touch point is stored; AnnotationGridClickListener turns it into an
		// annotation grid cell.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.gridTouchX = event.getX();
			activity.gridTouchY = event.getY();
		}
		return false;
	}
}
