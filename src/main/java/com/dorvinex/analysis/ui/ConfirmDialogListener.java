/*
 * Opens the app's store page and removes dialog 2, whichever button triggered the click.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

import com.dorvinex.analysis.store.StoreUtils;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	
	ConfirmDialogListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		StoreUtils.openStorePage(activity);
		activity.removeDialog(2);
	}
}
