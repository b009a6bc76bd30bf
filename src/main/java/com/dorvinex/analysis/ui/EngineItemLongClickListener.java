/*
 * Starts the engine list's contextual action mode on a long press and marks the pressed row.
 */
package com.dorvinex.analysis.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

class EngineItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ManageEnginesActivity activity;
	
	EngineItemLongClickListener(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored even when a mode is already running, so a second long press
		// retargets the delete without starting a new mode.
		activity.selectedPosition = position;
		if (activity.actionMode != null) {
			return true;
		}

		activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
		if (view instanceof CheckedTextView) {
			final CheckedTextView checkedTextView = (CheckedTextView) view;
			// The original colors are kept in checkedTextColors so that restoreTextColor can undo
			// the blue later; rows that are not CheckedTextView keep their colors.
			activity.checkedTextColors = checkedTextView.getTextColors();
			checkedTextView.setTextColor(Color.BLUE);
		}
		return true;
	}
}
