/*
 * Records where a finger lifts from the board into the fragment's touchX and touchY. It returns
 * false so the view still handles the event itself and its click listener fires afterwards.
 */
package com.dorvinex.common.positionsetup;

import android.view.MotionEvent;
import android.view.View;

class BoardTouchListener implements View.OnTouchListener {

	final PositionSetupFragment fragment;

	BoardTouchListener(PositionSetupFragment frag) {
		this.fragment = frag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			fragment.touchX = ev.getX();
			fragment.touchY = ev.getY();
		}
		return false;
	}
}
