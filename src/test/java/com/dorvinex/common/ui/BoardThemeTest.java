package com.dorvinex.common.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import app.chess.util.BoardDefaults;
import app.chess.util.Id;
import app.chess.util.StringRes;

import com.dorvinex.common.views.BaseBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board theme screen: colours (pro-only above 7), piece style, "cannot see pieces" and the
 * square highlight, through the screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoardThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ActivityController<BoardThemeActivity> start(boolean isPro) {
        Intent intent = new Intent(app, BoardThemeActivity.class).putExtra("isp", isPro);
        ActivityController<BoardThemeActivity> controller =
                Robolectric.buildActivity(BoardThemeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static BoardThemeFragment fragment(BoardThemeActivity activity) {
        return (BoardThemeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void clickTheme(BoardThemeFragment fragment, int position) {
        RecyclerView list = fragment.recyclerView;
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourChosenIsStoredAndPaintsTheBoard() {
        BoardThemeFragment fragment = fragment(start(false).get());
        clickTheme(fragment, 2);

        assertEquals("2", prefs.getString("key_color", null));
        BaseBoardView board = fragment.boardView;
        int size = board.squareSize;
        assertTrue(size > 0);
        // square (1, 0) is dark
        int pixel = board.boardBitmap.getPixel(size + size / 2, size / 2);
        int expected = BoardDefaults.darkSquareColors[2];
        assertTrue(Math.abs(Color.red(pixel) - Color.red(expected)) < 9);
        assertTrue(Math.abs(Color.green(pixel) - Color.green(expected)) < 9);
        assertTrue(Math.abs(Color.blue(pixel) - Color.blue(expected)) < 9);
    }

    @Test
    public void proOnlyColourIsRefusedInTheFreeApp() {
        BoardThemeFragment fragment = fragment(start(false).get());
        clickTheme(fragment, 9);

        assertEquals(app.getString(StringRes.sry_pro_only), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("key_color", null));
    }

    private static PieceStyleDialogFragment openPieceStyles(BoardThemeFragment fragment) {
        fragment.getView().findViewById(Id.btnPieceStyle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (PieceStyleDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("psdf");
    }

    private static void chooseStyle(PieceStyleDialogFragment dialog, int position) {
        ListView list = (ListView) dialog.getView().findViewById(Id.lstPieceStyle);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieceStyleChosenAndPiecesFromImages() {
        BoardThemeFragment fragment = fragment(start(false).get());
        chooseStyle(openPieceStyles(fragment), 2);

        assertEquals("2", prefs.getString("key_piece", null));
        assertEquals(2, fragment.boardView.fontIndex);
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("psdf"));

        // "cannot see pieces": any style is then drawn from the piece images
        PieceStyleDialogFragment dialog = openPieceStyles(fragment);
        ((CheckBox) dialog.getView().findViewById(Id.cbCannotSeePieces)).setChecked(true);
        chooseStyle(dialog, 1);
        assertTrue(prefs.getBoolean("csepie", false));
        assertEquals(4, fragment.boardView.fontIndex);

        BaseBoardView board = fragment.boardView;
        Bitmap picture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        int size = board.squareSize;
        // centres of the white king (e1) and the black king (e8): light and dark piece images
        int white = picture.getPixel(4 * size + size / 2, 7 * size + size / 4);
        int black = picture.getPixel(4 * size + size / 2, size / 4);
        assertTrue(Color.red(white) > 200 && Color.green(white) > 200 && Color.blue(white) > 200);
        assertTrue(Color.red(black) < 80 && Color.green(black) < 80 && Color.blue(black) < 80);
    }

    @Test
    public void arrowHighlightIsStoredAndSentWhenTheScreenCloses() {
        ActivityController<BoardThemeActivity> controller = start(false);
        BoardThemeFragment fragment = fragment(controller.get());
        final Intent[] sent = new Intent[1];
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        sent[0] = intent;
                    }
                }, new android.content.IntentFilter("intent_sq_high_type_changed"));

        fragment.getView().findViewById(Id.btnSqHighArrow).performClick();
        assertEquals(1, fragment.boardView.squareHighlightType);
        assertTrue(fragment.getView().findViewById(Id.btnSqHighArrow).isSelected());
        assertFalse(fragment.getView().findViewById(Id.btnSqHighRect).isSelected());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs.getString("key_sq_highlight", null));
        assertEquals("1", sent[0].getStringExtra("key_sq_highlight"));
    }
}
