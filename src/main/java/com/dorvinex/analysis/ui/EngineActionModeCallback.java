package com.dorvinex.analysis.ui;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import shared.lib.analysis.IdResources;
import shared.lib.analysis.MenuResources;

class EngineActionModeCallback implements b.b.f.g.b_2.a_2 {
	final ManageEnginesActivity activity;
	
	EngineActionModeCallback(final ManageEnginesActivity activity) {
		this.activity = activity;
	}
	
	public boolean a(b.b.f.g.b_2 mode, Menu menu) {
		mode.d().inflate(MenuResources.menu_contextual_manage_engines, menu);
		return true;
	}
	@SuppressLint("NewApi")
	public boolean a(b.b.f.g.b_2 mode, MenuItem item) {
		if (item.getItemId() == IdResources.menu_context_delete) {
			final ManageEnginesActivity activity = this.activity;
			final int pos = activity.colorIndex;
			// colorIndex is -1 when nothing is selected; the same position is removed from
			// engineNames and engines to keep them in step.
			if (pos > -1) {
				activity.engineNames.remove(pos);
				activity.engines.remove(activity.colorIndex);
			}
		}
		mode.a();
		return false;
	}
	public boolean b(b.b.f.g.b_2 mode, Menu menu) {
		return false;
	}
	public void a(b.b.f.g.b_2 mode) {
		final ManageEnginesActivity activity = this.activity;
		// -1 marks no selection, which the delete branch checks.
		activity.colorIndex = -1;
		activity.actionMode = null;
		activity.setupAdapter();
		activity.syncCheckedItems();
		activity.engineAdapter.notifyDataSetChanged();
	}
}
