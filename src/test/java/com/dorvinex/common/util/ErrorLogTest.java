/*
 * Runs the upload service's work method directly and lets a local route record what it posts. It
 * then has the reporter start a mail intent. The route keeps its records after the server stops,
 * so they are read once the server is down.
 */
package com.dorvinex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import localserver.ErrorLogRoute;
import localserver.LocalServer;

/**
 * The error log: the upload service posts the logs to the error log server with the package and
 * device, and the reporter mails what it holds to the admin.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Test
    public void theLogsArePostedAndTheReportIsMailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The route is built from the reporter's report address format, so it listens where the
        // service posts.
        ErrorLogRoute route = new ErrorLogRoute(ErrorReporter.reportUrlFormat);
        LocalServer server = LocalServer.start(route);
        try {
            // onHandleWork is called directly on the created service, so the post is finished
            // before the server stops.
            Robolectric.buildService(LogIntentService.class).create().get()
                    .onHandleWork(new Intent().putExtra("logs", "E/engine: gone\nE/board: late"));
        } finally {
            server.stop();
        }
        // Each recorded post is a pair: index 0 holds the parameter string and index 1 holds the
        // body.
        List<String[]> logs = route.logs();
        assertEquals(1, logs.size());
        // Only the prefix is fixed; the device value that follows "v" is not checked.
        assertTrue(logs.get(0)[0].startsWith("pkg=com.dorvinex.analysis&device=v"));
        // The two log lines arrive unchanged in the body, newline included.
        assertEquals("E/engine: gone\nE/board: late", logs.get(0)[1]);

        ErrorReporter.getInstance().sendReport(app, "Crash");
        // The mail intent is started from the application, so it is read from the application's
        // shadow.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes out as ACTION_SENDTO with a mailto URI to the admin address.
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Crash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
