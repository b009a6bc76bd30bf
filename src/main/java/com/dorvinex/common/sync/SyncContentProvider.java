/*
 * Shares the app's default shared preferences and the engine SQLite database with other processes
 * under one content authority. The "pref" path reads and writes preferences. The "db/<table>" path
 * queries or updates the named table through the EngineDatabaseHelper created in onCreate. A
 * preference read returns rows of key, class name and text, so a reader must rebuild the typed
 * value from the class column. Inserts, deletes and MIME types are not served.
 */
package com.dorvinex.common.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinex.analysis.database.EngineDatabaseHelper;
import com.dorvinex.common.util.SharedPrefsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncContentProvider extends ContentProvider {

    /**
     * Read once, during class initialisation, to build the two URIs and the matcher, so assigning
     * a new value later changes none of them.
     */
    protected static String authority = "com.dorvinex.analysis.sync";

    public static final Uri prefUri = Uri.parse("content://" + authority + "/pref");
    public static final Uri dbUri = Uri.parse("content://" + authority + "/db");

    /**
     * Code 10 marks the preferences path and 20 a single-table path; any other URI matches as
     * NO_MATCH.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, "pref", 10);
        uriMatcher.addURI(authority, "db/*", 20);
    }

    protected SQLiteOpenHelper dbHelper;


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database is opened later, by getReadableDatabase in
        // query and getWritableDatabase in update.
        dbHelper = new EngineDatabaseHelper(getContext());
        return true;
    }

    /**
     * Each entry is written with the editor method for its boxed type. Values of other types, such
     * as Double or null, are skipped silently, and all changes go out together through
     * SharedPrefsCompat.
     */
    private void saveToPreferences(ContentValues values) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        }
        SharedPrefsCompat.applyPreferences(editor);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 10:
                String[] columnNames = {"key", "class", "value"};
                MatrixCursor mc = new MatrixCursor(columnNames);
                // Each selection argument is a preference key, and the selection string is not
                // used. An int 5 stored under "k" becomes the row ("k", "java.lang.Integer", "5").
                // A key with no value gives no row, so the cursor can hold fewer rows than keys.
                for (int i = 0; i < selectionArgs.length; i++) {
                    String key = selectionArgs[i];
                    Object value = getPreferenceValue(key);
                    if (value != null) {
                        List<Object> values = new ArrayList<Object>();
                        String className = value.getClass().getName();
                        values.add(key);
                        values.add(className);
                        values.add(value.toString());
                        mc.addRow(values);
                    } else {
                        Log.w("SyncContentProvider", "No preference with key " + key);
                    }
                }
                cursor = mc;
                break;
            case 20:
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // For .../db/games the table is "games"; no grouping, having or ordering is passed
                // to the query.
                String table = uri.getLastPathSegment();
                System.out.println("table " + table + " project " + projection + " selection " + selection + " selectionargs " + selectionArgs);
                cursor = db.query(table, projection, selection, selectionArgs, null, null, null);
                if (cursor != null)
                    System.out.println("count of rec " + cursor.getCount());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int records = 0;
        // Unlike query, an unmatched URI falls through here and returns 0 instead of throwing.
        switch (uriMatcher.match(uri)) {
            case 10:
                // Preference writes report 0 records even when values were saved; only the table
                // path returns a count.
                saveToPreferences(values);
                break;
            case 20:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String table = uri.getLastPathSegment();
                records = db.update(table, values, selection, selectionArgs);
                break;
        }
        return records;
    }

    Object getPreferenceValue(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        Object value = null;
        // Reading from the getAll map returns the value in its stored type without knowing that
        // type in advance; a null or absent key yields null.
        Map<String, ?> all = sp.getAll();
        if (key != null) value = all.get(key);
        return value;
    }

}
