/*
 * Finishes the online game activity when run, on whichever thread runs it.
 */
package com.dorvinex.analysis.ui;

class FinishActivityRunnable implements Runnable {
	final OnlineGameActivity activity;
	
	FinishActivityRunnable(final OnlineGameActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.finish();
	}
}
