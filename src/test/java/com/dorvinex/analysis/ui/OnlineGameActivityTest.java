/*
 * Drives the import screen under Robolectric against a local server that answers one known link
 * with a fixed game. Shared links and shared game text must lead to the board screen carrying the
 * game text, and a link the server has no game for must lead to a browser chooser. A third import
 * on the same day must lead to an offer dialog instead. startServer and stopServer give each test
 * a fresh server and a package manager that knows one browser. The helpers start the activity and
 * then poll the main looper until it starts its next screen, because the import finishes off the
 * main thread.
 */
package com.dorvinex.analysis.ui;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorvinex.analysis.EngineTests;
import com.dorvinex.common.controller.PgnGameUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import localserver.ImportRoute;
import localserver.LocalServer;

/**
 * Online game import as another app hands a link or a game to the import screen: the import
 * server's game opens on the main screen, a link it can't import opens in a browser, and the free
 * package imports two games a day.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameActivityTest {

    /**
     * The only link the import route answers; another path on the same host gets no game, and the
     * activity then sends it to the browser.
     */
    private static final String LINK = "https://play.example/game/AbC123?move=5&flip=1";
    /**
     * Seven half-moves (e4 e5 Qh5 Nc6 Bc4 Nf6 Qxf7#), which the board test reads back as the ply
     * count after loading.
     */
    private static final String PGN = "[Event \"Club\"]\n[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"1-0\"]\n\n"
            + "1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0\n";

    private Application app;
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The route is keyed on the activity's own import URL prefix, copied into a new String,
        // and maps LINK to PGN.
        server = LocalServer.start(new ImportRoute(new String(OnlineGameActivity.importUrlPrefix)).add(LINK, PGN));
        // one browser on the device
        ResolveInfo browser = new ResolveInfo();
        // A browser registered for a plain web view intent; chosenLink later checks that this
        // package is the first choice the chooser offers.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        browser.filter = new IntentFilter(Intent.ACTION_VIEW);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example")), browser);
    }

    @After
    public void stopServer() {
        // The first test replaces the server field with another server, so this stops whichever
        // server the test left running.
        server.stop();
    }

    private static OnlineGameActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the import has already
        // begun when this returns.
        return Robolectric.buildActivity(OnlineGameActivity.class, intent).setup().get();
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static Intent text(String pgn) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, pgn);
    }

    /** The next screen the activity starts, waiting for the import to come back. */
    private static Intent nextStarted(OnlineGameActivity activity) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds; each round runs the main looper so that
        // work posted from the import thread can start a screen. The helper returns null on
        // timeout, which callers assert against.
        for (int i = 0; i < 200; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The link that a browser chooser offers to open. */
    private static String chosenLink(Intent chooser) {
        // The chooser must wrap an initial-intent list whose first entry targets the registered
        // browser; the link that entry would open is returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] choices = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent view = (Intent) choices[0];
        assertEquals("org.example.browser", view.getComponent().getPackageName());
        return view.getDataString();
    }

    @Test
    public void aSharedLinkIsImportedAndTheGameOpensOnTheBoard() throws Exception {
        // The manifest must route a view of LINK to the import screen before the activity is
        // started directly.
        ResolveInfo handler = app.getPackageManager().resolveActivity(link(LINK), 0);
        assertEquals(OnlineGameActivity.class.getName(), handler.activityInfo.name);
        OnlineGameActivity activity = start(link(LINK));
        Intent board = nextStarted(activity);
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(PGN, board.getStringExtra(Intent.EXTRA_TEXT));
        // Once the board intent is handed on, the import screen finishes itself.
        assertTrue(activity.isFinishing());

        // The handed-over intent is started as a real board screen; after idling, the shared
        // current game holds the imported headers and all 7 plies.
        EngineTests.bindableAnalysisService();
        Robolectric.buildActivity(BoardActivity.class, board).setup();
        idle();
        assertEquals("Ann", PgnGameUtil.currentGame.getWhite());
        assertEquals(7, PgnGameUtil.currentGame.getPlyCount());

        // the user leaves the screen while the game is fetched: its dialog still goes away
        final ImportRoute imports = new ImportRoute(new String(OnlineGameActivity.importUrlPrefix)).add(LINK, PGN);
        // Holds the server's answer until the import screen has been paused and stopped.
        final CountDownLatch left = new CountDownLatch(1);
        server.stop();
        // Matches exactly the same requests as the import route but blocks in serve until the
        // latch opens; an interrupt while waiting surfaces as an IOException.
        server = LocalServer.start(new LocalServer.Route() {
            public boolean matches(String method, String host, String path) {
                return imports.matches(method, host, path);
            }

            public void serve(LocalServer.Request request) throws IOException {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                imports.serve(request);
            }
        });
        // The screen is left while its request is still waiting, so the reply only arrives after
        // pause and stop.
        Robolectric.buildActivity(OnlineGameActivity.class, link(LINK)).setup().pause().stop();
        // The latest dialog is the one the import screen showed while fetching.
        Dialog fetching = ShadowDialog.getLatestDialog();
        left.countDown();
        // Polls for up to about five seconds until the late reply is handled and the dialog is
        // dismissed.
        for (int i = 0; i < 200 && fetching.isShowing(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertFalse(fetching.isShowing());
    }

    @Test
    public void gameTextGoesStraightToTheBoardAndAnUnknownLinkToTheBrowser() throws Exception {
        Intent board = nextStarted(start(text(PGN)));
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(PGN, board.getStringExtra(Intent.EXTRA_TEXT));

        OnlineGameActivity activity = start(link("https://play.example/game/unknown"));
        assertEquals("https://play.example/game/unknown", chosenLink(nextStarted(activity)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFreePackageImportsTwoGamesADayThenOffersProOrTheBrowser() throws Exception {
        assertNotNull(nextStarted(start(text(PGN))));
        assertNotNull(nextStarted(start(link(LINK))));

        OnlineGameActivity activity = start(link(LINK));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The offer dialog is a DialogFragment found by its tag; its negative button must fall
        // back to the browser with the same link.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("iogdl")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LINK, chosenLink(nextStarted(activity)));

        activity = start(text(PGN));
        idle();
        dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("iogdl")).getDialog();
        // The positive button leads to the Pro screen and finishes the import screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ProActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the count starts again on another day
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iog_ct", "01011999-2").commit();
        assertNotNull(nextStarted(start(text(PGN))));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("iog_ct", "").startsWith("01011999"));
    }
}
