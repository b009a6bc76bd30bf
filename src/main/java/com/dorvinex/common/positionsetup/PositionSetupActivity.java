/*
 * Hosts PositionSetupFragment under the tag "posfrag" and returns the edited position to the
 * caller as an activity result. The "KEY_FEN", "extra_board_color", "flipped" and "fnt" intent
 * extras pass straight into the fragment, and the chosen FEN comes back under "KEY_FEN" with
 * RESULT_OK. Cancelling gives RESULT_CANCELED.
 */
package com.dorvinex.common.positionsetup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvinex.common.ui.CommonNoToolbarActivity;

public class PositionSetupActivity extends CommonNoToolbarActivity implements
		PositionSetupFragment.PositionSetupCallback {

	@Override
	public void onFenConfirmed(String fen) {
		Intent intent = new Intent();
		intent.putExtra("KEY_FEN", fen);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Looks up the fragment by the same "posfrag" tag used in onCreate; back only closes when
		// confirmClose reports no pending changes.
		PositionSetupFragment fgmt = (PositionSetupFragment) getSupportFragmentManager()
				.findFragmentByTag("posfrag");
		if (fgmt.confirmClose()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so one is added only
		// on the first creation to avoid a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			Intent intent = getIntent();
			PositionSetupFragment frag = PositionSetupFragment.newInstance(
					intent.getStringExtra("KEY_FEN"), intent
							.getIntExtra("extra_board_color", 0),
					intent.getBooleanExtra("flipped", false),
					intent.getIntExtra("fnt", 0));
			transaction.add(android.R.id.content, frag, "posfrag");
			transaction.commit();
		}
	}

	@Override
	public void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
