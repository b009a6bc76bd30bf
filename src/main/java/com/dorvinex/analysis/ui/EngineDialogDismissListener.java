/*
 * Removes dialog 3 on any button press, the same dialog id that InstallEngineDialogListener
 * removes after starting an install.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

class EngineDialogDismissListener implements DialogInterface.OnClickListener {
	final ManageEnginesActivity activity;
	
	EngineDialogDismissListener(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(3);
	}

}
