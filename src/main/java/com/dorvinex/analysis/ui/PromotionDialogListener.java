/*
 * Handles a pick in the promotion dialog: the chosen item index goes to the engine session's
 * applyPromotion, and a result of 1 redraws the notation, the board and the analysis in that
 * order.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class PromotionDialogListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	
	PromotionDialogListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Notation, board and analysis refresh only when applyPromotion returns 1; the dialog closes
		// either way.
		if (activity.engineSession.applyPromotion(activity, which, activity.analysisService) == 1) {
			activity.loadNotationHtml();
			activity.updateBoardState();
			activity.refreshAnalysis();
		}
		// cancel() also fires any cancel listener set on the dialog, then dismisses it.
		dialog.cancel();
	}
}
