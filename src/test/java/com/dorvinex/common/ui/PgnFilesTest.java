/*
 * Runs the app's PGN workflows end to end under Robolectric, with games.pgn written to the
 * emulated Download folder before each test. Screens are chained by hand: `started` builds the
 * activity that the last startActivityForResult asked for, and `giveResult` delivers the finished
 * screen's result back to its caller, so each step mirrors one user action. `waitFor` idles the
 * main looper in 10 ms steps, for about five seconds at most, because listing and filtering finish
 * asynchronously. setUp resets static state of the game loader and the games browser, which would
 * otherwise carry one test's file, games and filters into the next.
 */
package com.dorvinex.common.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.chess.util.Id;
import app.chess.util.StringRes;

import chess.game.Engine;

import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.engine.SyzygyPreferences;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.analysis.ui.SettingsActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PGN file jobs through their screens as the board starts them: pick a file, list, filter and
 * delete its games, open one and its neighbours; save a game to a new file or over itself; the
 * file browser's new file and folder choice; files, PGN text and FENs sent to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PgnFilesTest {
    /**
     * Three games with variations: two of them name the same player, and games 0 and 2 reach
     * FEN_NF3. Tests compare file contents with slices of this text, so its exact spacing and
     * blank lines matter.
     */
    static final String GAMES = "[Event \"Club\"]\n[White \"Anand\"]\n[Black \"Carlsen\"]\n[Result \"1-0\"]\n\n"
            + "1. e4 e5 (1... c5 2. Nf3) 2. Nf3 1-0\n\n"
            + "[Event \"Open\"]\n[White \"Kasparov\"]\n[Black \"Karpov\"]\n[Result \"1/2-1/2\"]\n\n"
            + "1. d4 d5 2. c4 (2. Nf3 Nf6) 2... e6 1/2-1/2\n\n"
            + "[Event \"Club\"]\n[White \"Carlsen\"]\n[Black \"Kasparov\"]\n[Result \"0-1\"]\n\n"
            + "1. e4 e5 2. Nf3 (2. f4 exf4 (2... d5)) 2... Nc6 0-1\n\n";
    /** After 1. e4 e5 2. Nf3: games 1 and 3 reach it. */
    static final String FEN_NF3 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2";

    Application app;
    File download;
    File games;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Listing and saving need this permission. It is granted up front, and one test denies it
        // again on purpose to drive the grant path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EngineTests.bindableAnalysisService();
        // These statics outlive a test in the same process; left set, a new list would reuse the
        // previous test's store, handler, games or search results.
        GamesBrowserActivity.gameStore = null;
        GamesBrowserActivity.uiHandler = null;
        PgnGameLoader.games.clear();
        PgnGameLoader.filteredGames.clear();
        PgnGameLoader.pgnReader = null;
        PgnGameLoader.setSearchCaches(null);
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // Every test starts from the same three-game file, which overwrites any change a previous
        // test made.
        games = write("games.pgn", GAMES);
    }

    File write(String name, String text) throws Exception {
        File f = new File(download, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds. The last call fails
        // with "timed out" if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    BoardActivity board(Intent intent) {
        // The component is set explicitly, so a sent intent carrying only an action and a type
        // still builds BoardActivity.
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class,
                intent.setComponent(new ComponentName(app, BoardActivity.class))).setup().get();
        idle();
        return board;
    }

    /** The screen an activity started for its result, built with that intent. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // The next intent started for a result must name the expected screen, so a wrong screen
        // fails here rather than later.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static FileBrowserFragment fragment(FileBrowserActivity browser) {
        // The browser's fragment is the one placed in content_main.
        return (FileBrowserFragment) browser.getSupportFragmentManager().findFragmentById(Id.content_main);
    }

    static void clickFile(FileBrowserActivity browser, String name) {
        ListView list = fragment(browser).fileList;
        // Searches the adapter's items, not just the visible rows, and skips null items; a name
        // not listed fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            File f = (File) list.getAdapter().getItem(i);
            if (f != null && f.getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Hands the result of a finished screen to the screen that started it. */
    static void giveResult(Activity from, Activity to) {
        // Only RESULT_OK is passed on. The finished screen's own intent is given as the request,
        // so the receiving screen can match it to the request it made.
        assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
        shadowOf(to).receiveResult(from.getIntent(), Activity.RESULT_OK, shadowOf(from).getResultIntent());
    }

    static void waitForList(GamesBrowserActivity list, int count) throws Exception {
        // Done only when the loader holds count games, the adapter shows them all and the progress
        // bar is gone; any one of these alone could pass while loading still runs.
        waitFor(() -> PgnGameLoader.games.size() == count && list.adapter.getCount() == count
                && list.progressBar.getVisibility() == View.GONE);
    }

    /** The board's "open" item: a board without a file lets the games list ask for games.pgn. */
    GamesBrowserActivity openList(BoardActivity board) throws Exception {
        return openList(board, 3);
    }

    GamesBrowserActivity openList(BoardActivity board, int count) throws Exception {
        shadowOf(board).clickMenuItem(R.id.menu_open_pgn);
        GamesBrowserActivity list = started(board, GamesBrowserActivity.class);
        // A board with no file gives the list no path. After about 1.6 seconds the list starts the
        // file browser, where games.pgn is picked and returned to it.
        if (!list.getIntent().hasExtra("KEY_FILE_PATH")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            FileBrowserActivity browser = started(list, FileBrowserActivity.class);
            clickFile(browser, "games.pgn");
            giveResult(browser, list);
        }
        waitForList(list, count);
        return list;
    }

    static void chooseGame(GamesBrowserActivity list, int row, BoardActivity board) {
        // Tapping a row finishes the list with that game as its result, which is handed to the
        // board; the idle lets the board load it.
        list.listView.performItemClick(list.adapter.getView(row, null, list.listView), row, row);
        giveResult(list, board);
        idle();
    }

    static String shown(GamesBrowserActivity list) {
        StringBuilder sb = new StringBuilder();
        // Joins the gameNo of each game the adapter shows, zero-based, for example "0,2".
        for (GameListObject g : list.adapter.currentGames()) {
            sb.append(sb.length() > 0 ? "," : "").append(g.gameNo);
        }
        return sb.toString();
    }

    @Test
    public void opensThirdGameOfFileWithItsVariationsThenThePreviousOne() throws Exception {
        BoardActivity board = board(new Intent());
        GamesBrowserActivity list = openList(board);
        // Row 2 is the third game. Two forward steps reach the point after 1... e5, where the main
        // move and one variation branch.
        chooseGame(list, 2, board);
        Engine game = PgnGameUtil.currentGame;
        assertEquals("Carlsen", game.getWhite());
        game.goForward();
        game.goForward();
        assertEquals(2, game.getVariationCount()); // 2. Nf3 and 2. f4
        // Entering variation 1 moves into the 2. f4 line, whose next move branches again, into a
        // nested variation.
        game.goToVariation(1);
        assertEquals(2, game.getVariationCount()); // 2... exf4 and 2... d5
        // The previous game is the file's second one, whose White and Black names are checked.
        shadowOf(board).clickMenuItem(R.id.menu_previous_game);
        assertEquals("Kasparov", PgnGameUtil.currentGame.getWhite());
        assertEquals("Karpov", PgnGameUtil.currentGame.getBlack());
    }

    @Test
    public void filtersByPlayerAndByTheBoardPosition() throws Exception {
        // The board opens on the position after 1. e4 e5 2. Nf3, which the small board's filter
        // then searches for.
        Intent fen = new Intent(Intent.ACTION_SEND).setType("application/x-chess-fen").putExtra(Intent.EXTRA_TEXT, FEN_NF3);
        BoardActivity board = board(fen);
        GamesBrowserActivity list = openList(board);
        // The name typed in lower case still matches games 1 and 2, so the text filter ignores
        // case.
        list.searchBox.setText("kasparov");
        waitFor(() -> shown(list).equals("1,2"));
        list.searchBox.setText("");
        waitFor(() -> shown(list).equals("0,1,2"));
        // a tap on the small board filters by the main board's position
        ((View) list.findViewById(Id.boardView).getParent()).performClick();
        // The filtering flag is checked as well, because the shown list can already match while
        // the position search is still running.
        waitFor(() -> shown(list).equals("0,2") && !list.adapter.filtering);
        list.searchBox.setText("kasparov");
        // Text and position filters combine: only game 2 has the name and also reaches the
        // position.
        waitFor(() -> shown(list).equals("2"));
        // the game opens at the position searched for
        chooseGame(list, 0, board);
        assertEquals("Carlsen", PgnGameUtil.currentGame.getWhite());
        // Only the piece placement field is compared, ignoring the fields after it.
        assertEquals(FEN_NF3.split(" ")[0], PgnGameUtil.currentFen.split(" ")[0]);
    }

    /** Waits for the filter started by a text or board change to show these games. */
    static void waitForFilter(GamesBrowserActivity list, String games) throws Exception {
        waitFor(() -> shown(list).equals(games) && list.progressBar.getVisibility() == View.GONE && !list.adapter.filtering);
    }

    @Test
    public void positionSearchAppliesEveryWordOfTheFilter() throws Exception {
        Intent fen = new Intent(Intent.ACTION_SEND).setType("application/x-chess-fen").putExtra(Intent.EXTRA_TEXT, FEN_NF3);
        GamesBrowserActivity list = openList(board(fen));
        // Every word must match, so only game 2, which has both names, is shown.
        list.searchBox.setText("carlsen kasparov");
        waitForFilter(list, "2");
        // the second word checks the games that the first word's position search kept
        ((View) list.findViewById(Id.boardView).getParent()).performClick();
        // Adding the position search keeps game 2, which also reaches the position.
        waitForFilter(list, "2");
        list.searchBox.setText("");
        waitForFilter(list, "0,2");
        // the position search found in the cache, then both words
        list.searchBox.setText("carlsen anand");
        // Of the two games that reach the position, only game 0 has both of these names.
        waitForFilter(list, "0");
    }

    @Test
    public void listReloadSetsTheScrollListenerOnTheUiThread() throws Exception {
        GamesBrowserActivity list = openList(board(new Intent()));
        list.listView.setOnScrollListener(null); // as onScroll does when it asks for more games
        list.reloadList(false);
        ((ExecutorService) ReflectionHelpers.getField(list, "executor")).submit(() -> { }).get();
        // The listener is still unset after the executor work; it is set back only once the main
        // looper runs, as the idle below shows.
        assertNull(ReflectionHelpers.getField(list.listView, "mOnScrollListener"));
        idle();
        assertTrue(ReflectionHelpers.getField(list.listView, "mOnScrollListener") == list);
    }

    @Test
    public void deletesGameThroughActionMode() throws Exception {
        BoardActivity board = board(new Intent());
        GamesBrowserActivity list = openList(board);
        // A long click on row 1 starts action mode; running the delete item from its menu ends the
        // mode.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, list.adapter.getView(1, null, list.listView), 1, 1);
        assertNotNull(list.actionMode);
        list.actionMode.getMenu().performIdentifierAction(Id.menu_context_delete, 0);
        assertNull(list.actionMode);
        // The file must equal the original with only the second game's block removed, from its
        // Event tag through its result and blank line.
        assertEquals(GAMES.replaceAll("(?s)\\[Event \"Open.*?1/2-1/2\n\n", ""), read(games));
        // The games left are numbered 0 and 1.
        assertEquals("0,1", shown(list));
        // the game after the deleted one still opens from its moved place
        chooseGame(list, 1, board);
        // Row 1 now holds what was the third game, checked by its Black name.
        assertEquals("Kasparov", PgnGameUtil.currentGame.getBlack());
    }

    /** Types a name into the browser's new-file dialog and presses OK. */
    @Test
    public void aBadGameIsPassedOverAndAGameGoneFromItsFileIsReported() throws Exception {
        // a bad tag in the second game: the games after it are listed too
        write("games.pgn", GAMES.replace("[White \"Kasparov\"]", "[White Kasparov]"));
        BoardActivity board = board(new Intent());
        // The bad tag line leaves two games listed, so openList waits for a count of 2.
        GamesBrowserActivity list = openList(board, 2);
        assertEquals("0,1", shown(list));
        // the file loses its last game after listing: opening it reports the error
        write("games.pgn", GAMES.substring(0, GAMES.indexOf("[Event \"Open\"]")));
        chooseGame(list, 1, board);
        assertEquals(app.getString(R.string.error_reopen_pgn), ShadowToast.getTextOfLatestToast());
        // nor is a missing file read for the start line of the game after the list
        assertEquals(-1, GamesBrowserActivity.gameStore.findStartLine(5, download + "/none.pgn", 1, 0));
    }

    static void newFile(FileBrowserActivity browser, String name) {
        // The dialog is found by the tag "efndlg" in the browser fragment's child manager; the 800
        // ms wait lets the browser act on the name before the caller checks it.
        shadowOf(browser).clickMenuItem(Id.menu_new_file);
        idle();
        NewFileDialogFragment dialog = (NewFileDialogFragment) fragment(browser).getChildFragmentManager().findFragmentByTag("efndlg");
        ((EditText) dialog.dialog.findViewById(Id.etFileName)).setText(name);
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void savesNewGameToNewFileThenReplacesGameInItsFile() throws Exception {
        // PGN text sent to the board has no file behind it, so saving must ask for one.
        BoardActivity board = board(new Intent(Intent.ACTION_SEND).setType("application/x-chess-pgn").putExtra(Intent.EXTRA_TEXT,
                "[White \"Tal\"]\n[Black \"Petrosian\"]\n[Result \"0-1\"]\n\n1. e4 c5 2. Nf3 0-1\n"));
        shadowOf(board).clickMenuItem(R.id.menu_save_game);
        SaveGameActivity save = started(board, SaveGameActivity.class);
        EditText eco = save.findViewById(Id.save_eco);
        // The save screen fills in the ECO code asynchronously, and B27 is expected for these
        // moves.
        waitFor(() -> eco.getText().toString().equals("B27"));
        // the game has no file: the save screen asks for one
        FileBrowserActivity browser = started(save, FileBrowserActivity.class);
        // The name is given without an extension; the file is created as "tal games.pgn".
        newFile(browser, "tal games");
        giveResult(browser, save);
        save.findViewById(Id.btnSaveReplace).performClick();
        File made = new File(download, "tal games.pgn");
        assertTrue(shadowOf(save).getResultIntent().getBooleanExtra("status", false));
        // Tags of the seven-tag roster missing from the game are written with "?", and the ECO tag
        // follows Result. The movetext must end with the result and a blank line.
        assertTrue(read(made), read(made).startsWith("[Event \"?\"]\n[Site \"?\"]\n[Date \"?\"]\n[Round \"?\"]\n"
                + "[White \"Tal\"]\n[Black \"Petrosian\"]\n[Result \"0-1\"]\n[ECO \"B27\"]\n"));
        assertTrue(read(made), read(made).matches("(?s).*\\n\\n1. e4 c5 2. Nf3 +0-1\\n\\n"));
        // the board now saves the game in its place in that file
        giveResult(save, board);
        shadowOf(board).clickMenuItem(R.id.menu_save_game);
        Intent again = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(made.getPath(), again.getStringExtra("KEY_FILE_PATH"));
        assertEquals(1, again.getIntExtra("KEY_CURRENT_GAME_START_LINE", -1));
        assertEquals(0, again.getLongExtra("KEY_CURRENT_GAME_MARK", -1));

        // the second game of games.pgn, opened from the list, saved over itself with a new name
        board = board(new Intent());
        chooseGame(openList(board), 1, board);
        shadowOf(board).clickMenuItem(R.id.menu_save_game);
        save = started(board, SaveGameActivity.class);
        ((EditText) save.findViewById(R.id.save_black)).setText("Karpov, A");
        save.findViewById(Id.btnSaveReplace).performClick();
        assertTrue(shadowOf(save).getResultIntent().getBooleanExtra("status", false));
        String text = read(games);
        // Only the middle game may change: the text before its Event tag, and from the last Event
        // tag on, must match the original.
        assertTrue(text.startsWith(GAMES.substring(0, GAMES.indexOf("[Event \"Open"))));
        assertTrue(text.endsWith(GAMES.substring(GAMES.lastIndexOf("[Event"))));
        assertTrue(text, text.contains("[White \"Kasparov\"]\n[Black \"Karpov, A\"]\n[Result \"1/2-1/2\"]\n"));
        // Splitting yields one more piece than there are occurrences, so this proves the name
        // appears once: the edited tag replaced the old one instead of adding a copy.
        assertEquals(1, text.split("Karpov").length - 1);
        // the next game still opens from its place
        giveResult(save, board);
        // The next game still opens from its place, even though the edit made the saved game
        // longer.
        shadowOf(board).clickMenuItem(R.id.menu_next_game);
        assertEquals("Carlsen", PgnGameUtil.currentGame.getWhite());
    }

    @Test
    public void refusesEmptyShortAndExistingNewFileNames() throws Exception {
        // The file_type extra is a regex, so only names ending in .pgn are listed.
        Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("file_type", ".*\\.pgn");
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        // An empty name and the three-letter one create nothing, so the folder still holds only
        // games.pgn.
        newFile(browser, "");
        newFile(browser, "abc");
        assertEquals(1, download.list().length);
        // A name whose .pgn file exists shows file_exists, leaves that file's content as it was
        // and keeps the browser open.
        newFile(browser, "games");
        assertEquals(browser.getString(StringRes.file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(GAMES, read(games));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void fileBrowserListsAgainOnGrantAndKeepsItsFolderOnRotation() throws Exception {
        // Opened without the permission, the browser does not fill its list; the observer then
        // counts data changes from the grant on.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File club = new File(download, "club");
        club.mkdir();
        Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("file_type", ".*\\.pgn")
                .putExtra("LAST_FILE_PATH", download.getPath());
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup();
        int[] changes = {0};
        fragment(controller.get()).adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered directly, as the system would after its dialog, and it must
        // refresh the adapter exactly once.
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, changes[0]);
        clickFile(controller.get(), "club");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // recreate rebuilds the activity and its fragment; currentDir must come back as the folder
        // entered, not the starting path.
        controller.recreate();
        assertEquals(club, fragment(controller.get()).currentDir);
    }

    @Test
    public void choosesFolderForTablebasesInTheSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings");
        Preference syzygy = fragment.findPreference("key_syzygy_path");
        // The preference's own click listener opens the browser to choose a folder, so the
        // new-file item is hidden.
        syzygy.getOnPreferenceClickListener().onPreferenceClick(syzygy);
        FileBrowserActivity browser = started(settings, FileBrowserActivity.class);
        assertFalse(shadowOf(browser).getOptionsMenu().findItem(Id.menu_new_file).isVisible());
        // The browser opens in Download, so selecting the current folder stores that path.
        browser.findViewById(Id.btnSelectDir).performClick();
        giveResult(browser, settings);
        assertEquals(download.getPath(), SyzygyPreferences.getSyzygyPath(settings));
        // The preference's summary shows the stored path as well.
        assertEquals(download.getPath(), syzygy.getSummary());
    }

    @Test
    public void opensEpdFileAsGames() throws Exception {
        // Two EPD records: one with bm and id opcodes, one with hmvc, fmvn and c0, whose counters
        // become the FEN's 10 and 50.
        write("tests.epd", "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - bm Rd8#; id \"mate 1\";\n"
                + "8/8/8/8/8/8/8/k6K w - - hmvc 10; fmvn 50; c0 \"bare kings\";\n");
        Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("file_type", GamesBrowserActivity.getFileFilterPattern());
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        clickFile(browser, "tests.epd");
        // Picking an EPD file returns a converted file's path: the same name with .pgn appended,
        // in the same folder.
        String path = shadowOf(browser).getResultIntent().getStringExtra("KEY_FILE_PATH");
        assertEquals(new File(download, "tests.epd.pgn").getPath(), path);
        GamesBrowserActivity list = Robolectric.buildActivity(GamesBrowserActivity.class,
                new Intent(app, GamesBrowserActivity.class).putExtra("KEY_FILE_PATH", path)).setup().get();
        waitForList(list, 2);
        // The id opcode becomes the first game's event, and the c0 opcode stays as the second
        // game's comment text.
        assertEquals("mate 1", PgnGameLoader.games.get(0).event);
        Engine bare = GamesBrowserActivity.gameStore.loadGame(1);
        assertEquals("8/8/8/8/8/8/8/k6K w - - 10 50", bare.getPosition().toFen());
        assertEquals("c0 \"bare kings\"", bare.getGameComment());
    }

    @Test
    public void downloadsFileGivenByUrl() throws Exception {
        // A local server answers only this host and path with the PGN text, so the download runs
        // without the network.
        LocalServer server = LocalServer.start(new LocalServer.Route() {
            public boolean matches(String method, String host, String path) {
                return host.equals("example.org") && path.equals("/pgn/club.pgn");
            }

            public void serve(LocalServer.Request request) throws java.io.IOException {
                request.respond(200, "application/x-chess-pgn", GAMES.getBytes(StandardCharsets.UTF_8));
            }
        });
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/pgn/club.pgn"));
            boolean offered = false;
            // The manifest must offer the board screen for this view intent.
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(view, 0)) {
                offered |= info.activityInfo.name.equals(BoardActivity.class.getName());
            }
            assertTrue(offered);
            BoardActivity board = board(view);
            GamesBrowserActivity list = started(board, GamesBrowserActivity.class);
            waitForList(list, 3);
            // The download is saved in Download under the URL's last path segment, byte for byte,
            // and then listed.
            assertEquals(GAMES, read(new File(download, "club.pgn")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void fenOrFileSentToTheAppOpensOnTheBoard() throws Exception {
        String fen = "4k3/8/8/8/8/8/4P3/4K3 w - - 0 1";
        Intent sent = new Intent(Intent.ACTION_SEND).setType("application/x-chess-fen").putExtra(Intent.EXTRA_TEXT, fen);
        ActivityController<BoardActivity> onTop = Robolectric.buildActivity(BoardActivity.class,
                sent.setComponent(new ComponentName(app, BoardActivity.class))).setup();
        assertEquals(fen, PgnGameUtil.currentFen);
        // a refused position sent to the board on top leaves the game it shows
        Engine shown = PgnGameUtil.currentGame;
        // A malformed FEN given through onNewIntent shows error_pgn and leaves both the game
        // object and the current FEN untouched.
        onTop.newIntent(new Intent(sent).putExtra(Intent.EXTRA_TEXT, "8/8/9/kk w - -"));
        assertEquals(app.getString(R.string.error_pgn), ShadowToast.getTextOfLatestToast());
        assertTrue(PgnGameUtil.currentGame == shown);
        assertEquals(fen, PgnGameUtil.currentFen);
        // the board screen of another app of ours (AppUtils.openBoardActivity)
        board(new Intent().putExtra("KEY_FEN", FEN_NF3).putExtra("KEY_FLIPPED", false));
        // KEY_FEN opens the board directly on that position.
        assertEquals(FEN_NF3, PgnGameUtil.currentFen);
        // a PGN file shared by another app: its content is copied and its games listed
        Uri shared = Uri.parse("content://com.example.files/document/42");
        // The stream is registered with the shadow resolver, so reading this content URI returns
        // the GAMES text.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(GAMES.getBytes(StandardCharsets.UTF_8)));
        BoardActivity board = board(new Intent(Intent.ACTION_SEND).setType("application/x-chess-pgn").putExtra(Intent.EXTRA_STREAM, shared));
        GamesBrowserActivity list = started(board, GamesBrowserActivity.class);
        waitForList(list, 3);
        // The list reads a copy of the shared content at the path it received, matching the shared
        // text exactly.
        assertEquals(GAMES, read(new File(list.getIntent().getStringExtra("KEY_FILE_PATH"))));
        chooseGame(list, 2, board);
        assertEquals("Carlsen", PgnGameUtil.currentGame.getWhite());
        // then a file of two games opened with the app: the list shows its games, not the last file's
        File two = write("two.pgn", GAMES.substring(0, GAMES.lastIndexOf("[Event")));
        board = board(new Intent(Intent.ACTION_VIEW, Uri.fromFile(two)));
        waitForList(started(board, GamesBrowserActivity.class), 2);
    }
}
