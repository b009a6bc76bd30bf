package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class BoardChoiceDialogListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	
	BoardChoiceDialogListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Notation, board and analysis refresh only when applyChoice returns 1; the dialog closes
		// either way.
		if (activity.engineSession.applyPromotion(activity, which, activity.analysisService) == 1) {
			activity.loadNotationHtml();
			activity.updateBoardState();
			activity.refreshAnalysis();
		}
		dialog.cancel();
	}
}
