/*
 * Application subclass that prepares process-wide state at startup. It uses reflection to clear
 * the framework's cached permanent-menu-key flag, seeds the engine thread-count preference, and
 * ensures a client id exists. It then posts AppStartRunnable to run after onCreate returns.
 * Analytics trackers are created lazily and cached per TrackerName behind a synchronized getter.
 * The notification channel used by MyFCMService is created inside logPieceSetting.
 */
package com.dorvinex.analysis;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.util.SharedPrefsCompat;

import app.chess.util.AppUtils;
import app.chess.resources.AppConfigResources;
import app.resources.StringResources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends MultiDexApplication
{
	public static int engineThreads;
	public static List<String> logMessages = new ArrayList<String>();
	/**
	 * The trackers map is read and written only inside the synchronized getTracker.
	 */
	HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	public String adImageUrl;
	public String adAction;

	public static enum TrackerName
	{
		APP_TRACKER,
	}

	/**
	 * A default is written only when the key is missing, so a thread count the user already chose
	 * is kept. AnalysisService parses this same string value.
	 */
	private void initEngineThreads()
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String threadValue = prefs.getString("key_engine_threads_2", null);
		if (threadValue == null)
		{
			int numThreads = BoardController.getThreadCount();
			threadValue = String.valueOf(numThreads);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("key_engine_threads_2", threadValue);
			SharedPrefsCompat.applyPreferences(edit);
		}
	}
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Context context = getApplicationContext();
			// The channel id is MyFCMService.GENERAL_CHANNEL_ID, which is the channel its
			// notifications are posted to.
			NotificationChannel channel = AppUtils.newNotificationChannel(context, 0, StringResources.generic_message, StringResources.generic_message, MyFCMService.GENERAL_CHANNEL_ID);
			List<NotificationChannel> channels = new ArrayList<>();
			channels.add(channel);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannels(channels);
		}
	}
	/**
	 * "key_piece" is stored as a string with default "0" and parsed to an int, so a non-numeric
	 * value throws. The piece setting is reported through StoreUtils.trackScreen, and the
	 * notification channel is then created.
	 */
	void logPieceSetting()
	{
		Context context = this;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String s = sharedPreferences.getString("key_piece", String.valueOf(0));
		int statOrdinal = Integer.parseInt(s);
		StoreUtils.trackScreen("Sett", "Piece", String.valueOf(statOrdinal), this, "");
		createNotificationChannel();
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		try {
			// Forcing the private sHasPermanentMenuKey flag to false makes the framework treat the
			// device as having no hardware menu key. A missing field or denied access throws, and
			// the catch below ignores it.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
		initEngineThreads();
		AppUtils.ensureClientId(this);
        // The Handler binds to the main looper because onCreate runs on the main thread. Posting
        // defers AppStartRunnable until after Application startup finishes.
        new Handler().post(new AppStartRunnable(this));
	}

	/**
	 * Each enum key gets one tracker, created on first request with advertising-id collection
	 * enabled. Synchronization ensures that concurrent first calls share the same instance.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId)
	{
		if (!trackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(AppConfigResources.analytics_tracker);
			t.enableAdvertisingIdCollection(true);
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}
}
