/*
 * Starts BoardActivity under Robolectric, from the launcher intent or with a game through
 * EngineTests, and uses it as a person would. It taps square centres, presses buttons, follows
 * WebView links, and sends sensor events, accessibility actions and menu selections. Results are
 * read from the static game in PgnGameUtil, from BoardView's board array (index row * 8 + column
 * as displayed) and from the raw HTML last loaded into the notation WebView. Recorder takes the
 * place of a Canvas to capture what views draw, so drawing is checked by coordinates rather than
 * pixels. spoken collects what a screen reader would announce.
 */
package com.dorvinex.analysis.ui;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.views.BoardView;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.views.EvaluationBarView;
import com.dorvinex.common.views.PromotionPieceView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen as the app starts it: moves made by tapping the board, navigation, and the
 * announcements for screen readers.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {

    /**
     * Node order: e4 1, e5 2, c5 3, side-line Nf3 4, Nf3 5, Nc6 6.
     */
    private static final String GAME = "[Event \"?\"]\n[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n"
            + "1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 *\n";

    private Application app;

    @Before
    public void bindAnalysisService() {
        // The flip flag is static and is reset, so displayed columns and rows start out as files
        // and ranks from White's side.
        BoardController.reversed = false;
        app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
    }

    private BoardActivity start(Intent intent) {
        // setup() runs create, start and resume, and idle() then runs the posted work that fills
        // the board and the notation.
        BoardActivity activity = Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent launcher() {
        // The app's own launch Intent starts the screen as the home icon does, with no game
        // extras.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A finger tap on a square of the board as it is shown (column and row from the top left). */
    private static void tap(BoardActivity activity, int col, int row) {
        BoardView board = activity.boardView;
        // Coordinates are the centre of a displayed square. On a flipped board the same column and
        // row land on a different square.
        EngineTests.tap(board, (col + 0.5f) * board.squareSize, (row + 0.5f) * board.squareSize);
    }

    private static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks by position in the latest dialog, which is the one the previous action opened.
        shadowOf(dialog.getListView()).performItemClick(position);
        idle();
    }

    private static int ply() {
        return PgnGameUtil.currentGame.getCurrentPly();
    }

    private static String notation(BoardActivity activity) {
        // Raw HTML, so checks can look for markup such as ">--<".
        return shadowOf(activity.notationWebView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void movesAreMadeByTappingTwoSquares() {
        BoardActivity activity = start(launcher());
        // On the unflipped board, column 4 row 6 is e2 and row 4 is e4.
        tap(activity, 4, 6);
        tap(activity, 4, 4);
        assertEquals(1, ply());
        // 4 * 8 + 4 = 36 is e4's displayed square, and 6 * 8 + 4 = 52 is e2, which reads 0 once
        // the pawn has left it.
        assertEquals(11, activity.boardView.board[4 * 8 + 4]);
        assertEquals(0, activity.boardView.board[6 * 8 + 4]);
        assertTrue(notation(activity).contains("e4"));
        // the last move is marked from e2 (for the arrow) to e4
        assertEquals(6, activity.boardView.hoverRank);
        assertEquals(4, activity.boardView.fromFile);

        tap(activity, 3, 6); // a white pawn while black is to move: nothing is selected
        tap(activity, 3, 4);
        assertEquals(1, ply());
    }

    @Test
    public void aKingTappedOntoTheOtherKingAddsANullMove() {
        BoardActivity activity = EngineTests.boardWithGame("[Event \"?\"]\n\n1. e4 e5 *\n");
        // The long press on next jumps to the end of the game, after 1... e5.
        activity.findViewById(R.id.nextButton).performLongClick();
        idle();
        // e1 is column 4 row 7 and e8 is row 0. The king dropped on the other king adds "--" as
        // ply 3: Black to move, halfmove clock 1, move 2.
        tap(activity, 4, 7);
        tap(activity, 4, 0);
        assertEquals(3, ply());
        assertTrue(PgnGameUtil.currentFen, PgnGameUtil.currentFen.contains(" b KQkq - 1 2"));
        assertTrue(PgnGameUtil.toPgnString(PgnGameUtil.currentGame).contains("1. e4 e5 2. --"));
        assertTrue(notation(activity).contains(">--<"));
    }

    @Test
    public void aPromotionAsksForThePiece() {
        // a flipped board: a7 is shown in the last column, second row from the bottom
        BoardActivity activity = start(launcher().putExtra("KEY_FEN", "7k/P7/8/8/8/8/8/K7 w - - 0 1")
                .putExtra("KEY_FLIPPED", true));
        // On the flipped board a7 shows at column 7 row 6 and a8 at row 7. The fourth offered
        // piece, item 3, is the knight, as the FEN shows.
        tap(activity, 7, 6);
        tap(activity, 7, 7);
        chooseItem(3);
        assertTrue(PgnGameUtil.currentFen, PgnGameUtil.currentFen.startsWith("N6k/8/"));
        // 7 * 8 + 7 = 63 is the bottom-right displayed square, which is a8 when flipped.
        assertEquals(12, activity.boardView.board[7 * 8 + 7]);

        // the four pieces offered, drawn in an image piece style
        PromotionPieceView offered = new PromotionPieceView(activity);
        // With fontIndex 4 and a 200 by 200 layout, the view must draw exactly four scaled bitmaps
        // and none of them null.
        offered.fontIndex = 4;
        offered.layout(0, 0, 200, 200);
        Recorder canvas = new Recorder();
        offered.draw(canvas);
        assertEquals(4, canvas.bitmaps.size());
        assertFalse(canvas.bitmaps.contains(null));
    }

    /** A canvas that keeps the lines, round rectangles and scaled bitmaps drawn on it. */
    static class Recorder extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();

        Recorder() {
            // A real 800 by 800 bitmap gives every drawing call that is not recorded a target.
            super(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[]{startX, startY, stopX, stopY});
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // The rectangle is copied so that later changes to the caller's object don't alter
            // what was recorded.
            rects.add(new RectF(rect));
            paints.add(paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            bitmaps.add(bitmap);
        }
    }

    private static int exactly(int size) {
        // An EXACTLY spec makes measure give the view exactly this size.
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void theArrowAndTheEvaluationBarAreDrawnWhereTheyBelong() {
        BoardActivity activity = start(launcher());
        BoardView board = activity.boardView;
        // an arrow from column 4, row 6 to column 2, row 4
        board.arrowEnabled = true;
        // As the expected line shows, fromRank and toRank give the column and fromFile and toFile
        // the row.
        board.fromRank = 4;
        board.fromFile = 6;
        board.toRank = 2;
        board.toFile = 4;
        Recorder canvas = new Recorder();
        board.draw(canvas);
        int s = board.squareSize;
        // The arrow is the last line drawn, from square centre to square centre, here (4.5s, 6.5s)
        // to (2.5s, 4.5s), with 1 px tolerance.
        assertArrayEquals(new float[]{4.5f * s, 6.5f * s, 2.5f * s, 4.5f * s},
                canvas.lines.get(canvas.lines.size() - 1), 1);

        // the bar 400 high: +2 is two cells of 50 above the middle, white below it, and the bar
        // keeps it through a new layout
        EvaluationBarView bar = (EvaluationBarView) activity.findViewById(R.id.evalBar);
        // A height of 400 gives a middle of 200. +2 moves the boundary up 2 × 50 to 100, the top
        // of the white fill in rects.get(1). The second measure checks that the value survives a
        // new layout.
        bar.setHeight(400);
        bar.measure(exactly(20), exactly(400));
        bar.setEvaluationNoAnim(2);
        bar.measure(exactly(20), exactly(400));
        canvas = new Recorder();
        bar.draw(canvas);
        assertEquals(100, canvas.rects.get(1).top, 0);
        // turned over, white fills from the top border down to 300
        bar.flip();
        bar.setEvaluationNoAnim(2);
        canvas = new Recorder();
        bar.draw(canvas);
        assertEquals(3, canvas.rects.get(1).top, 0);
        assertEquals(300, canvas.rects.get(1).bottom, 0);

        // a bar made in code: a white fill and an outlined border
        bar = new EvaluationBarView(activity);
        // A bar built without layout attributes still paints its second rectangle white and draws
        // last with a stroke paint.
        bar.setHeight(400);
        bar.measure(exactly(20), exactly(400));
        canvas = new Recorder();
        bar.draw(canvas);
        assertEquals(Color.WHITE, canvas.paints.get(1).getColor());
        assertEquals(Paint.Style.STROKE, canvas.paints.get(canvas.paints.size() - 1).getStyle());
    }

    @Test
    public void theNotationShowsElapsedTimesOfHoursMinutesSecondsAndOfMinutesSeconds() {
        BoardActivity activity = EngineTests.boardWithGame(GAME.replace("2. Nf3 Nc6", "2. Nf3 {[%emt 1:02:03]} Nc6 {[%emt 1:05]}"));
        // Elapsed-clock comments render as h:mm:ss or m:ss with an "s" suffix.
        assertTrue(notation(activity).contains(">1:02:03s <"));
        assertTrue(notation(activity).contains(">1:05s <"));
    }

    @Test
    public void navigatesTheGameAndItsVariations() {
        BoardActivity activity = EngineTests.boardWithGame(GAME);
        // The long press on next goes to the end, ply 4. 2 * 8 + 2 is c6, where Black's knight now
        // stands.
        activity.findViewById(R.id.nextButton).performLongClick();
        idle();
        assertEquals(4, ply());
        assertEquals(22, activity.boardView.board[2 * 8 + 2]);
        activity.findViewById(R.id.prevButton).performLongClick();
        idle();
        assertEquals(0, ply());

        // The second press reaches a branch, and the dialog offers the main move or the side line;
        // item 1 is 1... c5.
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        chooseItem(1); // 1... c5 rather than 1... e5
        assertEquals(2, ply());
        assertEquals(21, activity.boardView.board[3 * 8 + 2]);
        activity.findViewById(R.id.prevButton).performClick();
        assertEquals(1, ply());

        // a tap on the link of the variation's 2. Nf3 (the first f3 of the page), which the page
        // then marks
        Matcher link = Pattern.compile("href=\"(/gtm\\((\\d+)\\))\"(?:(?!</a>).)*f3</span></a>").matcher(notation(activity));
        // The pattern captures the link path "/gtm(n)" and n. (?:(?!</a>).)* keeps the match
        // inside one anchor, so it stops at the first link whose text ends in "f3".
        assertTrue(link.find());
        WebView page = activity.notationWebView;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file://" + link.group(1));
        assertEquals(3, ply());
        assertEquals(12, activity.boardView.board[5 * 8 + 5]);
        assertEquals(21, activity.boardView.board[3 * 8 + 2]);
        // The page then runs script that marks the element whose name is the node index n.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("getElementsByName('" + link.group(2) + "')"));

        // a long press on the link of 1... e5 (a WebView hands long presses to its engine, which
        // Robolectric lacks, so the screen's listener gets it here)
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "file:///gtm(2)"));
        // Node 2 is 1... e5, so the long press moves the cursor there.
        new WebViewLongClickListener(activity).onLongClick(page);
        assertEquals(2, ply());
    }

    @Test
    public void oneTapOnTheSizeButtonResizesTheBoardOnce() {
        BoardActivity activity = start(launcher());
        EngineTests.tap(activity.expandCollapseButton, 10, 10);
        // One tap moves the size state one step, to 2.
        assertEquals(2, activity.boardSizeState);
    }

    @Test
    public void tiltingTheDeviceStepsThroughTheMoves() {
        // The tilt preference is committed synchronously, before the board starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_tilt_to_move", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts, so the activity finds it when it
        // registers.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BoardActivity activity = EngineTests.boardWithGame(GAME);
        activity.findViewById(R.id.nextButton).performLongClick();
        // The board starts at the end, ply 4, so a tilt back has moves to undo.
        idle();

        // tilted to the left: a move back on each tick
        shadowOf(sensors).sendSensorEventToListeners(tilt(accelerometer, -5));
        // x = −5 tilts left. idleFor moves the looper clock by 1500 ms and runs the ticks that
        // fall within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ply() < 4);

        // x = 5 tilts right, which steps forward from wherever the backward tilt stopped.
        shadowOf(sensors).sendSensorEventToListeners(tilt(accelerometer, 5));
        int back = ply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ply() > back);

        // a quick pause and resume: one move back on each tick from 400 ms, the first only measures
        activity.findViewById(R.id.nextButton).performLongClick();
        // Back at ply 4, the pause and resume go through the instrumentation, as the system would
        // call them.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(sensors).sendSensorEventToListeners(tilt(accelerometer, -5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // From ply 4, two moves back leave ply 2.
        assertEquals(2, ply());
    }

    @Test
    public void announcesPositionsAndMoves() {
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility must be on for the activity to send announcements that spoken can read.
        shadowOf(accessibility).setEnabled(true);
        BoardActivity activity = start(launcher());
        assertTrue(spoken(accessibility).contains("White."));

        // squares tapped through the screen reader's virtual views: e2, then e4
        activity.boardView.hoverHelper.getAccessibilityNodeProvider(activity.boardView)
                .performAction(6 * 8 + 4, AccessibilityNodeInfo.ACTION_CLICK, null);
        // Virtual view ids are row * 8 + column: 52 is e2, 28 is e5 and 36 is e4.
        idle();
        assertTrue(spoken(accessibility), spoken(accessibility).contains("White pawn. selected"));
        // e5 can't be reached: the pawn is deselected
        activity.boardView.hoverHelper.getAccessibilityNodeProvider(activity.boardView)
                .performAction(3 * 8 + 4, AccessibilityNodeInfo.ACTION_CLICK, null);
        idle();
        assertTrue(spoken(accessibility), spoken(accessibility).endsWith("White pawn. deselected"));
        activity.boardView.hoverHelper.getAccessibilityNodeProvider(activity.boardView)
                .performAction(6 * 8 + 4, AccessibilityNodeInfo.ACTION_CLICK, null);
        idle();
        activity.boardView.hoverHelper.getAccessibilityNodeProvider(activity.boardView)
                .performAction(4 * 8 + 4, AccessibilityNodeInfo.ACTION_CLICK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The two clicks, e2 then e4, have made 1. e4, announced as "E4.".
        assertEquals(1, ply());
        assertTrue(spoken(accessibility), spoken(accessibility).endsWith("E4. "));

        activity.findViewById(R.id.prevButton).performLongClick();
        idle();
        // The long press on previous returns to the start, which is announced.
        assertTrue(spoken(accessibility).endsWith("Start position"));
    }

    private static SensorEvent tilt(Sensor accelerometer, float x) {
        // Gravity of 9.8 on z with only x changed: the sign of x chooses the tilt direction.
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build();
    }

    @Test
    public void theMenuOpensTheScreensWithTheirExtrasAndTakesTheirResults() {
        BoardActivity activity = EngineTests.boardWithGame(GAME);
        // A PopupMenu only supplies an empty Menu. The activity's own callbacks fill it and
        // prepare it.
        Menu menu = new PopupMenu(activity, activity.boardView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Each row gives an item id, the class name after "com.dorvinex.", and an extra the
        // started Intent must carry, or null for none.
        Object[][] screens = {
                {R.id.menu_open_pgn, "common.ui.GamesBrowserActivity", "fen"},
                {R.id.menu_save_game, "common.ui.SaveGameActivity", "pgn_headers"},
                {R.id.menu_setup_board, "common.positionsetup.PositionSetupActivity", "KEY_FEN"},
                {R.id.menu_auto_analysis, "analysis.ui.AutoAnalysisActivity", "threads"},
                {R.id.menu_manage_engines, "analysis.ui.ManageEnginesActivity", null},
                {R.id.menu_white_player, "analysis.ui.PlayerInfoActivity", "player"},
                {R.id.menu_settings, "analysis.ui.SettingsActivity", null},
                {R.id.menu_go_pro, "analysis.ui.ProActivity", null},
                {R.id.menu_more_apps, "common.ui.ourapps.OurChessAppsActivity", null}};
        Intent setup = null;
        for (Object[] screen : screens) {
            assertTrue(activity.onOptionsItemSelected(menu.findItem((Integer) screen[0])));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.dorvinex." + screen[1], started.getComponent().getClassName());
            // The message names the screen and extra when an extra is missing.
            assertTrue(screen[1] + " " + screen[2], screen[2] == null || started.hasExtra((String) screen[2]));
            if (screen[1].toString().endsWith("PositionSetupActivity")) {
                setup = started;
            }
        }
        // Preparing the menu titles the white-player item with the game's White tag.
        assertEquals("Ann", menu.findItem(R.id.menu_white_player).getTitle().toString());

        String fen = "4k3/8/8/8/8/8/8/4K2R w K - 0 1";
        // The setup screen's result replaces the game with the FEN. Index 63, h1 on the unflipped
        // board, then holds 14, and after the flip it is index 0.
        shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra("KEY_FEN", fen));
        idle();
        assertEquals(fen, PgnGameUtil.currentFen);
        assertEquals(14, activity.boardView.board[63]);

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_flip_board));
        assertEquals(14, activity.boardView.board[0]);
    }

    private static String spoken(AccessibilityManager accessibility) {
        // Joins the first text of each non-empty event with '|', so endsWith checks the latest
        // announcement.
        StringBuilder text = new StringBuilder();
        for (AccessibilityEvent event : shadowOf(accessibility).getSentAccessibilityEvents()) {
            if (!event.getText().isEmpty()) {
                text.append('|').append(event.getText().get(0));
            }
        }
        return text.toString();
    }
}
