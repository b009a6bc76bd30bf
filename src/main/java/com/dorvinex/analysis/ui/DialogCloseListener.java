/*
 * Removes dialog 2 without any other action, whichever button was pressed.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	
	DialogCloseListener(final BoardActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
	}
}
