/*
 * Stores and reads the tablebase path as a string in the app's default shared preferences, where
 * it is null until set. It also parses single token values out of text lines, the same way
 * UciAnalysis.extractValue does.
 */
package com.dorvinex.analysis.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvinex.common.util.SharedPrefsCompat;

public class SyzygyPreferences {

	public static final String KEY_SYZYGY_PATH = "key_syzygy_path";

	public static String extractValue(String line, String tokenName) {

		String result = null;
		// The value runs from the end of the token to the next space or to the end of the line.
		// For example, " mate " in "score mate 4" gives "4", and a missing token gives null.
		int index = line.indexOf(tokenName);
		if (index != -1) {
			int next = line.indexOf(' ', index + tokenName.length());
			if (next != -1) {
				result = line.substring(index + tokenName.length(), next);
			} else {
				result = line.substring(index + tokenName.length());
			}
		}
		return result;

	}

	public static String getSyzygyPath(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				KEY_SYZYGY_PATH, null);
	}

	public static void setSyzygyPath(final Context context, final String path) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		edit.putString(KEY_SYZYGY_PATH, path);
		SharedPrefsCompat.applyPreferences(edit);
	}

}
