/*
 * Drives the puzzle screen under Robolectric. `start` builds and sets up the activity, then draws
 * one frame so the board view knows its square size. `tap` turns a screen column and row into
 * pixel coordinates using that size and the centring padding. `move` turns White-side square names
 * into two taps, then advances the paused main looper by a second so the delayed judgement, and
 * any reply, runs. Results are read from the static current game in PgnGameUtil and from the
 * visibility of the three life icons, the solved image and the share bar.
 */
package com.dorvinex.common.puzzles;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.views.NewBaseBoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The puzzle screen as an explicit intent opens it: moves tapped on its board are judged against
 * the puzzle's line, answered, or taken back at the cost of a life.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    /**
     * The position a screen opened without a puzzle extra shows, which tests using `new Intent()`
     * assert first; the solving test plays White's line from it.
     */
    private static final String SAMPLE_FEN = "r1b2rk1/3n1ppp/pq2p3/1pb1B3/3N4/3B1Q2/PPP2PPP/3RR1K1 w - - 0 18";

    /**
     * Both fields are set by `start`, and `tap`, `move` and `lives` read them, so any test using
     * those helpers must call `start` first.
     */
    private PuzzleGameActivity activity;
    private NewBaseBoardView board;

    /**
     * FileProvider keeps the folders it may share in a static cache, while Robolectric gives each
     * test other folders: the cache is emptied around these tests, as a new process would have it.
     */
    @Before
    @After
    public void forgetSharedFolders() throws ReflectiveOperationException {
        // `getDeclaredField` throws NoSuchFieldException if FileProvider has no field of that
        // name, which fails every test here in setup; the cast assumes the field holds a Map.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void start(Intent intent) {
        // `setup` runs the lifecycle through resume and makes the activity visible, so the board
        // view has a width and height before it is drawn.
        activity = Robolectric.buildActivity(PuzzleGameActivity.class, intent).setup().get();
        board = activity.findViewById(R.id.boardView);
        // the first frame, which sizes the squares
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger tap on the square shown in that column (0 left) and row (0 top). */
    private void tap(int col, int row) {
        // pad centres the eight squares in the view width, and the same pad is applied to y.
        // Example: a 1000-pixel view with 120-pixel squares gives pad = (1000 - 960) / 2 = 20, so
        // column 2 is tapped at 20 + 2.5 * 120 = 320.
        int pad = (board.getWidth() - 8 * board.pieceSize) / 2;
        EngineTests.tap(board, pad + (col + 0.5f) * board.pieceSize, pad + (row + 0.5f) * board.pieceSize);
    }

    /** Taps a move on a board seen from White ("d3", "h7") and waits for the judgement. */
    private void move(String from, String to) {
        // Files a to h become columns 0 to 7 and ranks 8 to 1 become rows 0 to 7, so "d3" is
        // column 3, row 5; this matches the screen only while White is shown at the bottom.
        tap(from.charAt(0) - 'a', '8' - from.charAt(1));
        tap(to.charAt(0) - 'a', '8' - to.charAt(1));
        // The wrong-move test shows the judgement is posted with a delay; advancing the clock by
        // one second runs it, and the opponent's reply also lands within this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String fen() {
        // Reads a static shared by every screen, so after another screen starts it reflects that
        // screen's game rather than the puzzle's.
        return PgnGameUtil.currentGame.getPosition().toFen();
    }

    private int lives() {
        // Counts the life icons still visible: 3 at the start, and each wrong move hides one.
        int n = 0;
        for (int id : new int[]{R.id.life1, R.id.life2, R.id.life3}) {
            n += activity.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aPuzzleThatCannotBeReadClosesItsScreen() {
        // the FEN in quotes breaks its tag
        PuzzleVO puzzle = new PuzzleVO();
        puzzle.fen = "\"" + SAMPLE_FEN + "\"";
        puzzle.moves = "18. Bxh7+ Kxh7";
        Intent intent = new Intent().putExtra("key_pz_vo", puzzle);
        // Only `create` runs: a puzzle that cannot be read makes the screen finish during
        // onCreate, so isFinishing is already true without start or resume.
        assertTrue(Robolectric.buildActivity(PuzzleGameActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void theSamplePuzzleIsSolvedByItsMoves() {
        // With no puzzle extra, the screen falls back to the sample position, as the first
        // assertion checks.
        start(new Intent());
        assertEquals(SAMPLE_FEN, fen());
        // Black's reply comes from the puzzle line during the wait, so after Bxh7+ the position
        // already has the king on h7, White to move at move 19.
        move("d3", "h7");
        assertEquals("r1b2r2/3n1ppk/pq2p3/1pb1B3/3N4/5Q2/PPP2PPP/3RR1K1 w - - 0 19", fen());
        move("f3", "h5");
        move("e5", "g7");
        move("h5", "g6");
        move("g7", "h6");
        // Five White moves in, with one to go, the solved image stays hidden; it shows only after
        // the line's last move.
        assertEquals(View.GONE, activity.findViewById(R.id.imgSolved).getVisibility());
        move("g6", "f7");
        assertEquals("r1b4k/3n1Q2/pq2pp1B/1pb5/3N4/8/PPP2PPP/3RR1K1 b - - 0 23", fen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgSolved).getVisibility());
        assertEquals(View.VISIBLE, activity.shareLayout.getVisibility());
        // Correct moves cost nothing, so all three lives remain after solving.
        assertEquals(3, lives());
    }

    @Test
    public void aWrongMoveIsTakenBackAndCostsALife() {
        start(new Intent());
        // Square f3 is column 5, row 5 and g4 is column 6, row 4, so these taps play the queen off
        // the puzzle line without the helper's wait.
        tap(5, 5);
        tap(6, 4); // Qg4
        // The view's array is indexed row * 8 + column in screen order, so 4 * 8 + 6 = 38 is g4.
        assertEquals(15, board.board[4 * 8 + 6]); // the queen stands on g4 until the judgement
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the wait the move is undone in both the game and the view's array, and one life
        // icon is hidden.
        assertEquals(SAMPLE_FEN, fen());
        assertEquals(0, board.board[4 * 8 + 6]);
        assertEquals(2, lives());
        // A wrong move does not stop the screen from taking the correct one afterwards.
        move("d3", "h7");
        assertEquals("r1b2r2/3n1ppk/pq2p3/1pb1B3/3N4/5Q2/PPP2PPP/3RR1K1 w - - 0 19", fen());
    }

    @Test
    public void theMoveArrowJoinsTheCentresOfItsSquares() {
        start(new Intent());
        // Setting the arrow fields directly skips playing a move. The overriding canvas keeps the
        // last drawLine call, which the test takes as the arrow's shaft.
        board.showArrow = true;
        board.startX = 4; // from column 4, row 6 to column 2, row 4
        board.startY = 6;
        board.destX = 2;
        board.destY = 4;
        final float[] arrow = new float[4];
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                System.arraycopy(new float[]{startX, startY, stopX, stopY}, 0, arrow, 0, 4);
            }
        });
        float pad = (board.getWidth() - 8 * board.pieceSize) / 2, s = board.pieceSize;
        // Each end should sit at pad + (index + 0.5) * size on both axes; the tolerance of 1 pixel
        // absorbs rounding in the drawing.
        assertArrayEquals(new float[]{pad + 4.5f * s, pad + 6.5f * s, pad + 2.5f * s, pad + 4.5f * s}, arrow, 1);
    }

    @Test
    public void threeWrongMovesFailItAndAnalyzeOpensTheMainScreenWithThePosition() {
        start(new Intent());
        // Three moves off the line (Qg4, Qg3, Bc4) each cost a life; the share bar is checked
        // hidden after two and shown once the last life is gone.
        move("f3", "g4");
        move("f3", "g3");
        assertEquals(View.GONE, activity.shareLayout.getVisibility());
        move("d3", "c4");
        assertEquals(0, lives());
        assertEquals(View.VISIBLE, activity.shareLayout.getVisibility());
        move("d3", "h7"); // the board no longer takes moves
        assertEquals(SAMPLE_FEN, fen());

        // The main screen needs a bindable analysis service, so this is set up before the Analyze
        // click builds it.
        EngineTests.bindableAnalysisService();
        activity.findViewById(R.id.analyzethis).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(BoardActivity.class, started).setup();
        idle();
        // Zero plies means the main screen built a fresh game from the puzzle's start position
        // instead of taking over the moves tried.
        assertEquals(0, PgnGameUtil.currentGame.getTotalPlies()); // the main screen's own game
        assertEquals(SAMPLE_FEN, fen());
    }

    @Test
    public void aPromotionAsksForThePieceAndTheShareBarSharesAndWatches() {
        PuzzleVO puzzle = new PuzzleVO();
        // Black is to move with a pawn on a2, so the board is shown from Black's side, and the
        // line is the single promotion to a queen.
        puzzle.fen = "k7/8/8/8/8/8/p7/7K b - - 0 1";
        puzzle.moves = "1... a1=Q+ *";
        puzzle.url = "https://example.org/game";
        start(new Intent().putExtra("key_pz_vo", puzzle));
        // Black plays up the board: a2 is shown in the last column, second row from the top
        for (int piece : new int[]{3, 0}) { // a knight, then the queen
            // The first tap picks a2 and the second a1, which opens the promotion dialog; the list
            // index then chooses the piece.
            tap(7, 1);
            tap(7, 0);
            // The dialog's list has the queen at index 0 and the knight at 3. Picking the knight
            // is off the line and costs a life; the queen on the second pass solves the puzzle.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(dialog.getListView()).performItemClick(piece);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // One life was lost to the knight; the game ends with the queen on a1 and White to move.
        assertEquals(2, lives());
        assertEquals("k7/8/8/8/8/8/8/q6K w - - 0 2", fen());
        assertEquals(View.VISIBLE, activity.shareLayout.getVisibility());
        activity.findViewById(R.id.watchicon).performClick();
        // The watch icon starts a view intent whose data is exactly the puzzle's url.
        assertEquals(puzzle.url, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.shareicon).performClick();
        // The started intent carries the send intent as its EXTRA_INTENT, as a chooser does; the
        // inner intent holds a PNG stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM)); // the picture of the board
    }
}
