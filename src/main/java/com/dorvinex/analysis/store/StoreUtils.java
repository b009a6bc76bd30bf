/*
 * Static helpers for engine binaries, store links, a browser chooser, device ABI checks, analytics
 * logging and a stored registration token. Engine file names are chosen by Android version, and
 * loadEngineFileNames overlays a preference value on the first name. Store URIs and the market URL
 * switch between two targets through AppUtils.isAmazonStore. Analytics go to Firebase and, where a
 * tracker exists, to Google Analytics; Crashlytics logging happens only once Fabric is
 * initialized.
 */
package com.dorvinex.analysis.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvinex.analysis.MyApplication;

import app.resources.StringResources;
import app.chess.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreUtils {
	/**
	 * Only index 0 differs between the legacy and modern arrays, so only the first engine's binary
	 * depends on the API level.
	 */
	private static final String[] legacyEngineFiles = {"stockfish10np", "critter"};
	private static final String[] modernEngineFiles = {"stockfish10p", "critter"};
	public static final String[] defaultEngineFiles = {"stockfishv10", "critter"};

	public static final char[] storageBaseChars =
			{'h', 't', 't', 'p', 's', ':', '/', '/', 's', 't', 'o', 'r', 'a', 'g', 'e', '.', 'g', 'o', 'o', 'g', 'l',
					'e', 'a', 'p', 'i', 's', '.', 'c', 'o', 'm', '/', 'b', 'u', 'c', 'k', 'e', 't', '.', 'e', 'x', 'a',
					'm', 'p', 'l', 'e', '/', 'a', 'n', 'a', 'l', 'y', 'z', 'e', 't', 'h', 'i', 's', '/'};

	/**
	 * Built once at class load by appending a file name to a base URL decoded from a char array.
	 */
	public static final String komodoDownloadUrl = new String(storageBaseChars) + "komodo.bin";

	public static void makeFileExecutable(File file) throws IOException {
		// Passes the absolute path so the chmod process does not depend on its working directory.
		makeExecutable(file.getAbsolutePath());
	}

	public static String getMarketUrl(Context context) {
		return AppUtils.isAmazonStore() ? context.getString(StringResources.market_url_amazon) : context.getString(StringResources.market_url);
	}

	private static void makeExecutable(String path) throws IOException {
		// Blocks until chmod exits. An interrupted wait destroys the process and is reported to
		// the caller as an IOException.
		Process process = Runtime.getRuntime().exec(new String[]{"chmod", "777", path});

		try {
			process.waitFor();
		} catch (InterruptedException e) {
			process.destroy();
			throw new IOException("chmod failed");
		}
	}

	public static void openStorePage(Context context) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			intent.setData(buildStoreUri(context.getPackageName()));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app can handle the store URI.
			Toast.makeText(context, context.getString(StringResources.app_not_found), Toast.LENGTH_LONG)
					.show();
		}
	}

	public static Uri buildStoreUri(String packageName) {
		// Both branches append the package name, unencoded, as the last query parameter.
		return AppUtils.isAmazonStore() ? Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName) :
				Uri.parse("market://details?id=" + packageName);
	}

	@Deprecated
	public static String[] getEngineFileNames() {
		// JELLY_BEAN is API 16, so devices on 16 or higher get modernEngineFiles and older ones
		// get legacyEngineFiles.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? modernEngineFiles : legacyEngineFiles;
	}

	/**
	 * Offers to open the given uri in any installed browser other than this app.
	 */
	public static void openInBrowser(Context context, Uri uri) {
		try {
			List intents = new ArrayList();
			Intent browserIntent = new Intent("android.intent.action.VIEW");
			// This fixed URI only serves to find which activities handle a web VIEW intent; the
			// given uri is what actually gets opened.
			browserIntent.setData(Uri.parse("http://vendor.example"));
			Iterator iterator = context.getPackageManager().queryIntentActivities(browserIntent, 0).iterator();

			while (iterator.hasNext()) {
				ResolveInfo info = (ResolveInfo) iterator.next();
				String packageName = info.activityInfo.packageName;
				// Skips every package starting with this app's name, so the chooser never offers
				// the app itself.
				if (!packageName.startsWith("com.dorvinex.analysis")) {
					String targetActivity = info.activityInfo.targetActivity;
					Intent viewIntent = new Intent("android.intent.action.VIEW");
					viewIntent.setData(uri);
					// The component is set explicitly so each intent opens uri in that one browser
					// activity.
					viewIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
					intents.add(viewIntent);
				}
			}

			if (intents.size() > 0) {
				// The first intent becomes the chooser's target, and the full list is added as
				// initial intents so every browser found is offered.
				Intent chooser = Intent.createChooser((Intent) intents.get(0), context.getString(StringResources.open_in_browser));
				chooser.putExtra("android.intent.extra.INITIAL_INTENTS",
						(Parcelable[]) intents.toArray(new Parcelable[intents.size()]));
				// NEW_TASK lets a non-Activity context start it.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(chooser);
			}
		} catch (ActivityNotFoundException e) {
			// When no activity can be started, nothing is shown and the call returns quietly.
			;
		}

	}

	public static boolean isInAppPackage(Context context) {
		String packageName = context.getPackageName();
		// An exact match, unlike the prefix check in openInBrowser, so a package name with any
		// suffix returns false.
		return packageName.equals("com.dorvinex.analysis");
	}

	public static boolean is64Bit() {
		// Any primary ABI containing 64, such as arm64-v8a or x86_64, counts as 64-bit; secondary
		// ABIs are not looked at.
		return Build.CPU_ABI.contains("64");
	}

	public static void logToCrashlytics(String message) {
		if (Fabric.isInitialized()) {
			Crashlytics.log(message);
		}

	}

	public static String getSupportedAbi() {
		String abi = Build.CPU_ABI;
		// Returns the ABI unchanged when it is one of six known names and falls back to armeabi
		// otherwise. For example, an unknown value yields armeabi, as does armeabi itself.
		return !abi.equals("x86") && !abi.equals("armeabi-v7a") && !abi.equals("mips") && !abi.equals("x86_64") && !abi.equals(
				"arm64-v8a") && !abi.equals("mips64") ? "armeabi" : abi;
	}

	/**
	 * Engine file names, with the first one taken from the preferences when set there.
	 */
	public static String[] loadEngineFileNames(SharedPreferences prefs) {
		// With the preference unset on API 16 or higher, the result matches the modern array. With
		// it set, index 0 becomes the stored name and index 1 stays as it was.
		String[] engineFiles = getEngineFileNames();
		String firstEngineName = prefs.getString("e0nm", engineFiles[0]);
		engineFiles[0] = firstEngineName;
		return engineFiles;
	}

	public static void trackScreen(String screenName, String eventName, String action, MyApplication application, String label) {
		// The screen name is set only when the tracker exists, but the Firebase event is logged in
		// every case, with action and label as string parameters.
		Tracker tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		if (tracker != null) {
			tracker.setScreenName(screenName);
		}

		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("label", label);
		analytics.logEvent(eventName, bundle);
	}

	public static void logFirebaseEvent(Context context, String eventName, String[] keys, Object[] values) {
		Bundle bundle = new Bundle();
		if (keys != null) {
			// values must be at least as long as keys. Null values and types other than String,
			// Boolean or Integer are skipped, so for keys {a, b} and values {"x", 3L} only a is
			// added.
			for (int i = 0; i < keys.length; ++i) {
				if (values[i] != null) {
					String key = keys[i];
					if (values[i] instanceof String) {
						bundle.putString(key, (String) values[i]);
					} else if (values[i] instanceof Boolean) {
						bundle.putBoolean(key, (Boolean) values[i]);
					} else if (values[i] instanceof Integer) {
						bundle.putInt(key, (Integer) values[i]);
					}
				}
			}
		}

		FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
	}

	public static void logReasonEvent(Context context, String reason, String value) {
		// Logs the fixed Disappointed event with both values as strings; a null reason or value is
		// left out of the bundle.
		logFirebaseEvent(context, "Disappointed", new String[]{"reason", "value"}, new Object[]{reason, value});
	}

	public static void setCustomDimension2(MyApplication application, int index, String value) {
		// Null or empty values return without fetching the tracker.
		if (!TextUtils.isEmpty(value)) {
			Tracker tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
			HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
			builder.setCustomDimension(index, value);
		}

	}

	public static void trackActivityScreen(Activity activity, String screenName, Class screenClass) {
		// Firebase records the screen class by its simple name, without the package.
		FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass.getSimpleName());
	}

	public static void saveRegistrationToken(Context context, String token) {
		// apply writes asynchronously. getRegistrationToken reads the same key and returns null
		// until a token has been saved.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("regtkn", token).apply();
	}

	public static String getRegistrationToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("regtkn", null);
	}
}
