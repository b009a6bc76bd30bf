/*
 * Turns a tap on the 4x4 quick-annotation grid into an annotation for the current move. The touch
 * point stored in gridTouchX and gridTouchY by the touch listener is divided by the cell size to
 * get a column and row. The cell is highlighted, delayed message 13 is re-armed, and the matching
 * annotations entry is applied through the engine session before the notation is reloaded.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

import com.dorvinex.common.views.QuickAnnotationView;

class AnnotationGridClickListener implements View.OnClickListener {
	final BoardActivity activity;
	
	AnnotationGridClickListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(final View v) {
		// Example: with cellSize 50, a touch at x 120, y 30 gives column 2 and row 0; a negative
		// coordinate floors to a negative index and is rejected below.
		final int colPos = (int) Math.floor(activity.gridTouchX / activity.annotationView.cellSize);
		final int rowPos = (int) Math.floor(activity.gridTouchY / activity.annotationView.cellSize);
		if ((colPos >= 4) || (rowPos >= 4)
				|| (colPos < 0) || (rowPos < 0)) {
			// Click outside the annotation grid.
			return;
		}
		activity.annotationView.setHighlight(colPos, rowPos);
		activity.annotationView.redraw();
		// Removing pending message 13 before sending it again means rapid taps restart the 200 ms
		// delay instead of queueing several messages.
		BoardActivity.uiHandler.removeMessages(13);
		BoardActivity.uiHandler.sendEmptyMessageDelayed(13, 200);
		final int pos = rowPos
				* 4
				+ colPos;
		// Cells run 0 to 15 in row-major order, for example row 1, column 2 is 6, and cells past
		// the end of the annotations array only highlight.
		if (pos < QuickAnnotationView.annotations.length) {
			final String annotation = QuickAnnotationView.annotations[pos];
			activity.engineSession.applyAnnotation(annotation, pos, activity);
			activity.loadNotationHtml();
		}
	}
}
