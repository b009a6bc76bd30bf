/*
 * Drives the board screen under Robolectric to cover game annotation. Each action moves the game
 * cursor to a node index and long-presses the board to open the notation popup, then taps one of
 * its items. The result is then checked in two forms: the movetext of the static
 * PgnGameUtil.currentGame, and the plain text of the HTML the notation WebView last loaded. The
 * activity and the tests share that static game, so assertions read it directly after idle() has
 * run the posted work. The editor test also builds the started AnnotationEditorActivity from its
 * Intent and hands its result back with receiveResult.
 */
package com.dorvinex.analysis.ui;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.AnnotationEditorActivity;
import com.dorvinex.common.views.QuickAnnotationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Annotating the game from the notation popup of the main screen: the quick actions, the undo of
 * a deletion, the symbol grid, the comment dialog and the annotation editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotateTest {

    /**
     * Node indexes count moves in PGN text order, side line included: e4 is 1, e5 is 2, c5 is 3,
     * the side line's Nf3 is 4, the main Nf3 is 5 and Nc6 is 6.
     */
    private static final String GAME = "[Event \"?\"]\n[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n"
            + "1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 *\n";
    // popup items, in the order of array_notation_action_items_values
    private static final int COMMENT = 0, DELETE_MOVE = 1, DELETE_NEXT = 2, DELETE_PREVIOUS = 3,
            DELETE_VARIATION = 4, SYMBOLS = 5, EDITOR = 6, PROMOTE = 7;
    // nodes of GAME in PGN order
    private static final int E4 = 1, E5 = 2, C5 = 3, NF3 = 5;

    private Application app;
    private BoardActivity activity;

    @Before
    public void startBoardWithGame() {
        // The flip flag is static and outlives a test, so it is reset before each new board is
        // built.
        BoardController.reversed = false;
        app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
        activity = EngineTests.boardWithGame(GAME);
    }

    /** The moves of the game as its PGN writes them, without the tags. */
    private static String pgn() {
        String text = PgnGameUtil.toPgnString(PgnGameUtil.currentGame);
        // lastIndexOf(']') marks the end of the tag pairs, so the movetext of these games must not
        // contain a ']' of its own.
        return text.substring(text.lastIndexOf(']') + 1).trim();
    }

    /** The text the notation view shows. */
    private String notation() {
        // Removes the style block, then every tag, then collapses whitespace. The result looks
        // like "1. e4 e5 1... c5 2. ♘f3": side lines lose their parentheses and pieces show as
        // figurines.
        return shadowOf(activity.notationWebView).getLastLoadDataWithBaseURL().data
                .replaceAll("<style>.*</style>", "").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
    }

    /** Long press on the board, then a tap on the popup's item. */
    private void quickAction(int node, int item) {
        PgnGameUtil.currentGame.goToIndex(node);
        // The long press acts on the board's current node, so the board has to be synced to the
        // moved cursor first.
        activity.updateBoardState();
        activity.boardView.performLongClick();
        idle();
        // The popup's children are its items in the order of the constants above, so an item
        // number is a child index.
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
        idle();
    }

    @Test
    public void quickActionsChangeTheGameAndTheNotation() {
        // Deleting 2. Nf3 also takes the Nc6 that follows it; the side line before it stays.
        quickAction(NF3, DELETE_MOVE);
        assertEquals("1. e4 e5 (1... c5 2. Nf3) *", pgn());
        assertEquals("1. e4 e5 1... c5 2. ♘f3", notation());
        // the snackbar's undo puts the game back, with the cursor where it was
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The deletion offers undo through the snackbar action. Afterwards both the moves and the
        // cursor index come back.
        idle();
        assertEquals("1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 *", pgn());
        assertEquals(NF3, PgnGameUtil.currentGame.getIndex());

        quickAction(E4, DELETE_NEXT);
        // DELETE_NEXT at e4 drops every later move, side line included. The undo that follows
        // restores the game for the next step.
        assertEquals("1. e4 *", pgn());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();

        quickAction(C5, PROMOTE);
        // PROMOTE on the side line's c5 swaps the lines: c5 becomes the main move and 1... e5 2.
        // Nf3 Nc6 becomes the variation.
        assertEquals("1. e4 c5 (1... e5 2. Nf3 Nc6) 2. Nf3 *", pgn());
        assertEquals("1. e4 c5 1... e5 2. ♘f3 ♘c6 2. ♘f3", notation());

        // on the main line there is no variation to delete; in one, it goes
        quickAction(E4, DELETE_VARIATION);
        assertEquals("1. e4 c5 (1... e5 2. Nf3 Nc6) 2. Nf3 *", pgn());
        // After the promotion the order is e4 1, c5 2, e5 3, Nf3 4, Nc6 5, Nf3 6. Node 4 lies
        // inside the side line, so the whole side line goes.
        quickAction(4, DELETE_VARIATION);
        assertEquals("1. e4 c5 2. Nf3 *", pgn());

        // the game starts from the position before the move at the cursor
        quickAction(2, DELETE_PREVIOUS);
        assertTrue(PgnGameUtil.toPgnString(PgnGameUtil.currentGame)
                .contains("[FEN \"rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1\"]"));
        assertEquals("1... c5 2. Nf3 *", pgn());
        assertEquals("1... c5 2. ♘f3", notation());

        // the variation that holds the cursor goes, the others stay; the cursor goes back to 2. c4
        BoardActivity.restoreKeptGame(activity, "1. d4 Nf6 2. c4 e6 (2... g6 3. Nc3 Bg7) (2... c5 3. d5) 3. Nf3 *", -1);
        // In the new game, d4 1, Nf6 2, c4 3, e6 4, g6 5, Nc3 6, Bg7 7, c5 8, d5 9, Nf3 10. Node 6
        // is in the g6 line, which goes, and index 3 is 2. c4.
        quickAction(6, DELETE_VARIATION);
        assertEquals("1. d4 Nf6 2. c4 e6 (2... c5 3. d5) 3. Nf3 *", pgn());
        assertEquals(3, PgnGameUtil.currentGame.getIndex());
    }

    /** A tap on a cell of the symbol grid, where the finger lifts. */
    private void tapSymbol(QuickAnnotationView grid, int col, int row) {
        // Taps the centre of the cell: column 3, row 1 lands at (3.5, 1.5) times cellSize.
        EngineTests.tap(grid, (col + 0.5f) * grid.cellSize, (row + 0.5f) * grid.cellSize);
    }

    @Test
    public void symbolGridAndCommentDialogAnnotateTheMove() {
        quickAction(E5, SYMBOLS);
        QuickAnnotationView grid = activity.annotationView;
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        tapSymbol(grid, 0, 0); // "!"
        tapSymbol(grid, 3, 1); // "+/−", White is better
        tapSymbol(grid, 1, 0); // "?" takes the place of "!"
        // In standard PGN numbering $2 is "?" and $16 is "+/−". Only one move symbol is kept,
        // since "?" replaced "!". The position symbol is written before the move symbol.
        assertEquals("1. e4 e5 $16 $2 (1... c5 2. Nf3) 2. Nf3 Nc6 *", pgn());
        tapSymbol(grid, 5, 0); // right of the grid's four columns: nothing
        assertEquals("1. e4 e5 $16 $2 (1... c5 2. Nf3) 2. Nf3 Nc6 *", pgn());
        // The empty cell removes both symbols at once.
        tapSymbol(grid, 3, 3); // the empty cell clears the symbols
        assertEquals("1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 *", pgn());

        quickAction(E5, COMMENT);
        // The comment dialog is the latest one shown. findEditText finds its input without relying
        // on a view id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = findEditText(dialog.getWindow().getDecorView());
        text.setText("the usual reply");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1. e4 e5 {the usual reply} (1... c5 2. Nf3) 2. Nf3 Nc6 *", pgn());
        assertTrue(notation().contains("the usual reply"));
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void annotationEditorWritesCommentsAndSymbolsIntoThePgn() {
        quickAction(E5, EDITOR);
        // The editor is started for a result. Robolectric only records the Intent, so the test
        // builds the editor from that same Intent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnnotationEditorActivity.class.getName(), started.getComponent().getClassName());
        AnnotationEditorActivity editor = Robolectric.buildActivity(AnnotationEditorActivity.class, started)
                .setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.editPreMoveComment)).setText("before");
        ((EditText) editor.findViewById(R.id.editPostMoveComment)).setText("after");
        ((Spinner) editor.findViewById(R.id.spinner_symbols)).setSelection(5); // !?
        idle();
        ((Spinner) editor.findViewById(R.id.spinner_symbols_position)).setSelection(5); // ±
        idle();
        // Leaving with back finishes the editor with RESULT_OK. The result Intent carries the
        // edits and, under "last_node", the index of the edited move.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(E5, result.getIntExtra("last_node", -1));

        // The cursor is moved away first, so the later index check shows that the result itself
        // puts the board back on the edited move.
        PgnGameUtil.currentGame.goToIndex(0);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        idle();
        assertEquals(E5, PgnGameUtil.currentGame.getIndex());
        // The pre-move comment stands before e5 and the post-move one after its symbols. In
        // standard PGN numbering $5 is "!?" and $16 is "±".
        assertEquals("1. e4 {before} e5 $5 $16 {after} (1... c5 2. Nf3) 2. Nf3 Nc6 *", pgn());

        quickAction(E5, EDITOR);
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(AnnotationEditorActivity.class, started).setup().get();
        idle();
        // The remove-annotations menu item is triggered by its id; the check below shows what it
        // clears.
        shadowOf(editor).clickMenuItem(R.id.menu_remove_annotations);
        idle();
        editor.onBackPressed();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        // comments, symbols and the side line go; the board is back on the edited move
        assertEquals("1. e4 e5 2. Nf3 Nc6 *", pgn());
        assertEquals(E5, PgnGameUtil.currentGame.getIndex());
    }
}
