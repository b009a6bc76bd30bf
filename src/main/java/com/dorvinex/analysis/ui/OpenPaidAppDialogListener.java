package com.dorvinex.analysis.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorvinex.analysis.store.StoreUtils;

import app.resources.StringResources;

/**
 * Listener that monitors clicks on the buttons in the dialog that offers to open the paid app
 * in the store.
 */
class OpenPaidAppDialogListener implements DialogInterface.OnClickListener {
	final ManageEnginesActivity activity;
	
	OpenPaidAppDialogListener(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 1. Create the URI from the id of the app you want.
		Uri uri = StoreUtils.buildStoreUri("com.example.analysis.paid");
		// 2. Tell the intent that you want to show the results of the above uri.
		intent.setData(uri);
		// Starting an intent that nothing can handle throws ActivityNotFoundException, so the
		// toast is shown instead.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(intent, 2);
		} else {
			Toast.makeText(activity, StringResources.app_not_found, Toast.LENGTH_LONG).show();
		}
		// Dialog 1 is removed in both cases.
		activity.removeDialog(1);
	}
}
