/*
 * Checks what MyApplication does when Robolectric creates it. Before the looper runs, the engine
 * thread count is stored under key_engine_threads_2 and a seven-character client id under cu_pid.
 * The general notification channel exists once the posted start-up work has run.
 */
package com.dorvinex.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application as the manifest starts it: engine threads seeded, then analytics and the
 * general notification channel once the start-up work runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startUpSeedsTheThreadsAndCreatesTheChannel() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(String.valueOf(BoardController.getThreadCount()),
                PreferenceManager.getDefaultSharedPreferences(app).getString("key_engine_threads_2", null));
        // the client id that the feedback mail ends with
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getString("cu_pid", "").length());

        // The channel is made by work posted to the main looper, so it is checked only after
        // idle().
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(MyFCMService.GENERAL_CHANNEL_ID));
    }
}
