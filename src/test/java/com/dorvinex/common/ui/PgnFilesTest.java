package com.dorvinex.common.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;

import chess.game.Engine;

import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.pgn.GameListObject;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.chess.util.Id;
import app.chess.util.StringRes;
import org.robolectric.shadows.ShadowToast;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PGN file jobs through their screens: pick a file, list, filter and delete its games, open
 * one; save a game; the file browser's new file and folder choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PgnFilesTest {
    static final String GAMES = "[Event \"Club\"]\n[White \"Anand\"]\n[Black \"Carlsen\"]\n[Result \"1-0\"]\n\n"
            + "1. e4 e5 (1... c5 2. Nf3) 2. Nf3 1-0\n\n"
            + "[Event \"Open\"]\n[White \"Kasparov\"]\n[Black \"Karpov\"]\n[Result \"1/2-1/2\"]\n\n"
            + "1. d4 d5 2. c4 (2. Nf3 Nf6) 2... e6 1/2-1/2\n\n"
            + "[Event \"Club\"]\n[White \"Carlsen\"]\n[Black \"Kasparov\"]\n[Result \"0-1\"]\n\n"
            + "1. e4 e5 2. Nf3 (2. f4 exf4 (2... d5)) 2... Nc6 0-1\n\n";
    /** After 1. e4 e5 2. Nf3: games 1 and 3 reach it. */
    static final String FEN_NF3 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2";

    File download;
    File games;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GamesBrowserActivity.gameStore = null;
        GamesBrowserActivity.uiHandler = null;
        PgnGameLoader.games.clear();
        PgnGameLoader.filteredGames.clear();
        PgnGameLoader.pgnReader = null;
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        games = write("games.pgn", GAMES);
    }

    File write(String name, String text) throws Exception {
        File f = new File(download, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** The games browser as the board starts it, once its list is loaded. */
    GamesBrowserActivity openList(Intent intent) throws Exception {
        GamesBrowserActivity list = Robolectric.buildActivity(GamesBrowserActivity.class, intent).setup().get();
        waitFor(() -> PgnGameLoader.games.size() == GamesBrowserActivity.gameStore.gameCount
                && GamesBrowserActivity.gameStore.gameCount > 0 && list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    static Intent withFile(File f) {
        return new Intent(RuntimeEnvironment.getApplication(), GamesBrowserActivity.class).putExtra("KEY_FILE_PATH", f.getPath());
    }

    /** The file browser started by an activity, with the result it gives back. */
    static FileBrowserActivity startedBrowser(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FileBrowserActivity.class, started).setup().get();
    }

    static FileBrowserFragment fragment(FileBrowserActivity browser) {
        return (FileBrowserFragment) browser.getSupportFragmentManager().findFragmentById(Id.content_main);
    }

    static void clickFile(FileBrowserFragment fragment, String name) {
        ListView list = fragment.fileList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            File f = (File) list.getAdapter().getItem(i);
            if (f != null && f.getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void picksFileAndOpensThirdGameWithVariations() throws Exception {
        // no file yet: the list opens the file browser, which starts in Download
        GamesBrowserActivity list = Robolectric.buildActivity(GamesBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        FileBrowserActivity browser = startedBrowser(list);
        clickFile(fragment(browser), "games.pgn");
        ShadowActivity shadowBrowser = shadowOf(browser);
        assertEquals(Activity.RESULT_OK, shadowBrowser.getResultCode());
        shadowOf(list).receiveResult(browser.getIntent(), Activity.RESULT_OK, shadowBrowser.getResultIntent());
        waitFor(() -> PgnGameLoader.games.size() == 3 && list.progressBar.getVisibility() == View.GONE);
        assertEquals(3, list.adapter.getCount());

        list.listView.performItemClick(list.adapter.getView(2, null, list.listView), 2, 2);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(2, result.getIntExtra("game_no", -1));
        assertEquals(games.getPath(), result.getStringExtra("KEY_FILE_PATH"));

        Engine game = GamesBrowserActivity.gameStore.loadGame(result.getIntExtra("game_no", -1));
        assertEquals("Carlsen", game.getWhite());
        game.goForward();
        game.goForward();
        assertEquals(2, game.getVariationCount()); // 2. Nf3 and 2. f4
        game.goToVariation(1);
        assertEquals(2, game.getVariationCount()); // 2... exf4 and 2... d5
    }

    static String shown(GamesBrowserActivity list) {
        StringBuilder sb = new StringBuilder();
        for (GameListObject g : list.adapter.currentGames()) {
            sb.append(sb.length() > 0 ? "," : "").append(g.gameNo);
        }
        return sb.toString();
    }

    @Test
    public void filtersByPlayerAndByPosition() throws Exception {
        GamesBrowserActivity list = openList(withFile(games).putExtra("fen", FEN_NF3));
        list.searchBox.setText("kasparov");
        waitFor(() -> shown(list).equals("1,2"));
        list.searchBox.setText("");
        waitFor(() -> shown(list).equals("0,1,2"));
        // a tap on the board filters by the board's position
        ((View) list.findViewById(Id.boardView).getParent()).performClick();
        waitFor(() -> shown(list).equals("0,2") && !list.adapter.filtering);
        list.searchBox.setText("kasparov");
        waitFor(() -> shown(list).equals("2"));
        // the game opens at the position searched for
        Engine game = GamesBrowserActivity.gameStore.loadGame(2);
        assertEquals(FEN_NF3.split(" ")[0], game.getPosition().h().split(" ")[0]);
    }

    @Test
    public void deletesGameThroughActionMode() throws Exception {
        GamesBrowserActivity list = openList(withFile(games));
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, list.adapter.getView(1, null, list.listView), 1, 1);
        assertNotNull(list.actionMode);
        list.actionMode.getMenu().performIdentifierAction(Id.menu_context_delete, 0);
        assertNull(list.actionMode);
        String text = new String(Files.readAllBytes(games.toPath()), StandardCharsets.UTF_8);
        assertEquals(GAMES.replaceAll("(?s)\\[Event \"Open.*?1/2-1/2\n\n", ""), text);
        assertEquals("0,1", shown(list));
        // the game after the deleted one still opens at its moved place
        Engine game = GamesBrowserActivity.gameStore.loadGame(1);
        assertEquals("Kasparov", game.getBlack());
    }

    /** Types a name into the browser's new-file dialog and presses OK. */
    static void newFile(FileBrowserActivity browser, String name) {
        shadowOf(browser).clickMenuItem(Id.menu_new_file);
        shadowOf(Looper.getMainLooper()).idle();
        NewFileDialogFragment dialog = (NewFileDialogFragment) fragment(browser).getChildFragmentManager().findFragmentByTag("efndlg");
        ((EditText) dialog.dialog.findViewById(Id.etFileName)).setText(name);
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void savesNewGameToNewFileThenReplacesGameInItsFile() throws Exception {
        PgnGameUtil.loadPgn("1. e4 c5 2. Nf3 *");
        HashMap<String, String> tags = new HashMap<>();
        tags.put("White", "Tal");
        tags.put("Black", "Petrosian");
        tags.put("Result", "0-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveGameActivity.class)
                .putExtra("pgn_headers", tags).putExtra("pgn_notation", "1. e4 c5 2. Nf3");
        SaveGameActivity save = Robolectric.buildActivity(SaveGameActivity.class, intent).setup().get();
        EditText eco = save.findViewById(Id.save_eco);
        waitFor(() -> eco.getText().toString().equals("B27"));
        save.findViewById(Id.btnChoose).performClick();
        FileBrowserActivity browser = startedBrowser(save);
        newFile(browser, "tal games");
        shadowOf(save).receiveResult(browser.getIntent(), Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        save.findViewById(Id.btnSaveReplace).performClick();
        Intent saved = shadowOf(save).getResultIntent();
        File made = new File(download, "tal games.pgn");
        assertTrue(saved.getBooleanExtra("status", false));
        assertEquals(made.getPath(), saved.getStringExtra("KEY_FILE_PATH"));
        assertEquals(1, saved.getIntExtra("KEY_CURRENT_GAME_START_LINE", -1));
        assertEquals(0, saved.getLongExtra("KEY_CURRENT_GAME_MARK", -1));
        assertTrue(read(made), read(made).startsWith("[Event \"?\"]\n[Site \"?\"]\n[Date \"?\"]\n[Round \"?\"]\n"
                + "[White \"Tal\"]\n[Black \"Petrosian\"]\n[Result \"0-1\"]\n[ECO \"B27\"]\n"));
        assertTrue(read(made).endsWith("\n\n1. e4 c5 2. Nf3 0-1\n\n"));

        // the second game of games.pgn, as the board opened it from the list, saved over itself
        openList(withFile(games));
        GameListObject second = PgnGameLoader.games.get(1);
        tags.put("White", "Kasparov, G");
        tags.put("Black", "Karpov, A");
        tags.put("Result", "1/2-1/2");
        intent = new Intent(RuntimeEnvironment.getApplication(), SaveGameActivity.class)
                .putExtra("KEY_FILE_PATH", games.getPath()).putExtra("KEY_CURRENT_GAME_NO", 1)
                .putExtra("KEY_CURRENT_GAME_START_LINE", second.startLineNumber).putExtra("KEY_CURRENT_GAME_MARK", second.mark)
                .putExtra("pgn_headers", tags).putExtra("pgn_notation", "1. d4 d5 2. c4 e6 3. Nc3");
        save = Robolectric.buildActivity(SaveGameActivity.class, intent).setup().get();
        save.findViewById(Id.btnSaveReplace).performClick();
        assertTrue(shadowOf(save).getResultIntent().getBooleanExtra("status", false));
        String text = read(games);
        assertTrue(text.startsWith(GAMES.substring(0, GAMES.indexOf("[Event \"Open"))));
        assertTrue(text.endsWith(GAMES.substring(GAMES.lastIndexOf("[Event"))));
        assertTrue(text.contains("[Black \"Karpov, A\"]\n[Result \"1/2-1/2\"]\n"));
        assertFalse(text.contains("(2. Nf3 Nf6)"));
        // the next game still opens from the list
        assertEquals("Carlsen", GamesBrowserActivity.gameStore.loadGame(2).getWhite());
    }

    @Test
    public void refusesEmptyShortAndExistingNewFileNames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class).putExtra("file_type", ".*\\.pgn");
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        newFile(browser, "");
        newFile(browser, "abc");
        assertEquals(1, download.list().length);
        newFile(browser, "games");
        assertEquals(browser.getString(StringRes.file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(GAMES, read(games));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void choosesFolderForTablebases() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class).putExtra("file_type", "atdir");
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        browser.findViewById(Id.btnSelectDir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(download.getPath(), shadowOf(browser).getResultIntent().getStringExtra("KEY_FILE_PATH"));
    }

    @Test
    public void opensEpdFileAsGames() throws Exception {
        write("tests.epd", "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - bm Rd8#; id \"mate 1\";\n"
                + "8/8/8/8/8/8/8/k6K w - - hmvc 10; fmvn 50; c0 \"bare kings\";\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("file_type", GamesBrowserActivity.getFileFilterPattern());
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        clickFile(fragment(browser), "tests.epd");
        String path = shadowOf(browser).getResultIntent().getStringExtra("KEY_FILE_PATH");
        assertEquals(new File(download, "tests.epd.pgn").getPath(), path);
        openList(withFile(new File(path)));
        assertEquals("mate 1", PgnGameLoader.games.get(0).event);
        Engine bare = GamesBrowserActivity.gameStore.loadGame(1);
        assertEquals("8/8/8/8/8/8/8/k6K w - - 10 50", bare.getPosition().h());
        assertEquals("c0 \"bare kings\"", bare.getGameComment());
    }

    @Test
    public void downloadsFileGivenByUrl() throws Exception {
        LocalServer server = LocalServer.start(new LocalServer.Route() {
            public boolean matches(String method, String host, String path) {
                return host.equals("example.org") && path.equals("/pgn/club.pgn");
            }

            public void serve(LocalServer.Request request) throws java.io.IOException {
                request.respond(200, "application/x-chess-pgn", GAMES.getBytes(StandardCharsets.UTF_8));
            }
        });
        try {
            GamesBrowserActivity list = Robolectric.buildActivity(GamesBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    GamesBrowserActivity.class).putExtra("KEY_FILE_PATH", "http://example.org/pgn/club.pgn")).setup().get();
            waitFor(() -> PgnGameLoader.games.size() == 3 && list.progressBar.getVisibility() == View.GONE);
            assertEquals(GAMES, read(new File(download, "club.pgn")));
        } finally {
            server.stop();
        }
    }
}
