/*
 * Removes dialog 1 on any button press so it is rebuilt the next time it is shown.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class EngineDialogCancelListener implements DialogInterface.OnClickListener {
	final ManageEnginesActivity activity;
	
	EngineDialogCancelListener(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}
}
