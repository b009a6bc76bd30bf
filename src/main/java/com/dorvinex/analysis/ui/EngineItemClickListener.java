package com.dorvinex.analysis.ui;

import android.os.Build;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorvinex.analysis.EngineInfo;

import app.resources.StringResources;

class EngineItemClickListener implements AdapterView.OnItemClickListener {
	final ManageEnginesActivity activity;
	
	EngineItemClickListener(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A tap ends any open action mode and restores the text color changed by the long press.
		final ActionMode actionMode = activity.actionMode;
		if(actionMode != null) {
			actionMode.finish();
			activity.restoreTextColor(view);
		}

		final EngineInfo engineInfo = activity.engines.get(position);
		int isUserEngine = engineInfo.isUserEngine;
		// A built-in engine not yet downloaded is not toggled: it stays unchecked, and its
		// position goes to selectedPosition for the install dialog 3.
		if(isUserEngine == 0 && engineInfo.isDownloaded == 0) {
			activity.selectedPosition = position;
			activity.engineList.setItemChecked(position, false);
			activity.showDialog(3);
		} else {
			int isActive = engineInfo.isActive;
			// Flips isActive between 0 and 1; the old value is kept to detect activation below.
			engineInfo.isActive = isActive == 1 ? 0 : 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && engineInfo.engineFileName.contains("critter") && isActive == 0) {
				// The engine was activated and is Critter: show a warning
				Toast.makeText(activity, StringResources.critter_lollipop_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
