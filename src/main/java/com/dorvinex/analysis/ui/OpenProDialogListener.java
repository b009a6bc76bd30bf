/*
 * Opens ProActivity, then removes the dialog id given at construction, whatever button was
 * pressed.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;
import android.content.Intent;

class OpenProDialogListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;	
	final int dialogId;
	
	OpenProDialogListener(final BoardActivity activity, final int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, ProActivity.class);
		activity.startActivity(intent);
		activity.removeDialog(dialogId);
	}
}
