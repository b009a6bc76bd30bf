/*
 * Loads a fixed three-move game onto the board screen, then opens the share sheet from the menu
 * and taps one option at a time, checking what leaves the app. The checks cover chooser intents
 * carrying text, a PGN file or a FEN, and clipboard copies with their toasts. They also cover the
 * position image screen with its PNG share and gallery save, refusal of an empty FEN, and a game
 * link fetched from a local server. share returns the next started activity, which is null for the
 * copy options, and sent unwraps the chooser. Files are read back through the app's own content
 * provider. BoardController.reversed is static, so it is reset before every test because the image
 * test turns the board.
 */
package com.dorvinex.analysis.ui;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.common.controller.PgnGameUtil;

import localserver.GameLinkRoute;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The share sheet of the main screen: each option as the other app or the clipboard receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The headers feed the share subject "Ann * Bob, Club," and the file name ann-bob.pgn.
     */
    private static final String GAME = "[Event \"Club\"]\n[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n"
            + "1. e4 e5 2. Nf3 *\n";
    /**
     * The eight leading bytes that both the shared image and the saved image must start with.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private Application app;
    private BoardActivity activity;

    @Before
    public void startBoard() {
        BoardController.reversed = false;
        app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
        // Each test starts from a board screen that already holds GAME.
        activity = EngineTests.boardWithGame(GAME);
    }

    /** Opens the share sheet from the main screen's menu, taps one option and returns what was started. */
    private Intent share(int option) {
        // The sheet is a fragment tagged "share"; the option view is found inside its dialog and
        // clicked, and idle() lets the click's work run before the next started activity is read.
        shadowOf(activity).clickMenuItem(R.id.menu_share_game);
        idle();
        ShareBottomSheetFragment sheet =
                (ShareBottomSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
        sheet.getDialog().findViewById(option).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent inside a chooser. */
    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Asserts the chooser action, then returns the intent it wraps under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String read(Uri uri) throws IOException {
        // Shared files must be served by the app's own provider, whose authority is the package
        // name plus ".provider".
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The \A delimiter makes the whole stream a single token. ISO-8859-1 maps each byte to
            // one char, so binary content survives getBytes("ISO-8859-1") later.
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }

    @Test
    public void theGameAndThePositionGoToOtherAppsAsTextAndFile() throws IOException {
        Intent text = sent(share(R.id.tvShareGame));
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("1. e4 e5 2. Nf3"));
        // The subject is built from White, the result, Black and the event, followed by more text.
        assertTrue(text.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Ann * Bob, Club,"));

        Intent file = sent(share(R.id.tvShareGamePgnFile));
        assertEquals("application/x-chess-pgn", file.getType());
        Uri uri = file.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PGN file is named after both players in lower case.
        assertTrue(uri.getPath(), uri.getPath().endsWith("ann-bob.pgn"));
        String pgn = read(uri);
        assertTrue(pgn, pgn.contains("[White \"Ann\"]") && pgn.contains("1. e4 e5 2. Nf3"));

        Intent fen = sent(share(R.id.tvSharePositionFen));
        assertEquals("text/plain", fen.getType());
        assertEquals(PgnGameUtil.currentFen, fen.getStringExtra(Intent.EXTRA_TEXT));
        // The shared FEN must equal the board's current FEN and have eight ranks and a side to
        // move.
        assertTrue(fen.getStringExtra(Intent.EXTRA_TEXT).matches("([1-8pnbrqkPNBRQK]+/){7}\\S+ [wb] .*"));
    }

    @Test
    public void copyPutsTheGameOrTheFenOnTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy options start no activity, so share returns null.
        assertNull(share(R.id.tvCopyGamePgn));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("1. e4 e5 2. Nf3"));
        assertEquals(app.getString(R.string.msg_copy_game), ShadowToast.getTextOfLatestToast());

        share(R.id.tvCopyGameFen);
        assertEquals(PgnGameUtil.currentFen, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.msg_copy_fen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePositionImageIsSharedAsPngAndSavedToTheGallery() throws IOException {
        // The board is turned so the image screen must receive flipped=true.
        BoardController.reversed = true;
        Intent start = share(R.id.tvSharePositionImage);
        assertEquals(ShareBoardActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(PgnGameUtil.currentFen, start.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(start.getBooleanExtra("flipped", false));

        ShareBoardActivity screen = Robolectric.buildActivity(ShareBoardActivity.class, start).setup().get();
        idle();
        GridView colors = screen.findViewById(R.id.colorGrid);
        shadowOf(colors).performItemClick(1);
        // Picking grid item 1 makes it the selected colour.
        assertEquals(1, screen.selectedIndex);
        ((ViewGroup) colors.getParent()).getChildAt(2).performClick(); // reset

        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Intent image = sent(shadowOf(screen).getNextStartedActivity());
        assertEquals("image/png", image.getType());
        // The shared text must begin with the share_text extra the board passed, followed by a
        // newline.
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT).startsWith(start.getStringExtra("share_text") + "\n"));
        // Only the first eight bytes of the shared file are compared.
        byte[] head = Arrays.copyOf(read(image.getParcelableExtra(Intent.EXTRA_STREAM)).getBytes("ISO-8859-1"), 8);
        assertArrayEquals(PNG, head);

        // Write permission is granted before saving; the image must land as the only file in the
        // Pictures folder's AnalyzeThis directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        assertEquals(app.getString(R.string.saved_image_to_gallery), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "AnalyzeThis").listFiles();
        assertEquals(1, saved.length);
        byte[] savedHead = new byte[8];
        try (InputStream in = new FileInputStream(saved[0])) {
            assertEquals(8, in.read(savedHead));
        }
        assertArrayEquals(PNG, savedHead);
    }

    @Test
    public void aPositionThatIsNoFenIsRefused() {
        // A FEN-typed intent whose text is empty must be refused with the invalid FEN toast.
        Intent noFen = new Intent(app, ShareBoardActivity.class).setType("application/x-chess-fen")
                .putExtra(Intent.EXTRA_TEXT, "");
        Robolectric.buildActivity(ShareBoardActivity.class, noFen).setup();
        idle();
        assertEquals(app.getString(R.string.invalid_fen), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the link job has started something or shown a message. */
    private Intent awaitLink(Intent started) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; the loop stops at the first started
        // activity or the first toast, so a failed upload ends it through its error toast.
        for (int i = 0; i < 500 && started == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void theGameLinkCarriesTheIdTheServerGaveOrTheErrorWithoutOne() throws Exception {
        // The route records each uploaded game under the id it hands out, so the test can look the
        // game up by the id that came back in the shared text.
        GameLinkRoute route = new GameLinkRoute();
        LocalServer server = LocalServer.start(route);
        try {
            String id = sent(awaitLink(share(R.id.tvShareGameLink))).getStringExtra(Intent.EXTRA_TEXT);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.please_wait_while_i_prepare_the_game_link),
                    ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
            // The progress dialog shown while preparing must be dismissed once the link is ready.
            assertFalse(progress.isShowing());
            assertTrue(route.game(id).contains("1. e4 e5 2."));
            // The board keeps the id as the game's ATGameId tag.
            assertEquals(id, PgnGameUtil.currentGame.getTag("ATGameId"));
        } finally {
            server.stop();
        }

        // A server with no routes, so the upload fails: nothing is started, the error toast shows
        // and the new progress dialog is closed.
        server = LocalServer.start();
        try {
            assertNull(awaitLink(share(R.id.tvShareGameLink)));
            assertEquals(app.getString(R.string.game_link_creation_error), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }
}
