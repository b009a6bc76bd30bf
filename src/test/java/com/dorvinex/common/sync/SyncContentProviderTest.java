/*
 * Creates the sync provider under Robolectric and reaches it only through the application's
 * content resolver. The preferences path takes key-value updates and answers a query with one row
 * per requested key that has a value. The database path takes a table name appended to it, and any
 * other path is rejected. The last part reads the manifest entry the resolver found for the
 * authority: it must be exported and guarded for both reading and writing by one signature-level
 * permission.
 */
package com.dorvinex.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider at the authority the manifest declares: preferences and database tables read and
 * written through a content resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContentProviderTest {

    @Test
    public void answersPreferenceAndDatabaseQueriesAndUpdates() throws PackageManager.NameNotFoundException {
        // Creating the provider registers it under its authority, so the resolver calls below
        // reach this instance.
        Robolectric.buildContentProvider(SyncContentProvider.class).create();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues prefs = new ContentValues();
        prefs.put("key_piece", "3");
        prefs.put("key_tilt_to_move", true);
        resolver.update(SyncContentProvider.prefUri, prefs, null, null);
        // The keys to look up go in selectionArgs, not the projection. A key with no stored value
        // gives no row, so these three keys give two rows.
        Cursor cursor = resolver.query(SyncContentProvider.prefUri, null, null,
                new String[]{"key_piece", "missing", "key_tilt_to_move"}, null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("key_piece", cursor.getString(0));
        // Each row holds the key in column 0, the value's class name in column 1 and the value as
        // text in column 2; the boolean comes back as the string "true".
        assertEquals("3", cursor.getString(2));
        cursor.moveToNext();
        assertEquals(Boolean.class.getName(), cursor.getString(1));
        assertEquals("true", cursor.getString(2));

        Uri engines = Uri.withAppendedPath(SyncContentProvider.dbUri, "engines");
        cursor = resolver.query(engines, new String[]{"engine_details"}, null, null, null);
        // The engines table holds one row. The where clause, with ? bound to "x", matches it, and
        // the count returned is the number of rows changed.
        assertEquals(1, cursor.getCount());
        ContentValues row = new ContentValues();
        row.put("engine_details", new byte[]{1, 2});
        assertEquals(1, resolver.update(engines, row, "engine_details IS NOT ?", new String[]{"x"}));
        cursor = resolver.query(engines, new String[]{"engine_details"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(2, cursor.getBlob(0).length);

        // An unknown path must throw IllegalArgumentException; reaching assertTrue(false) means it
        // did not, and fails the test.
        try {
            resolver.query(Uri.parse("content://" + SyncContentProvider.authority + "/other"), null, null, null, null);
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }

        // the maker's other apps reach it: exported to apps signed with the same key
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ProviderInfo info = packages.resolveContentProvider(SyncContentProvider.authority, 0);
        assertTrue(info.exported);
        // Signature protection means only apps signed with the same key can hold the permission
        // that reading needs.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                packages.getPermissionInfo(info.readPermission, 0).protectionLevel);
        assertEquals(info.readPermission, info.writePermission);
    }
}
