/*
 * Runs the contextual action mode for the engine list, which the long-click listener starts after
 * storing selectedPosition. The delete item removes that position from both engineNames and
 * engines. Every item click finishes the mode. Ending the mode resets the selection to -1, clears
 * actionMode, and rebuilds the adapter and check marks, so the list reflects any deletion.
 */
package com.dorvinex.analysis.ui;

import android.annotation.SuppressLint;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import shared.lib.analysis.IdResources;
import shared.lib.analysis.MenuResources;

class EngineActionModeCallback implements ActionMode.Callback {
	final ManageEnginesActivity activity;
	
	EngineActionModeCallback(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(MenuResources.menu_contextual_manage_engines, menu);
		return true;
	}
	@SuppressLint("NewApi")
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == IdResources.menu_context_delete) {
			final int pos = activity.selectedPosition;
			// selectedPosition is -1 when nothing is selected; the same position is removed from
			// engineNames and engines to keep them in step.
			if (pos > -1) {
				// Both lists are indexed by the same position, so they must hold the same engines
				// in the same order; after removing index 2 from each, the entries that followed
				// move down one place in both.
				activity.engineNames.remove(pos);
				activity.engines.remove(activity.selectedPosition);
			}
		}
		// Finishing here leads to onDestroyActionMode, which does the reset and refresh, so
		// deletion itself does not touch the adapter.
		mode.finish();
		return false;
	}
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returns false because the menu never changes after it is created.
		return false;
	}
	public void onDestroyActionMode(ActionMode mode) {
		activity.selectedPosition = -1;
		activity.actionMode = null;
		activity.setupAdapter();
		activity.syncCheckedItems();
		activity.engineAdapter.notifyDataSetChanged();
	}
}
