/*
 * Click handler for the done button that asks the fragment to validate the position and submit it
 * as FEN.
 */
package com.dorvinex.common.positionsetup;

import android.view.View;

class SetupDoneListener implements View.OnClickListener {

	final PositionSetupFragment fragment;

	SetupDoneListener(PositionSetupFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.submitPosition();
	}
}
