/*
 * Runs a whole automatic analysis against an engine served by a local engine server. setUp starts
 * that server. openBoard builds the board and runs any engine install it requested, so an engine
 * exists. startAnalysis goes from the board's menu through the settings screen to a started
 * AutoAnalysisService. finish keeps the main looper turning until the service stops itself. The
 * state read afterwards is static and shared with the service: AutoAnalysisService.running,
 * PgnGameUtil.currentGame and BoardController's engines. The book file written before the board
 * opens decides which positions are skipped.
 */
package com.dorvinex.analysis.ui;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import chess.game.Engine;
import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.autoanalysis.AutoAnalysisService;
import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.polyglot.BookHash;
import com.dorvinex.common.controller.PgnGameUtil;

import galtetix.position.NAG;
import localserver.EngineRoute;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Automatic analysis of the board's game by the real engine, started from the board's menu: the
 * game comes back with symbols, comments, suggested lines and a summary; the user or a low
 * battery stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoAnalysisTest {

    /**
     * After 3. Qg4 the c8 bishop can take the queen, since d7 and e6 are empty, and 3... Nf6
     * passes that up. The annotation assertions depend on this.
     */
    private static final String GAME = "[Event \"?\"]\n[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n"
            + "1. e4 d5 2. Nc3 dxe4 3. Qg4 Nf6 *\n";

    private Application app;
    private LocalServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test gets its own server, which tearDown stops.
        server = LocalServer.start(new EngineRoute());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The board with the game; the engine it asks for comes from the engine server. */
    private ActivityController<BoardActivity> openBoard() {
        ActivityController<BoardActivity> board = EngineTests.boardControllerWithGame(GAME);
        Intent started;
        // Drains every started service but runs only the engine install, synchronously through
        // handleIntent, so the engine is in place before any analysis starts.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(EngineInstallService.class.getName())) {
                Robolectric.buildIntentService(EngineInstallService.class, started).create().handleIntent();
            }
        }
        idle();
        return board;
    }

    /**
     * From the board's menu through the settings screen (one second per move) to the service; the
     * board is paused while the settings screen shows.
     */
    private ServiceController<AutoAnalysisService> startAnalysis(ActivityController<BoardActivity> board) {
        shadowOf(board.get()).clickMenuItem(R.id.menu_auto_analysis);
        Intent settings = shadowOf(board.get()).getNextStartedActivity();
        board.pause();
        assertTrue(settings.hasExtra("threads") && settings.hasExtra("hash"));
        AutoAnalysisActivity screen = Robolectric.buildActivity(AutoAnalysisActivity.class, settings).setup().get();
        SeekBar seconds = screen.findViewById(R.id.seekSeconds);
        // the free package analyses at most 5 seconds per move
        seconds.setProgress(9);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand.
        // It clamps 9 to 4 and shows the free-version toast.
        shadowOf(seconds).getOnSeekBarChangeListener().onStopTrackingTouch(seconds);
        assertEquals(4, seconds.getProgress());
        assertEquals(app.getString(R.string.auto_analysis_free_version), ShadowToast.getTextOfLatestToast());
        seconds.setProgress(0);
        ArrayList<View> start = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(start, app.getString(R.string.auto_analysis_start),
                View.FIND_VIEWS_WITH_TEXT);
        // The start button is found by its visible text. Progress 0 then becomes "sec" 1 in the
        // job, and progress 4 would be 5 seconds, so seconds are progress + 1.
        start.get(0).performClick();
        Intent job = EngineTests.startedService(AutoAnalysisService.class);
        assertEquals(1, job.getIntExtra("sec", 0));
        assertTrue(job.getBooleanExtra("withcomm", false));
        // Flags 0 and start id 1. A later stop request is delivered to the same service with start
        // id 2.
        ServiceController<AutoAnalysisService> service =
                Robolectric.buildService(AutoAnalysisService.class, job).create().startCommand(0, 1);
        board.resume();
        // After the resume, the board shows its cover while the analysis runs.
        idle();
        return service;
    }

    /** Runs the main looper until the service stops itself, then ends it as the system does. */
    private void finish(ServiceController<AutoAnalysisService> service, BoardActivity board, Runnable step)
            throws InterruptedException {
        // The two-minute limit makes a stuck engine fail the test instead of hanging it. The 20 ms
        // sleeps let engine threads work between looper runs.
        long end = System.currentTimeMillis() + 120_000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            idle();
            step.run();
            Thread.sleep(20);
        }
        // A service that stopped itself is not destroyed by Robolectric, so destroy() is called
        // here. Then the running flag and the board's cover are checked.
        service.destroy();
        idle();
        assertFalse(AutoAnalysisService.running);
        assertEquals(View.GONE, board.findViewById(R.id.transparentView).getVisibility());
    }

    private int progress() {
        Notification n = shadowOf(notifications).getNotification(12);
        // Progress is read from notification 12. When that notification is absent, this counts as
        // 0.
        return n == null ? 0 : n.extras.getInt(Notification.EXTRA_PROGRESS);
    }

    /** A book, as if downloaded, with the start and the positions after 1. e4 and 1... d5. */
    private void writeBook() throws IOException {
        String[] fens = {"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
                "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1",
                "rnbqkbnr/ppp1pppp/8/3p4/4P3/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 2"};
        // Each record is the BookHash key of a FEN followed by eight zero bytes, written
        // big-endian: 16 bytes per position.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(app.getFilesDir(), "komodo.bin")))) {
            for (String fen : fens) {
                out.writeLong(BookHash.hash(fen));
                out.writeLong(0);
            }
        }
    }

    @Test
    public void theGameComesBackAnnotated() throws Exception {
        writeBook();
        ActivityController<BoardActivity> controller = openBoard();
        BoardActivity board = controller.get();
        ServiceController<AutoAnalysisService> service = startAnalysis(controller);
        assertTrue(AutoAnalysisService.running);
        assertEquals(View.VISIBLE, board.findViewById(R.id.transparentView).getVisibility());
        final int[] shown = {0};
        // A copy of the board's squares before the run. Any later difference shows the board
        // followed the positions being analysed.
        final byte[] before = board.boardView.board.clone();
        final boolean[] followed = {false};
        finish(service, board, () -> {
            // The highest progress seen is kept, because the notification can be gone once the
            // service ends.
            shown[0] = Math.max(shown[0], progress());
            followed[0] |= !Arrays.equals(before, board.boardView.board);
        });
        assertTrue(shown[0] > 0);
        assertTrue(followed[0]);

        Engine game = PgnGameUtil.currentGame;
        // 2. Nc3 came from the book: no engine comment or line there
        game.goToNode(3);
        // The position before 2. Nc3 is in the book, so that move gets no comment and keeps its
        // single continuation.
        assertNull(game.getComment());
        assertEquals(1, game.getVariationCount());
        // 3. Qg4 hangs the queen
        game.goToNode(5);
        // The first symbol on 3. Qg4 must be the blunder mark.
        assertEquals(NAG.fromSymbol("??"), game.getNags()[0]);
        // 3... Nf6 misses it: the engine's line and its comment, then the summary
        assertEquals(2, game.getVariationCount());
        game.goToNode(6);
        String engine = BoardController.engineInfos.get(0).engineDisplayName;
        // The comment is passed as the assertion message, so a failure prints it.
        assertTrue(game.getComment(), game.getComment().contains("Bxg4"));
        assertTrue(game.getComment(), game.getComment().contains("(" + engine + ", average depth "));
        // the board reloaded the analysed game
        assertTrue(shadowOf(board.notationWebView).getLastLoadDataWithBaseURL().data.contains(engine));
        assertEquals(app.getString(R.string.auto_analysis_background_msg_completed), ShadowToast.getTextOfLatestToast());
        // and analyses live again
        EngineTests.waitFor("the live analysis", () -> BoardController.engines[0].isSearching());
    }

    @Test
    public void theUserOrALowBatteryStopsIt() throws Exception {
        ActivityController<BoardActivity> controller = openBoard();
        BoardActivity board = controller.get();
        // a stop that reaches the service before any analysis ends it quietly
        ServiceController<AutoAnalysisService> early = Robolectric.buildService(AutoAnalysisService.class,
                new Intent(app, AutoAnalysisService.class).putExtra("user_stopped", true)).create().startCommand(0, 1);
        // A stop intent that arrives before any analysis makes the service stop itself at once.
        assertTrue(shadowOf(early.get()).isStoppedBySelf());
        early.destroy();
        ServiceController<AutoAnalysisService> stopped = startAnalysis(controller);
        // a tap on the board's cover while the first positions are analysed
        finish(stopped, board, () -> {
            // Waits until there is progress, then taps the cover while it still shows. The tap
            // starts the service again with user_stopped, and the test hands that intent to the
            // running service. Once the cover hides, the check keeps the tap from repeating.
            if (progress() > 0 && board.findViewById(R.id.transparentView).getVisibility() == View.VISIBLE) {
                board.findViewById(R.id.transparentView).performClick();
                Intent stop = EngineTests.startedService(AutoAnalysisService.class);
                assertTrue(stop.getBooleanExtra("user_stopped", false));
                stopped.withIntent(stop).startCommand(0, 2);
            }
        });
        // A user stop removes the progress notification, unlike a low battery below, which leaves
        // a notice.
        assertNull(shadowOf(notifications).getNotification(12));
        assertEquals(app.getString(R.string.auto_analysis_background_msg_stopped), ShadowToast.getTextOfLatestToast());
        // what was found so far comes back to the board, with the summary
        String engine = BoardController.engineInfos.get(0).engineDisplayName;
        // The board reloads the partly analysed game after the stop, so the test polls rather than
        // checking once.
        EngineTests.waitFor("the analysed game on the board",
                () -> shadowOf(board.notationWebView).getLastLoadDataWithBaseURL().data.contains(engine));

        ServiceController<AutoAnalysisService> lowBattery = startAnalysis(controller);
        final boolean[] low = {false};
        finish(lowBattery, board, () -> {
            if (progress() > 0 && !low[0]) {
                low[0] = true;
                // low[0] makes sure the battery-low broadcast is sent only once, at the first
                // progress.
                app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
            }
        });
        // Notification 12 remains, retitled with the low-battery message.
        Notification notice = shadowOf(notifications).getNotification(12);
        assertEquals(app.getString(R.string.auto_analysis_background_msg_stopped_low_battery),
                notice.extras.getString(Notification.EXTRA_TITLE));
    }
}
