/*
 * Maps a content Uri to a path in two ways: external-storage document Uris have their document id
 * split into volume and relative path, and other content-scheme Uris are queried for the "_data"
 * column.
 */
package com.dorvinex.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Finds the file behind a content Uri: a primary-storage document's path, or the file a content
 * provider names in its "_data" column. Null when none is known.
 */
public class UriPathUtil {

    public static String getFilePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // e.g. "primary:Download/games.pgn"
            String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only the primary volume maps to a path; any other volume gives null without trying
            // the query.
            if (docId.length == 2 && "primary".equalsIgnoreCase(docId[0])) {
                return Environment.getExternalStorageDirectory() + "/" + docId[1];
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex("_data");
                    // A provider lacking the column gives index -1, and an empty result fails
                    // moveToFirst; both end in null.
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
