/*
 * Reports whether the app holds the external storage write permission by comparing ContextCompat's
 * check result with PERMISSION_GRANTED.
 */
package com.dorvinex.analysis.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class StoragePermission {
	public static boolean hasStoragePermission(Context context) {
		int result = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
		return result == PackageManager.PERMISSION_GRANTED;
	}
}
