package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class DialogRemoveListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	final int dialogId;
	
	DialogRemoveListener(final BoardActivity activity, final int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}
	
	/**
	 * Removes the dialog id given at construction so it is rebuilt when shown again.
	 * It does so whichever button was pressed.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(dialogId);
	}
}
