/*
 * Gives an ActionPopup cell a highlight colour while it is pressed and removes it on release or
 * cancel; returning false leaves the event to the cell's normal click handling.
 */
package com.dorvinex.common.ui;

import android.view.MotionEvent;
import android.view.View;

import app.chess.util.ColorRes;

class CellTouchListener implements View.OnTouchListener {
	final ActionPopup owner;

	CellTouchListener(ActionPopup owner) {
		this.owner = owner;
	}

	// show cell highlightes
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(owner.context.getResources().getColor(ColorRes.quick_action_highlight));
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(0);
		}
		return false;
	}
}
