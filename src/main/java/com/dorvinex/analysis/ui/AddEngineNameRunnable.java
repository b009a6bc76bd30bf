/*
 * Appends one engine name to the activity's engineNames list when run, doing nothing else, and the
 * list is changed on whichever thread runs it.
 */
package com.dorvinex.analysis.ui;

class AddEngineNameRunnable implements Runnable {
	final ManageEnginesActivity activity;
	final String name;
	
	AddEngineNameRunnable(final ManageEnginesActivity activity, final String name) {
		this.activity = activity;
		this.name = name;
	}
	
	public void run() {
		activity.engineNames.add(name);
	}
}
