/*
 * Opens the board theme screen the way a user would, from its settings entry, while a main board
 * screen started before each test stays alive. `openFromSettings` takes the intent the settings
 * screen starts and builds the theme activity from it. `clickTheme` forces the colour list to lay
 * out so a view holder exists to click. Choices are read back from the default shared preferences,
 * the theme fragment's board view and the main screen's board. Some reach the main board at once;
 * others reach it only after the theme screen is destroyed. NATIVE graphics mode is used where
 * real pixels are read.
 */
package com.dorvinex.common.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import app.chess.util.BoardDefaults;
import app.chess.util.Id;
import app.chess.util.StringRes;

import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.analysis.ui.SettingsActivity;
import com.dorvinex.analysis.ui.SettingsTest;
import com.dorvinex.common.views.BaseBoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board theme screen as the settings open it: colours (pro-only above 7), piece style,
 * "cannot see pieces" and the square highlight, and the main screen's board taking them up.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardThemeTest {

    private Application app;
    private SharedPreferences prefs;
    private BoardActivity main;

    @Before
    public void startMainScreen() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The main screen needs a bindable analysis service, so this runs before it is built.
        EngineTests.bindableAnalysisService();
        // Built from the launcher intent, as the app is started normally, and kept for the whole
        // test so changes can be checked on its board.
        main = Robolectric.buildActivity(BoardActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
    }

    private BaseBoardView mainBoard() {
        return (BaseBoardView) main.findViewById(R.id.boardView);
    }

    /** Settings, then its "board design" entry, which opens the theme screen. */
    private ActivityController<BoardThemeActivity> openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsTest.click(settings, "key_board_design");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<BoardThemeActivity> controller =
                Robolectric.buildActivity(BoardThemeActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static BoardThemeFragment fragment(ActivityController<BoardThemeActivity> controller) {
        // The theme activity holds a single fragment, taken as the first in its manager.
        return (BoardThemeFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private static void clickTheme(BoardThemeFragment fragment, int position) {
        RecyclerView list = fragment.recyclerView;
        // Without a window the RecyclerView has no size. Scrolling, measuring and laying it out at
        // 4000 by 200 pixels creates a holder for the position; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourChosenIsStoredAndPaintsTheBoards() {
        BoardThemeFragment fragment = fragment(openFromSettings());
        // Position 2 is a free colour, and it is stored as its index written as a string.
        clickTheme(fragment, 2);

        assertEquals("2", prefs.getString("key_color", null));
        for (BaseBoardView board : new BaseBoardView[] {fragment.boardView, mainBoard()}) {
            assertEquals(2, board.getColor());
            // The sample is the centre of the square one column right of the top-left corner. Each
            // channel must be within 8 of the dark colour at index 2, which allows for scaling and
            // filtering.
            int size = board.squareSize;
            // square (1, 0) is dark
            int pixel = board.boardBitmap.getPixel(size + size / 2, size / 2);
            int expected = BoardDefaults.darkSquareColors[2];
            assertTrue(Math.abs(Color.red(pixel) - Color.red(expected)) < 9);
            assertTrue(Math.abs(Color.green(pixel) - Color.green(expected)) < 9);
            assertTrue(Math.abs(Color.blue(pixel) - Color.blue(expected)) < 9);
        }
    }

    @Test
    public void proOnlyColourIsRefusedInTheFreeApp() {
        BoardThemeFragment fragment = fragment(openFromSettings());
        // Position 9 is above 7, so the free app shows the pro-only toast, stores nothing and
        // leaves the main board on colour 0.
        clickTheme(fragment, 9);

        assertEquals(app.getString(StringRes.sry_pro_only), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("key_color", null));
        assertEquals(0, mainBoard().getColor());
    }

    private static PieceStyleDialogFragment openPieceStyles(BoardThemeFragment fragment) {
        // The dialog is added to the fragment's child manager under the tag "psdf", which is how
        // it is found here and checked gone after a choice.
        fragment.getView().findViewById(Id.btnPieceStyle).performClick();
        idle();
        return (PieceStyleDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("psdf");
    }

    private static void chooseStyle(PieceStyleDialogFragment dialog, int position) {
        ListView list = (ListView) dialog.getView().findViewById(Id.lstPieceStyle);
        // performItemClick needs a row view; one is taken from the adapter because the list is
        // never laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieceStyleChosenAndPiecesFromImages() {
        ActivityController<BoardThemeActivity> controller = openFromSettings();
        BoardThemeFragment fragment = fragment(controller);
        chooseStyle(openPieceStyles(fragment), 2);

        assertEquals("2", prefs.getString("key_piece", null));
        // fontIndex follows the chosen style, and choosing dismisses the dialog, so the tag no
        // longer finds it.
        assertEquals(2, fragment.boardView.fontIndex);
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("psdf"));

        // "cannot see pieces": any style is then drawn from the piece images
        PieceStyleDialogFragment dialog = openPieceStyles(fragment);
        ((CheckBox) dialog.getView().findViewById(Id.cbCannotSeePieces)).setChecked(true);
        // Style 1 is chosen, yet fontIndex becomes 4, and the ticked box is stored under "csepie".
        chooseStyle(dialog, 1);
        assertTrue(prefs.getBoolean("csepie", false));
        assertEquals(4, fragment.boardView.fontIndex);

        // The main board's style is checked only after the theme screen has been destroyed.
        controller.pause().stop().destroy();
        idle();
        BaseBoardView board = mainBoard();
        assertEquals(4, board.fontIndex);
        // The board is drawn into a fresh bitmap. Points a quarter square below the top of e1 and
        // e8 fall inside the kings' images: the light one must be above 200 and the dark one below
        // 80 on every channel.
        Bitmap picture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        int size = board.squareSize;
        // the white king (e1) and the black king (e8): light and dark piece images
        int white = picture.getPixel(4 * size + size / 2, 7 * size + size / 4);
        int black = picture.getPixel(4 * size + size / 2, size / 4);
        assertTrue(Color.red(white) > 200 && Color.green(white) > 200 && Color.blue(white) > 200);
        assertTrue(Color.red(black) < 80 && Color.green(black) < 80 && Color.blue(black) < 80);
    }

    @Test
    public void arrowHighlightReachesTheMainScreenWhenTheThemeScreenCloses() {
        ActivityController<BoardThemeActivity> controller = openFromSettings();
        BoardThemeFragment fragment = fragment(controller);
        fragment.getView().findViewById(Id.btnSqHighArrow).performClick();
        // The click changes only the theme's own board and which of the two buttons is selected;
        // the main board keeps type 0 for now.
        assertEquals(1, fragment.boardView.squareHighlightType);
        assertTrue(fragment.getView().findViewById(Id.btnSqHighArrow).isSelected());
        assertFalse(fragment.getView().findViewById(Id.btnSqHighRect).isSelected());
        assertEquals(0, mainBoard().getSquareHighlightType());

        controller.pause().stop().destroy();
        idle();
        // Only after the theme screen is destroyed is the choice stored as "1" and taken up by the
        // main board.
        assertEquals("1", prefs.getString("key_sq_highlight", null));
        assertEquals(1, mainBoard().getSquareHighlightType());
    }
}
