/*
 * Installs one of the listed packages in the shadow package manager and starts a local server that
 * answers the screen's own list address with three apps. It then opens the activity and waits
 * until the list holds three rows. The test checks that this app is moved to the top, and that
 * each row's buttons depend on whether its package is installed. The server is shared by the whole
 * test and is stopped in the finally block, even when an assertion fails.
 */
package com.dorvinex.common.ui.ourapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.analysis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import localserver.AppListRoute;
import localserver.LocalServer;

/**
 * The "our apps" screen: the list comes from the app list server, this app
 * first, and each row's buttons open the store or the installed app.
 */
@RunWith(RobolectricTestRunner.class)
public class OurAppsTest {

    /** The address the app asks for its list, read at run time. */
    public static String listAddress() throws Exception {
        // The address lives in a private static char array, so reflection reads it. It is static,
        // so get takes null, and setAccessible is needed before reading it.
        Field field = OurAppsFragment.class.getDeclaredField("appsUrlChars");
        field.setAccessible(true);
        // Building the string from the same chars makes the route answer exactly the address the
        // fragment requests.
        return new String((char[]) field.get(null));
    }

    @Test
    public void listsTheAppsAndOpensTheStoreOrTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.openings";
        // Only the openings package is installed, so its row can open the app, while the puzzles
        // row can only go to the store.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Each entry is title, description, package and class to launch. This app is given last,
        // so its appearing first at row 0 shows the screen reorders the list.
        LocalServer server = LocalServer.start(new AppListRoute(listAddress())
                .add("Puzzles", "A puzzle a day", "org.example.puzzles", "org.example.puzzles.Main")
                .add("Openings", "Learn openings", "org.example.openings", "org.example.openings.Start")
                .add("Analysis", "This app", app.getPackageName(), "com.dorvinex.analysis.ui.BoardActivity"));
        try {
            OurChessAppsActivity activity = Robolectric.buildActivity(OurChessAppsActivity.class).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewID);
            // The rows arrive asynchronously. Each round runs the main looper's pending work and
            // then sleeps 25 ms, for at most 200 rounds, about 5 seconds, and the loop ends early
            // once three rows exist.
            for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals(3, list.getChildCount());
            View self = list.getChildAt(0);
            assertEquals("Analysis", ((TextView) self.findViewById(R.id.appTitle)).getText().toString());
            // For this app's own row both buttons are GONE, so they take no space.
            assertEquals(View.GONE, self.findViewById(R.id.openAppButton).getVisibility());
            assertEquals(View.GONE, self.findViewById(R.id.downloadButton).getVisibility());

            View puzzles = list.getChildAt(1);
            // An app that is not installed gets an INVISIBLE open button, which keeps its place in
            // the layout, unlike GONE.
            assertEquals(View.INVISIBLE, puzzles.findViewById(R.id.openAppButton).getVisibility());
            puzzles.findViewById(R.id.downloadButton).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is the market details URI with the row's package as id.
            assertEquals("market://details?id=org.example.puzzles", store.getDataString());

            View openings = list.getChildAt(2);
            // More info opens the store page even for an installed app.
            openings.findViewById(R.id.moreInfo).performClick();
            assertEquals("market://details?id=org.example.openings",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            openings.findViewById(R.id.openAppButton).performClick();
            // The open button launches the class named for that entry in the route.
            assertEquals("org.example.openings.Start",
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
