/*
 * Robolectric tests that drive the board's live engine analysis from start to finish. In setUp a
 * local server hands out the engine binary, the analysis service is made bindable, and the board
 * activity is built. The test then runs the installer and waits until the first engine row shows
 * one principal variation with a depth. Each test reads that row through text and waitForLines and
 * reaches into the UciAnalysis held in BoardController.engines[0]. Between them they check the
 * evaluation bar, the more, less and go buttons, clicks on lines, and the engine's popup menu.
 * tearDown undoes setUp in reverse order: activity, then service binding, then server.
 */
package com.dorvinex.analysis.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.analysis.AnalysisService;
import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.engine.UciAnalysis;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.views.EvaluationBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;

import chess.game.Engine;
import localserver.EngineRoute;
import localserver.LocalServer;

import static com.dorvinex.analysis.EngineTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live analysis on the board with the machine's engine, installed from the local engine server. */
@RunWith(RobolectricTestRunner.class)
public class EngineAnalysisTest {
    /**
     * Started fresh for every test and stopped only in tearDown, so the installer can reach it for
     * the whole test.
     */
    private LocalServer server;
    private ServiceController<AnalysisService> service;
    private ActivityController<BoardActivity> board;
    private View row;
    private ListView lines;

    @Before
    public void setUp() throws Exception {
        // Called before any server, service or activity exists, so none of them is created before
        // it runs.
        EngineTests.freshProcess();
        // EngineRoute is what the installer downloads the engine from when the board finds none
        // installed.
        server = LocalServer.start(new EngineRoute());
        service = EngineTests.bindableAnalysisService();
        // setup() takes the activity through create, start and resume, which is where the board
        // first looks for an engine.
        board = Robolectric.buildActivity(BoardActivity.class).setup();
        // Lets the work posted during startup run, so the install request exists before
        // runInstaller looks for it.
        EngineTests.idle();
        // no engine yet: the board asks the installer to check the server, then starts analysing
        assertTrue(new String(EngineInstallService.checkAction).equals(EngineTests.runInstaller().getAction()));
        // The file name comes from the first entry of BoardController.engineInfos; the installer
        // must leave it executable in the app's files directory.
        File engine = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                BoardController.engineInfos.get(0).engineFileName);
        assertTrue(engine.canExecute());
        // Child 0 of engineOutputLayout is the row of the first engine; every later lookup goes
        // through this row.
        row = board.get().engineOutputLayout.getChildAt(0);
        lines = (ListView) row.findViewById(R.id.enginePvList);
        waitForLines(1);
    }

    @After
    public void tearDown() {
        board.pause().stop().destroy();
        service.unbind();
        server.stop();
    }

    /**
     * Looks the id up inside row only, so it reads the first engine's views and no others.
     */
    private String text(int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the engine shows count principal variations and a depth. */
    private void waitForLines(final int count) throws Exception {
        waitFor(count + " lines", () -> text(R.id.engineLine2).startsWith(BoardController.depthLabel + "=")
                && lines.getAdapter().getCount() == count
                && !lines.getAdapter().getItem(count - 1).toString().isEmpty());
    }

    @Test
    public void showsNameScoreDepthSpeedLinesAndTheBar() throws Exception {
        assertTrue(text(R.id.engineLine0).startsWith("Stockfish"));
        assertTrue(text(R.id.engineLine3).endsWith(BoardController.knpsLabel));
        // the first line in SAN from the start position: "1. e4 e5 2. ..."
        assertTrue(lines.getAdapter().getItem(0).toString().startsWith("1. "));
        final EvaluationBarView bar = (EvaluationBarView) board.get().findViewById(R.id.evalBar);
        // The bar has no getter for its value, so the private field evaluation is read by
        // reflection.
        final Field evaluation = EvaluationBarView.class.getDeclaredField("evaluation");
        evaluation.setAccessible(true);
        // the bar gets the evaluation the score shows, e.g. "+/= (0.38)"
        waitFor("the bar", () -> {
            // The contains check keeps substring from failing on indexOf returning -1 before any
            // score has arrived. For "(-1.25)" the parsed value is -1.25, and it must lie within
            // 0.001 of the bar's value.
            String score = text(R.id.engineLine1);
            return score.contains("(") && Math.abs(Double.parseDouble(score.substring(score.indexOf('(') + 1,
                    score.indexOf(')'))) - (double) evaluation.get(bar)) < 0.001;
        });
    }

    @Test
    public void moreAndFewerLinesStopAndGo() throws Exception {
        // Kept in a local so the same instance is checked after each click.
        UciAnalysis engine = BoardController.engines[0];
        row.findViewById(R.id.engineMore).performClick();
        waitForLines(2);
        // a second line that comes without a score shows its moves alone
        Field handler = UciAnalysis.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(engine)).handleMessage(Message.obtain(null, 1, "info depth 1 multipv 2 pv d2d4"));
        // The line itself is passed as the assertion message, so a failure shows what was built.
        assertTrue(engine.pvLines.get(1), engine.pvLines.get(1).trim().endsWith("1. d4"));
        row.findViewById(R.id.engineLess).performClick();
        waitForLines(1);
        // Each click on go toggles the search: the first stops it, the second starts it again. The
        // content description follows the state each time.
        View go = row.findViewById(R.id.engineGo);
        go.performClick();
        assertFalse(engine.isSearching());
        assertEquals(board.get().getString(R.string.acc_start_engine), go.getContentDescription());
        go.performClick();
        assertTrue(engine.isSearching());
        assertEquals(board.get().getString(R.string.acc_stop_engine), go.getContentDescription());
    }

    @Test
    public void playsAndInsertsLinesAndOpensTheEngineMenu() throws Exception {
        // currentGame is static and shared, so the board's moves are seen here without a reference
        // to the activity.
        Engine game = PgnGameUtil.currentGame;
        // Taken before the click, because playing the move makes the engine replace its PV lists.
        String firstMove = BoardController.engines[0].pvMoveLists.get(0).split(" ")[0];
        // A click on a line plays its first move, taking the game from ply 0 to ply 1.
        shadowOf(lines).performItemClick(0);
        assertEquals(1, game.getCurrentPly());
        // the engine goes on with Black to move: "1... e5 2. ..."
        waitFor("Black's line", () -> lines.getAdapter().getItem(0).toString().startsWith("1... "));
        assertTrue(BoardController.engines[0].pvMoveLists.get(0).length() > 0);
        assertFalse(firstMove.isEmpty());

        // a long press adds the line to the game and leaves the cursor where it is
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        // The ply stays at 1 while canGoForward shows that moves now follow it.
        assertEquals(1, game.getCurrentPly());
        assertTrue(game.canGoForward());

        // the engine menu: engine play and threat are paid features here; removing the engine stops it
        UciAnalysis engine = BoardController.engines[0];
        // Item 0 shows dialog 4 and item 3 shows dialog 12; item 2 removes the engine's row and
        // stops its search.
        menuItem(0).performClick();
        assertEquals(Integer.valueOf(4), shadowOf(board.get()).getLastShownDialogId());
        menuItem(3).performClick();
        assertEquals(Integer.valueOf(12), shadowOf(board.get()).getLastShownDialogId());
        menuItem(2).performClick();
        assertEquals(0, board.get().engineOutputLayout.getChildCount());
        assertTrue(engine.isStopped());
    }

    /** Opens the engine menu by a long press on the engine's name and returns its item. */
    private View menuItem(int item) {
        // Every call opens the popup again with a long press, so each item is taken from a freshly
        // shown menu.
        row.findViewById(R.id.engineLine0).performLongClick();
        // The latest popup window's content view holds the items as children in menu order, so
        // item is a position.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return items.getChildAt(item);
    }
}
