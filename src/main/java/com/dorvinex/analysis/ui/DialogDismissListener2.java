package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	final int dialogId;
	
	DialogDismissListener2(final BoardActivity activity, final int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}
	
	/**
	 * Removes the dialog id given at construction so it is rebuilt when shown again.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(dialogId);
	}
}
