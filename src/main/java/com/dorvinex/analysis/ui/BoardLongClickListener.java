/*
 * Opens the engine notation menu on a long press of the board, returning true so the press is
 * consumed and no click follows.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

class BoardLongClickListener implements View.OnLongClickListener {
	final BoardActivity activity;
	
	BoardLongClickListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public boolean onLongClick(View view) {
		activity.showEngineNotationMenu();
		return true;
	}

}
