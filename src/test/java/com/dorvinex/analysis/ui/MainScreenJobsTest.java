/*
 * Robolectric tests of what the board's options menu and dialogs do outside analysis. They cover
 * the pro prompt from auto-replay, pasting a game from the clipboard, a player's article, the rate
 * or feedback dialog 2, and the background jobs started at launch. setUp makes the analysis
 * service bindable, and each test then builds a board already holding GAME through
 * EngineTests.boardWithGame. The helpers menu, click and buttonWithText turn menu items, the
 * latest AlertDialog's buttons and buttons in a view tree into things a test can press. click
 * idles afterwards, so work the button posted has run before the assertions.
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
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupMenu;

import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.common.controller.PgnGameUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * What the main screen offers besides the board: pasting a game, going pro, the player's article,
 * rating and feedback, and the housekeeping it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * A PGN with four tags and two plies; its White tag is what the player-article test opens.
     */
    private static final String GAME = "[Event \"?\"]\n[White \"carlsen, magnus\"]\n[Black \"Bob\"]\n"
            + "[Result \"*\"]\n\n1. e4 e5 *\n";

    private Application app;

    @Before
    public void bindAnalysisService() {
        app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
    }

    /**
     * A PopupMenu anchored on boardView only supplies a real Menu instance. Create and then
     * prepare are called in the framework's order, so items changed at prepare time show the
     * board's current state. Every call builds a new menu.
     */
    private static Menu menu(BoardActivity activity) {
        Menu menu = new PopupMenu(activity, activity.boardView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * button is a DialogInterface.BUTTON_* constant; this presses it on whichever AlertDialog was
     * shown last.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Searches the tree depth first, in child order, and returns the first Button whose text
     * equals text, or null when none does. contentEquals compares the CharSequence from getText
     * with the String.
     */
    private static Button buttonWithText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void goingProOpensThePaidAppsStorePageAndUnlocksNothing() {
        BoardActivity board = EngineTests.boardWithGame(GAME);
        // Auto-replay on the free app shows a dialog whose positive button starts ProActivity.
        board.autoReplayButton.performClick();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent pro = shadowOf(board).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());

        // Built from the intent the board started, as the system would.
        ProActivity activity = Robolectric.buildActivity(ProActivity.class, pro).setup().get();
        // The button is found by the localized go_pro text, since the test has no id for it.
        buttonWithText(activity.getWindow().getDecorView(), activity.getString(R.string.go_pro)).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorvinex.analysis.paid", store.getDataString());

        // A second try after going to the store still shows the dialog, does not start replay and
        // leaves the game at ply 0.
        board.autoReplayButton.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(board.autoReplayRunning);
        assertEquals(0, PgnGameUtil.currentGame.getCurrentPly());
    }

    @Test
    public void aPastedGameIsLoadedAndARefusedPasteKeepsTheGame() {
        BoardActivity board = EngineTests.boardWithGame(GAME);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Three plies with no tags; the clip's label is left empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "1. d4 d5 2. c4 *"));
        // The handler returns true, and the pasted text becomes a game of three plies (d4, d5,
        // c4).
        assertTrue(board.onOptionsItemSelected(menu(board).findItem(R.id.menu_paste)));
        chess.game.Engine pasted = PgnGameUtil.currentGame;
        assertEquals(3, pasted.getTotalPlies());

        // Text that is not a game must give the paste-error toast. currentGame must stay the very
        // same instance (checked with ==), and currentFen must still match its position.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "this is not a chess position"));
        board.onOptionsItemSelected(menu(board).findItem(R.id.menu_paste));
        assertEquals(app.getString(R.string.msg_paste_error), ShadowToast.getTextOfLatestToast());
        assertTrue(PgnGameUtil.currentGame == pasted);
        assertEquals(pasted.getPosition().toFen(), PgnGameUtil.currentFen);
    }

    @Test
    public void thePlayersNameOpensItsArticle() {
        BoardActivity board = EngineTests.boardWithGame(GAME);
        Menu menu = menu(board);
        // Picking the White player starts PlayerInfoActivity, whose WebView loads an article built
        // from the White tag.
        board.onOptionsItemSelected(menu.findItem(R.id.menu_white_player));
        Intent started = shadowOf(board).getNextStartedActivity();
        PlayerInfoActivity activity = Robolectric.buildActivity(PlayerInfoActivity.class, started).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.playerInfoPopup);
        assertEquals("https://en.m.wikipedia.org/wiki/Magnus_Carlsen", shadowOf(page).getLastLoadedUrl());

        // Started with an empty intent, the activity finishes right away.
        activity = Robolectric.buildActivity(PlayerInfoActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogTwoRatesTheAppOrMailsFeedback() {
        BoardActivity board = EngineTests.boardWithGame(GAME);
        // The cu_pid value must be appended to the mail text as a last line "ci:" plus the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cu_pid", "Client7").commit();
        board.onOptionsItemSelected(menu(board).findItem(R.id.menu_feedback));
        idle();
        // The neutral button of the feedback dialog sends a mail, with address and subject in the
        // intent's extras.
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent mail = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback on Chess Analysis", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nci:Client7"));

        // Dialog 2 is shown by its id; its positive button opens this app's store page.
        board.showDialog(2);
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(board).getNextStartedActivity();
        assertEquals("market://details?id=com.dorvinex.analysis", store.getDataString());

        board.showDialog(2);
        idle();
        // The negative button starts nothing and dismisses the dialog.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(board).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMainScreenStartsItsHousekeeping() throws InterruptedException {
        // The adcid preference holds JSON with img and act keys. Startup reads them into
        // app.adImageUrl and app.adAction.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("adcid", "{\"img\":\"https://ads.example/a.png\",\"act\":\"news\"}").commit();
        BoardActivity board = EngineTests.boardWithGame(GAME);
        // These values are set off the test thread, so it polls for up to 200 times 25 ms, 5 s in
        // all, and stops once both are set.
        for (int i = 0; i < 200 && (board.app.adImageUrl == null || board.engineSession.ecoClassifier == null); i++) {
            Thread.sleep(25);
        }
        assertEquals("https://ads.example/a.png", board.app.adImageUrl);
        assertEquals("news", board.app.adAction);
        assertNotNull(board.engineSession.ecoClassifier);
        // Startup must not kill the app's own process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
