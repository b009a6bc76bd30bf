/*
 * Forwards each non-empty edit of the move-number field to the fragment's presenter as an integer.
 */
package com.dorvinex.common.positionsetup;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MoveNumberWatcher implements TextWatcher {
	final PositionSetupFragment fragment;

	MoveNumberWatcher(PositionSetupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
		// Empty text, for example while the user clears the field before typing, is ignored rather
		// than parsed, so the presenter keeps its previous number.
		if (!TextUtils.isEmpty(text.toString())) {
			int n = Integer.parseInt(text.toString());
			fragment.controller.setMoveNumber(n);
		}
	}
}
