package com.dorvinex.analysis.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.store.StoreUtils;

/**
 * Listener that monitors clicks on the buttons in the dialog that asks for confirmation for installing
 * an engine.
 */
class InstallEngineDialogListener implements DialogInterface.OnClickListener {
	final ManageEnginesActivity activity;
	
	InstallEngineDialogListener(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// selectedPosition indexes both engines and defaultEngineFiles, so the two must list engines in
		// the same order.
		final EngineInfo engine = activity.engines.get(activity.selectedPosition);
		final Intent intent = new Intent(activity, EngineInstallService.class);
		intent.setAction(new String(EngineInstallService.installAction)); 
		intent.putExtra("enginepos", activity.selectedPosition);
		intent.putExtra("displayname", engine.engineDisplayName);
		intent.putExtra("filename", engine.engineFileName);
		intent.putExtra("engineid", StoreUtils.defaultEngineFiles[activity.selectedPosition]);
		activity.startService(intent);
		// Installing happens in EngineInstallService; this only starts it and removes dialog 3.
		activity.removeDialog(3);		
	}
	
}
