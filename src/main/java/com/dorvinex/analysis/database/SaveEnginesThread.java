/*
 * Runs EngineDatabaseHelper.saveEngines off the calling thread for the list and database handle
 * captured at construction.
 */
package com.dorvinex.analysis.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class SaveEnginesThread extends Thread {
	final List engines;
	final SQLiteDatabase database;

	SaveEnginesThread(List engines, SQLiteDatabase database) {
		super();
		this.engines = engines;
		this.database = database;
	}

	@Override
	public void run() {
		super.run();
		EngineDatabaseHelper.saveEngines(this.engines, this.database);
	}
}
