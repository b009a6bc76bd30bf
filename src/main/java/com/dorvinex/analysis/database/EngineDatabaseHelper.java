/*
 * Keeps the engine list as one serialized blob in a single-row SQLite table. The table is created
 * with two default entries and rebuilt on schema upgrades. readEngines deserializes the first row.
 * saveEngines rewrites every row and then closes the handle it was given, so that handle is
 * unusable afterward. saveEnginesAsync runs the same save on a new thread, and onUpgrade applies
 * its version steps in ascending order.
 */
package com.dorvinex.analysis.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.util.SharedPrefsCompat;

import app.chess.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EngineDatabaseHelper extends SQLiteOpenHelper {
	private final Context context;

	public EngineDatabaseHelper(Context context) {
		// Raising version 17 makes onUpgrade run every step whose threshold is above the version
		// stored on the device.
		super(context, "board.db", null, 17);
		this.context = context;
	}

	private void markUpgradeDone() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		editor.putBoolean("6beu", true);
		SharedPrefsCompat.applyPreferences(editor);
	}

	private void createEnginesTable(SQLiteDatabase database) {
		// One BLOB column and no key; each row holds a whole serialized list rather than a single
		// engine.
		database.execSQL(new StringBuilder().append("create table if not exists ").append("engines").append(" (").append(
				"engine_details").append(" BLOB").append(") ").toString());
	}

	private void recreateTables(SQLiteDatabase database) {
		// The drop has no existence check, so the table must already exist. onCreate then reseeds
		// the defaults, discarding any saved list.
		database.execSQL("DROP TABLE engines");
		this.onCreate(database);
	}

	private void insertDefaultEngines(SQLiteDatabase database) {
		// Indexes 0 and 1 are read, so getEngineFileNames must return at least two names.
		String[] defaultEngineFiles = StoreUtils.getEngineFileNames();
		List engines = new ArrayList(defaultEngineFiles.length);
		engines.add(new EngineInfo("Stockfish 10", defaultEngineFiles[0], 1, 0, 0));
		engines.add(new EngineInfo("Critter 1.6a", defaultEngineFiles[1], 0, 0, 0));
		ContentValues values = new ContentValues();
		values.put("engine_details", AppUtils.serializeObject(engines));
		database.insert("engines", "", values);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createEnginesTable(database);
		insertDefaultEngines(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The steps are cumulative. From version 11 the table is dropped and reseeded four times,
		// and the version 14 step runs in between on the freshly seeded list.
		if (oldVersion < 12) {
			this.recreateTables(database);
		}

		if (oldVersion < 13) {
			this.recreateTables(database);
		}

		if (oldVersion < 14) {
			// A null result, from an empty table or a failed read, skips this step entirely.
			List<EngineInfo> engines = readEngines(database);
			if (engines != null && engines.get(1) != null) {
				Iterator iterator = engines.iterator();

				while (iterator.hasNext()) {
					EngineInfo engine = (EngineInfo) iterator.next();
					// Point the Komodo engine at the native library folder of the Komodo app
					if (engine.engineFileName != null && engine.engineFileName.startsWith("libkomodo")) {
						engine.engineFileName = "/data/data/com.komodochess.komodo" + File.separator + "lib" + File.separator;
						break;
					}
				}

				// Only the first matching entry is rewritten. It is saved on the upgrade's own handle,
				// which stays open for the steps below.
				ContentValues values = new ContentValues();
				values.put("engine_details", AppUtils.serializeObject(engines));
				database.update("engines", values, null, null);
			}
		}

		if (oldVersion < 15) {
			this.recreateTables(database);
		}

		if (oldVersion < 16) {
			this.recreateTables(database);
		}

		// This step also depends on the device ABI, so a 32-bit device upgrading from 16 changes
		// nothing.
		if (oldVersion < 17 && StoreUtils.is64Bit()) {
			this.markUpgradeDone();
		}

	}

	public static void saveEnginesAsync(List<EngineInfo> engines, Context context, SQLiteDatabase sqLiteDatabase) {
		// Returns at once; the thread closes sqLiteDatabase after saving, so the caller must not
		// keep using it.
		SaveEnginesThread t = new SaveEnginesThread(engines, sqLiteDatabase);
		t.start();
	}

	/**
	 * Reads only the first row. Returns null if the table is empty or any exception occurs (after
	 * logging it), and closes the cursor in every case.
	 */
	public static List<EngineInfo> readEngines(SQLiteDatabase database) {
		Cursor cursor = null;
		List<EngineInfo> engines = null;

		try {
			cursor = database.query("engines", null, null, null, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				engines = (List) AppUtils.deserializeObject(cursor.getBlob(cursor.getColumnIndex("engine_details")));
			}
		} catch (Exception e) {
			Log.e("DatabaseHelper", "Some error occurred while reading from database");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return engines;
	}

	/**
	 * With no where clause, the update replaces the blob in every row. Errors are logged and
	 * swallowed, and the finally block closes the database even when the update fails.
	 */
	public static void saveEngines(List<EngineInfo> engines, SQLiteDatabase sqLiteDatabase) {
		try {
			ContentValues values = new ContentValues();
			values.put("engine_details", AppUtils.serializeObject(engines));
			sqLiteDatabase.update("engines", values, null, null);
		} catch (Exception e) {
			Log.e("DatabaseHelper", "Some error occurred while saving engine details to database");
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}

	}
}
