/*
 * Starts the board screen from the launcher intent, opens the board editor from its menu as a
 * for-result screen, and works the editor through its palette, board taps, buttons and menu. place
 * picks a palette piece by its numeric tag and taps the centre of a square computed from the board
 * view's square size, counting rows from the top of the screen. The editor's result is either
 * handed back to the board, whose current FEN and game must then match it, or read directly. An
 * invalid position keeps the editor open, and Back then asks whether to discard. The fields are
 * set by startBoard and set again when a test reopens the editor.
 */
package com.dorvinex.common.positionsetup;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.ConfirmDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The board editor as the main screen starts it: pieces placed and cleared, side to move,
 * castling, move number, the menu, Done and Back, and the FEN it returns to the board.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSetupTest {

    private BoardActivity board;
    private Intent started;
    private PositionSetupActivity setup;
    private PositionSetupFragment fragment;

    @Before
    public void startBoard() {
        // Static orientation, reset because one test turns the board.
        BoardController.reversed = false;
        Application app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
        board = Robolectric.buildActivity(BoardActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        openSetupFromTheBoard();
    }

    private void openSetupFromTheBoard() {
        shadowOf(board).clickMenuItem(R.id.menu_setup_board);
        // The captured intent carries the board's current FEN under KEY_FEN and is reused to hand
        // the editor's result back.
        started = shadowOf(board).getNextStartedActivityForResult().intent;
        setup = Robolectric.buildActivity(PositionSetupActivity.class, started).setup().get();
        idle();
        // The editor fragment is found under the tag "posfrag".
        fragment = (PositionSetupFragment) setup.getSupportFragmentManager().findFragmentByTag("posfrag");
    }

    /** Picks the palette piece with this code, then taps the board square (column, row from the top). */
    private void place(int piece, int col, int row) {
        fragment.getView().findViewWithTag(String.valueOf(piece)).performClick();
        // For column 6, row 7 with a square size of 40, the tap lands at (260, 300), the centre of
        // that square.
        int size = fragment.boardView.squareSize;
        EngineTests.tap(fragment.boardView, (col + 0.5f) * size, (row + 0.5f) * size);
    }

    private void click(int id) {
        setup.findViewById(id).performClick();
        idle();
    }

    @Test
    public void positionSetUpIsReturnedAsFenAndLoadedByTheBoard() {
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", started.getStringExtra("KEY_FEN"));
        // Index 6 × 8 + 4 = 52 is row 6, column 4 from the top left, which is e2 on the unturned
        // board.
        assertEquals(11, fragment.boardView.board[6 * 8 + 4]);
        shadowOf(setup).clickMenuItem(R.id.menu_clear_board);
        // Clearing leaves all 64 entries zero.
        assertTrue(Arrays.equals(new byte[64], fragment.boardView.board));

        place(16, 6, 7); // white king g1
        place(14, 5, 7); // white rook f1
        place(14, 0, 0); // a rook on a8, then taken off by a second tap with it
        place(14, 0, 0);
        place(26, 4, 0); // black king e8
        place(24, 7, 0); // black rook h8
        place(21, 3, 3); // black pawn d5
        // Black to move.
        click(R.id.radio_black);
        // the cleared board keeps all four castling rights: only Black's short one stays
        click(R.id.whitecastleShort);
        click(R.id.whitecastleLong);
        click(R.id.blackcastleLong);
        // The move number is typed as 29, and the plus button raises it to the 30 that ends the
        // FEN.
        fragment.getView().<android.widget.EditText>findViewById(R.id.etMoveNum).setText("29");
        click(R.id.plusbtn);
        click(R.id.btnPositionDone);

        // Black king e8, rook h8 and pawn d5, white rook f1 and king g1, Black to move, with only
        // Black's short castling left.
        String fen = "4k2r/8/8/3p4/8/8/8/5RK1 b k - 0 30";
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(fen, shadowOf(setup).getResultIntent().getStringExtra("KEY_FEN"));
        // The board receives the editor's result against the original request; its current FEN and
        // the current game's position must both equal the new FEN.
        shadowOf(board).receiveResult(started, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        idle();
        assertEquals(fen, PgnGameUtil.currentFen);
        assertEquals(fen, PgnGameUtil.currentGame.getPosition().toFen());
    }

    @Test
    public void turnedBoardGivesTheSameFen() {
        // The first editor is closed before the board is turned and the editor is opened again
        // from the new orientation.
        setup.finish();
        shadowOf(board).clickMenuItem(R.id.menu_flip_board);
        openSetupFromTheBoard();
        // shown from Black's side: the white king on e1 is at the top
        assertEquals(16, fragment.boardView.board[3]);
        // On the turned board, column 4 from the left is file d (h, g, f, e, d) and row 4 from the
        // top is rank 5, so the tap puts the queen on d5.
        place(15, 4, 4); // white queen, on d5 as the turned board shows it
        click(R.id.btnPositionDone);
        assertEquals("rnbqkbnr/pppppppp/8/3Q4/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
                shadowOf(setup).getResultIntent().getStringExtra("KEY_FEN"));
    }

    @Test
    public void positionWithoutBlackKingIsRefusedAndBackAsksToApplyOrDiscard() {
        // The new white king replaces the black king on e8, leaving Black without a king.
        place(16, 4, 0); // a second white king, on the black king's square
        click(R.id.btnPositionDone);
        // Done refuses the position: the editor stays open and shows one of the four
        // invalid-position toasts.
        assertFalse(setup.isFinishing());
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, Arrays.asList(setup.getString(R.string.invalid_position_msg_1),
                setup.getString(R.string.invalid_position_msg_2),
                setup.getString(R.string.invalid_position_msg_3),
                setup.getString(R.string.invalid_position_msg_4)).contains(message));

        // Back on changed work opens a confirm dialog in the fragment's child manager, tagged
        // "dlgdis".
        setup.onBackPressed();
        idle();
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("dlgdis");
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
        assertEquals(setup.getString(R.string.position_setup_discard), shadowOf(alert).getMessage());
        // The negative button discards the changes: the editor finishes with RESULT_CANCELED.
        alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());
    }
}
