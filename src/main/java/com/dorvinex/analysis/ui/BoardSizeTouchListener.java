package com.dorvinex.analysis.ui;

import android.view.MotionEvent;
import android.view.View;

import app.resources.StringResources;

class BoardSizeTouchListener implements View.OnTouchListener {
	final BoardActivity activity;
	
	BoardSizeTouchListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// One tap resizes once, when the finger lifts.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		activity.beforeBoardResize();
		// boardSizeState selects the resize: 2 from big, 1 from small, 0 from default; the button
		// description is updated to match.
		if (activity.boardSizeState == 2) {
			activity.resizeFromBigBoard();
			activity.expandCollapseButton.setContentDescription(activity.getString(StringResources.acc_shrink_board));
		} else if (activity.boardSizeState == 1) {
			activity.resizeFromSmallBoard();
			activity.expandCollapseButton.setContentDescription(activity.getString(StringResources.acc_change_board_size));
		} else if (activity.boardSizeState == 0) {
			activity.resizeFromDefaultBoard();
			activity.expandCollapseButton.setContentDescription(activity.getString(StringResources.acc_enlarge_board));
		}
		
		// Returns false so other handlers still get the event.
		return false;
	}
}
