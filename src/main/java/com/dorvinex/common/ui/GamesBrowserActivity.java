/*
 * Lists the games of a PGN or EPD file, filters them by typed text and by a board position, and
 * returns the chosen game's number to the caller. onCreate waits for storage permission before
 * initViews runs. initViews reads the intent and prefs, builds the adapter, then downloads a URL,
 * opens a new path or restores the last file. loadGames starts a GameListLoader that fills the
 * static gameStore, reloadList queues reloadRunnable on a single-thread executor, and UiHandler
 * acts on four message codes. onStop writes scroll position, search text and filter FEN to prefs,
 * and initViews reads them back on the next start.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.dorvinex.common.controller.MessageListener;
import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.FileFilters;
import com.dorvinex.common.util.FileNameUtil;
import com.dorvinex.common.util.PermissionUtils;
import com.dorvinex.common.util.SharedPrefsCompat;
import com.dorvinex.common.util.UrlDownloadTask;
import com.dorvinex.common.views.BaseBoardView;

import app.chess.util.AnimResIds;
import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MenuRes;
import app.chess.util.StringRes;

import galtetix.position.Position;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class GamesBrowserActivity extends CommonActivity implements AbsListView.OnScrollListener, MessageListener, TextWatcher, Animation.AnimationListener {
    private static final String TAG = "GamesBrowserActivity";
    /**
     * Assigned only in initViews, so it stays null until storage permission has been granted.
     */
    private static GamesBrowserActivity current;
    EditText searchBox;
    public static Tracker tracker;
    private int boardColor;
    private BaseBoardView boardView;
    public GamesBrowserAdapter adapter;
    public LayoutInflater inflater;
    private String initialFen;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    /**
     * Static and replaced on every onCreate, so it always refers to the newest activity through
     * its weak reference.
     */
    public static UiHandler uiHandler;
    /**
     * Position in the adapter's list to return on Back; -1 unless the intent carries
     * KEY_CURRENT_GAME_NO.
     */
    private int currentGameIndex;
    int lastVisibleIndex = 0;
    /**
     * Set to true whenever a further load is queued; only UiHandler message 2 clears it.
     */
    private boolean needsRefresh = true;
    protected int lastSelection = -1;
    private boolean hasPermission = false;
    protected boolean fromBoardMode = false;
    protected Object selection = null;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    public View progressBar;
    private LinearLayout searchLayout;
    /**
     * Static, so the loaded games and the saved list state outlive an activity instance; initViews
     * creates it once.
     */
    public static PgnGameLoader gameStore = null;
    /**
     * Holds the force flag of the latest reloadList call.
     */
    boolean reloading = false;
    private GameListLoader loadTask = null;
    /**
     * In-memory path of the open file; getLastPgnPath prefers it over the saved preference.
     */
    String filePath = null;
    private boolean searchVisible = false;
    /**
     * A single thread runs queued reloads one at a time, in the order submitted; onDestroy shuts
     * it down.
     */
    private ExecutorService executor = null;
    Runnable reloadRunnable = new LoadGamesRunnable(this);
    /**
     * Board filter position; null or empty means no board filter. It is saved under "searchfen".
     */
    private String filterFen = null;
    /**
     * Set on the first touch scroll; only onActivityResult clears it.
     */
    private boolean scrolling = false;
    boolean scrolledToEnd = false;
    protected View contentView = null;
    ListView listView = null;
    final ActionMode.Callback contextMenuCallback = new GameContextMenuCallback(this);
    /**
     * The action mode of a long-pressed row and that row; null when no mode is open.
     */
    ActionMode actionMode;
    View actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // uiHandler is created before the permission check because loadGames posts to it later.
        super.onCreate(savedInstanceState);
        AppUtils.logToCrashlytics("GBA oCr");
        uiHandler = new UiHandler(this);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop (API 21).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(LayoutResIds.common_layout_games_list);
        this.hasPermission = PermissionUtils.hasStoragePermission(this);
        // Without permission the views stay uninitialised; onRequestPermissionsResult calls
        // initViews when the answer to request code 2 is a grant.
        if (this.hasPermission) {
            initViews();
        } else {
            PermissionUtils.requestStoragePermission(this, 2);
        }
    }

    @SuppressLint({"NewApi"})
    final void applyFadeTransition() {
        overridePendingTransition(AnimResIds.fade_in, AnimResIds.right_slide_out);
    }

    /**
     * The order matters: searchBox, progressBar and prefs must exist before loadIntentState and
     * restoreSearchTerm use them, and the adapter must exist before restoreSearchTerm sets the box
     * text, because that fires onTextChanged and applyFilter.
     */
    private void initViews() {
        this.slideInAnim = AnimationUtils.loadAnimation(this, AnimResIds.top_slide_in);
        this.slideOutAnim = AnimationUtils.loadAnimation(this, AnimResIds.top_slide_out);
        this.slideInAnim.setAnimationListener(this);
        this.slideOutAnim.setAnimationListener(this);
        this.searchLayout = (LinearLayout) findViewById(Id.searchLayout);
        initSearchBox();
        this.boardView = (BaseBoardView) findViewById(Id.boardView);
        this.progressBar = findViewById(Id.progressBar);
        this.inflater = getLayoutInflater();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (gameStore == null) {
            gameStore = new PgnGameLoader();
        }
        this.executor = Executors.newSingleThreadExecutor();
        this.listView = (ListView) findViewById(Id.mcaListGames);
        Intent intent = getIntent();
        // A "reset" extra empties the store and its saved list state before anything is loaded.
        if (intent.hasExtra("reset") && gameStore != null) {
            AppUtils.logToCrashlytics("GBA hOC doreset ");
            resetGameList();
        }
        this.currentGameIndex = -1;
        if (intent.hasExtra("KEY_CURRENT_GAME_NO")) {
            this.currentGameIndex = intent.getIntExtra("KEY_CURRENT_GAME_NO", -1);
        }
        // Returns the board filter's hash key, or -1 when there is no filter; the adapter receives
        // it as its search key.
        long searchKey = loadIntentState(intent);
        this.listView.setFastScrollEnabled(true);
        this.adapter = new GamesBrowserAdapter(this, Id.tvGameInfo, this.currentGameIndex, searchKey, darkThemeEnabled);
        restoreSearchTerm(searchKey);
        // When the adapter reports an active filter at start, the search bar opens already
        // visible.
        if (this.adapter.hasFilter()) {
            this.searchVisible = true;
            this.searchLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Board search filter is ON", Toast.LENGTH_LONG).show();
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this);
        this.listView.setOnItemClickListener(new GameItemClickListener(this));
        this.listView.setOnItemLongClickListener(new GameItemLongClickListener(this));
        current = this;
        // Empty when no file is in memory and no path has been saved.
        String lastPath = getLastPgnPath();
        if (intent.hasExtra("KEY_FILE_PATH")) {
            String singleFilePath = intent.getStringExtra("KEY_FILE_PATH");
            AppUtils.logToCrashlytics("GBA hOC " + singleFilePath);
            // An http(s) path is downloaded first; onMessage opens the result. The target folder
            // is the external storage root, or its "Download" subfolder when that exists, for
            // example /storage/emulated/0/Download.
            if (singleFilePath.startsWith("http")) {
                this.progressDialog = ProgressDialog.show(this, "", getString(StringRes.download_please_wait));
                AsyncTask<Object, Integer, String> downloadTask = new UrlDownloadTask(this);
                String dlPath = Environment.getExternalStorageDirectory().getPath();
                String dlFolder = dlPath + File.separator + "Download";
                File downLoadFolder = new File(dlFolder);
                if (downLoadFolder.exists()) {
                    dlPath = dlFolder;
                }
                downloadTask.execute(singleFilePath, dlPath);
            } else if (lastPath.equals(singleFilePath)) {
                restoreLastFile(lastPath);
            } else {
                openFile(RESULT_OK, singleFilePath);
            }
        } else {
            restoreLastFile(lastPath);
        }
        // Keeps the soft keyboard hidden when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // tracker is static and may be null, in which case no screen view is recorded.
        if (tracker != null) {
            AppUtils.trackScreenView(tracker, TAG);
        }
    }

    private void restoreSearchTerm(long searchKey) {
        // The saved text goes into adapter.filterText and the box; setText then triggers
        // onTextChanged, which filters the list.
        String searchTerm = this.prefs.getString("searchterm", "");
        if (!TextUtils.isEmpty(searchTerm)) {
            this.adapter.filterText = searchTerm;
            searchBox.setText(searchTerm);
        }
        if (!TextUtils.isEmpty(this.filterFen)) {
            Position p = new Position(this.filterFen);
            long key = p.hash();
        }
    }

    private void resetBoardFilter() {
        // The view gets a fresh 64-byte copy, so BoardDefaults.defaultBoard is never handed to it.
        byte[] pieces = new byte[64];
        System.arraycopy(BoardDefaults.defaultBoard, 0, pieces, 0, 64);
        this.boardView.setColor(this.boardColor);
        this.boardView.setBoard(pieces);
        ((FrameLayout) this.boardView.getParent()).setBackgroundResource(0);
        // The clearing is announced only when an accessibility announcement is possible.
        if (AccessibilityAnnouncer.canAnnounce(this)) {
            AccessibilityAnnouncer.announceResource(this, StringRes.acc_board_filter_cleared);
        }
    }

    /**
     * Reads flip, colour and start FEN from the intent. The board filter FEN comes from prefs; the
     * method returns the key Position.hash() gives for it, or -1 after resetting the board when none
     * is saved.
     */
    private long loadIntentState(Intent intent) {
        long key;
        boolean flipped = false;
        // With a null intent, flipped stays false, and boardColor and initialFen keep their
        // earlier values.
        if (intent != null) {
            flipped = intent.getBooleanExtra("flipped", false);
            this.boardColor = intent.getIntExtra("color", 0);
            this.initialFen = intent.getStringExtra("fen");
        }
        this.filterFen = this.prefs.getString("searchfen", null);
        if (!TextUtils.isEmpty(this.filterFen)) {
            Position p = new Position(this.filterFen);
            key = p.hash();
            // Needs filterFen and boardColor, both assigned just above.
            displayBoard(flipped);
        } else {
            resetBoardFilter();
            key = -1;
        }
        return key;
    }

    private void applySlideInTransition() {
        // Runs when the file browser opens: it slides in from the right while this screen fades
        // out.
        overridePendingTransition(AnimResIds.right_slide_in, AnimResIds.fade_out);
    }

    private void displayBoard(boolean flipped) {
        byte[] pieces;
        // A negative colour index is clamped to 0.
        if (this.boardColor < 0) {
            this.boardColor = 0;
        }
        this.boardView.setFlipped(flipped);
        this.boardView.setColor(this.boardColor);
        byte[] filterPieces = PgnGameUtil.fenToPieceBytes(this.filterFen);
        // A flipped board gets the piece array rotated by 180 degrees, so the filter position is
        // drawn from the other side, matching setFlipped.
        if (flipped) {
            pieces = BoardUtils.rotate180(filterPieces);
        } else {
            pieces = filterPieces;
        }
        this.boardView.setBoard(pieces);
        ((FrameLayout) this.boardView.getParent()).setBackgroundColor(Color.BLUE);
    }

    void showSearchKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    }

    void hideSearchKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    // Triggers loading of further games once the list scrolls past the already loaded entries.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Two branches lead to the same reload. After a touch scroll, reaching loadedCount is
        // enough. Otherwise the last visible index must be above 1, a loader must exist and be
        // idle, and the store must not be stopped. For example, with 100 games loaded, index 100
        // qualifies. The scroll listener is then removed, so further scroll events queue no more
        // reloads.
        this.lastVisibleIndex = view.getLastVisiblePosition();
        boolean pastThreshold = isPastThreshold(this.lastVisibleIndex);
        if (!this.scrolling || !pastThreshold) {
            if (this.lastVisibleIndex > 1 && pastThreshold && this.loadTask != null && !this.loadTask.loading && !gameStore.stopped) {
                reloadList(false);
                this.listView.setOnScrollListener(null);
                this.needsRefresh = true;
            }
        } else {
            reloadList(false);
            this.listView.setOnScrollListener(null);
            this.needsRefresh = true;
        }
        // Once a touch scroll has happened, every later scroll callback sets scrolledToEnd.
        if (this.scrolling) {
            this.scrolledToEnd = true;
        }
    }

    public boolean isPastThreshold(int index) {
        // True from the first index not yet loaded: with loadedCount 100, index 99 gives false and
        // index 100 gives true.
        return index >= PgnGameLoader.loadedCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The flag stays set until onActivityResult clears it.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            this.scrolling = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Clears the stop that was set when the file browser opened, whatever the result.
        gameStore.stopped = false;
        // Request code 1 is the file browser started by openFileBrowser. Its answer resets the
        // list state, clears the selection and empties the store before openFile, which loads only
        // on RESULT_OK.
        if (intent != null && requestCode == 1) {
            gameStore.savedState = null;
            this.listView.setAdapter(this.adapter);
            this.needsRefresh = true;
            this.scrolling = false;
            String pgnFilePath = intent.getStringExtra("KEY_FILE_PATH");
            this.adapter.selectedGameNo = -1;
            gameStore.reset();
            openFile(resultCode, pgnFilePath);
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.logToCrashlytics("GBA oBP");
        // From board mode, Back returns a game instead of just closing. An index beyond the count
        // is clamped to the last game; with 50 games, index 60 becomes 49. An index equal to the
        // count is clamped inside returnSelectedGame.
        if (this.fromBoardMode && this.currentGameIndex != -1) {
            if (this.currentGameIndex > gameStore.gameCount && gameStore.gameCount > 0) {
                this.currentGameIndex = gameStore.gameCount - 1;
            }
            returnSelectedGame(this.currentGameIndex);
        } else {
            super.onBackPressed();
        }
        applyFadeTransition();
    }

    public void onBoardClick(View v) {
        AppUtils.logToCrashlytics("GBA oBC, filtered fen " + this.filterFen);
        // Toggles the board filter. An active filter is cleared and the adapter key is set to -1.
        // Otherwise the start FEN from the intent becomes the filter, and its hash key goes to the
        // adapter with the board drawn unflipped. With neither, only a hint toast appears.
        if (!TextUtils.isEmpty(this.filterFen)) {
            this.filterFen = null;
            resetBoardFilter();
            this.adapter.searchKey = -1L;
            this.adapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(this.initialFen)) {
            Toast.makeText(getApplicationContext(), StringRes.search_board_position, Toast.LENGTH_LONG).show();
            this.filterFen = this.initialFen;
            Position p = new Position(this.filterFen);
            long searchKey = p.hash();
            displayBoard(false);
            this.adapter.searchKey = searchKey;
            this.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "Please set up a position on the Main Board screen", Toast.LENGTH_LONG).show();
        }
        // Re-runs the text filter with the current box content, so the list reflects the new board
        // key.
        applyFilter(searchBox.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logToCrashlytics("GBA oD");
        if (this.executor != null) {
            // shutdown accepts no new reloads but lets already submitted ones finish.
            this.executor.shutdown();
        }
    }

    public void resetGameList() {
        // Dropping the saved list state keeps an old scroll state from being restored onto a
        // different list.
        gameStore.savedState = null;
        gameStore.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_games_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.logToCrashlytics("GBA oOIS " + item.getTitle());
        if (item.getItemId() == Id.search_games) {
            // searchVisible flips after the animation starts, so onAnimationEnd sees the new
            // value: after a slide-out it hides the layout, after a slide-in it leaves it shown.
            if (this.searchVisible) {
                this.searchLayout.startAnimation(this.slideOutAnim);
                hideSearchKeyboard();
            } else {
                this.searchLayout.startAnimation(this.slideInAnim);
                this.searchLayout.setVisibility(View.VISIBLE);
                searchBox.requestFocus();
                showSearchKeyboard();
            }
            this.searchVisible = !this.searchVisible;
        } else if (item.getItemId() == Id.open_pgn) {
            // Before the file browser opens, the store is stopped, a pending message 1 is removed
            // so the browser cannot open a second time, and a running loader is interrupted.
            gameStore.stopped = true;
            uiHandler.removeMessages(1);
            if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.loadTask.cancel(true);
            }
            openFileBrowser(false);
        }
        return super.onOptionsItemSelected(item);
    }

    // Hides the first menu item when started from the companion board app.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ComponentName callingActivity = getCallingActivity();
        if (callingActivity != null && callingActivity.getPackageName().startsWith("com.example.booknboard")) {
            menu.getItem(0).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void initSearchBox() {
        searchBox = (EditText) findViewById(Id.searchBox);
        // The activity is its own TextWatcher, so every edit runs applyFilter.
        searchBox.addTextChangedListener(this);
        searchBox.setOnLongClickListener(new SearchClearListener(this));
    }

    public void clearSearch(View v) {
        // Setting empty text fires onTextChanged, which filters with an empty string.
        searchBox.setText("");
    }

    public void applyFilter(CharSequence arg0) {
        // Filtering runs asynchronously; the progress bar is shown first, and nothing happens
        // without an adapter or a filter.
        if (this.adapter != null && this.adapter.getFilter() != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.adapter.getFilter().filter(arg0);
        }
    }

    public void saveSearchCache(String key) {
        // Writes the cache on a new thread under the key from computeCacheKey.
        new CacheSaveThread(this, key).start();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Each change to the text, down to one character, starts a new filter pass.
        applyFilter(arg0);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // The layout is removed only after the slide-out finishes, so the animation stays visible.
        if (!this.searchVisible) {
            this.searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    public static GamesBrowserActivity getCurrent() {
        // Returns the last instance that ran initViews, or null if none has.
        return current;
    }

    public String getLastPgnPath() {
        // Falls back to the saved preference; empty text when neither is set.
        return TextUtils.isEmpty(this.filePath) ? this.prefs.getString("last_pgn_path", "") : this.filePath;
    }

    public int getLastScrollIndex() {
        // Both values are written by saveScrollPosition during onStop and default to 0.
        return this.prefs.getInt("last_scroll_index", 0);
    }

    public int getLastScrollTop() {
        return this.prefs.getInt("last_scroll_top", 0);
    }

    String getSearchCachePath() {
        // Folder for search results, named "search" inside the external cache directory.
        return getExternalCacheDir() + File.separator + "search";
    }

    void reloadList(boolean force) {
        AppUtils.logToCrashlytics("GBA eLR " + force);
        // Stores force in reloading, then queues reloadRunnable on the single-thread executor;
        // nothing is queued once the activity is finishing.
        this.reloading = force;
        if (!isFinishing()) {
            this.executor.submit(this.reloadRunnable);
        }
    }

    public void openFileBrowser(boolean newFile) {
        int lastSeparator;
        AppUtils.logToCrashlytics("GBA lFBA " + newFile + " " + this.filePath);
        Intent openFileIntent = new Intent(this, FileBrowserActivity.class);
        if (!newFile) {
            // 47 is the character '/': for "/sdcard/pgn/a.pgn" the browser starts in
            // "/sdcard/pgn". The recent files list is passed along as well.
            if (!TextUtils.isEmpty(this.filePath) && (lastSeparator = this.filePath.lastIndexOf(47)) > -1) {
                openFileIntent.putExtra("LAST_FILE_PATH", this.filePath.substring(0, lastSeparator));
            }
            openFileIntent.putExtra("recent_files", this.prefs.getString("recent_files", null));
        }
        openFileIntent.putExtra("dontallownewfile", true);
        openFileIntent.putExtra("file_type", getFileFilterPattern());
        // Request code 1 routes the chosen file to onActivityResult.
        startActivityForResult(openFileIntent, 1);
        applySlideInTransition();
    }

    public static String getFileFilterPattern() {
        // Comma-separated patterns for names that end in .pgn or .epd.
        return ".*\\.pgn,.*\\.epd";
    }

    public void returnSelectedGame(int gameNo) {
        Intent i = new Intent();
        // An index equal to the count becomes the last game.
        if (gameNo == gameStore.gameCount && gameStore.gameCount > 0) {
            gameNo = gameStore.gameCount - 1;
        }
        // gameNo is a position in the adapter's current, possibly filtered, list; the extra
        // carries that entry's own number. With a filtered list [game 5, game 12], position 1
        // returns 12.
        List<GameListObject> idsToShow = this.adapter.currentGames();
        if (gameNo < idsToShow.size()) {
            i.putExtra("game_no", idsToShow.get(gameNo).gameNo);
            i.putExtra("KEY_FILE_PATH", this.filePath);
            setResult(RESULT_OK, i);
            finish();
            return;
        }
        // An out-of-range position shows an error and finishes without setting a result.
        Toast.makeText(this, StringRes.error_reopen_pgn, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onMessage(String filePath) {
        // Dismisses the download dialog if one is shown; a null path counts as a failed download.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (filePath != null) {
            openFile(RESULT_OK, filePath);
        } else {
            Toast.makeText(this, StringRes.error_downloading, Toast.LENGTH_LONG).show();
        }
    }

    private void loadGames(String file, int count) {
        AppUtils.logToCrashlytics("GBA lF " + file + " total from pref " + count);
        // The game count travels as a string because the task takes String parameters; -1 means
        // unknown. An empty path sets a title instead and posts message 1, which opens the file
        // browser after 1.5 seconds.
        if (!TextUtils.isEmpty(file)) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.filePath = file;
            this.loadTask = new GameListLoader(this);
            this.loadTask.execute(file, String.valueOf(count));
            return;
        }
        setTitle(StringRes.no_game_file_loaded);
        uiHandler.sendEmptyMessageDelayed(1, 1500L);
    }

    private void saveLastPath(String file) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("last_pgn_path", file);
        SharedPrefsCompat.applyPreferences(editor);
        // Also adds the path to the recent files list that openFileBrowser passes to the browser.
        FileFilters.addRecentFile(file, this.prefs);
    }

    /**
     * Only RESULT_OK loads the games; other codes just remember the path.
     */
    private void openFile(int resultCode, String pgnFilePath) {
        this.scrolledToEnd = true;
        if (resultCode == RESULT_OK) {
            loadGames(pgnFilePath, -1);
        }
        // The path is stored and saved even when the result code does not load it.
        this.filePath = pgnFilePath;
        saveLastPath(pgnFilePath);
    }

    private void saveScrollPosition(int index, int top) {
        // The file's modification time and the game count are saved alongside, so restoreLastFile
        // can tell whether the file changed.
        if (this.filePath != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("last_scroll_index", index);
            editor.putInt("last_scroll_top", top);
            editor.putLong("last_mod_time", new File(this.filePath).lastModified());
            editor.putInt("total_games", gameStore.gameCount);
            SharedPrefsCompat.applyPreferences(editor);
        }
    }

    // Reuses the stored game count only if the file is unchanged since it was last read.
    private void restoreLastFile(String lastPath) {
        AppUtils.logToCrashlytics("GBA roLF " + lastPath);
        long lastModTime = this.prefs.getLong("last_mod_time", 0L);
        long currModTime = new File(lastPath).lastModified();
        int total = -1;
        // A saved time of 0 means nothing was saved, and File.lastModified gives 0 for a missing
        // file, so the count is reused only for an unchanged, existing file. Otherwise the list is
        // reset and -1 is passed on.
        if (lastModTime != 0 && lastModTime == currModTime) {
            total = this.prefs.getInt("total_games", -1);
        } else {
            resetGameList();
        }
        loadGames(lastPath, total);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted. A denial closes the screen.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, StringRes.permission_err_read_write_storage, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // hasPermission also lets onStop save state.
        this.hasPermission = true;
        if (requestCode == 2) {
            initViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logToCrashlytics("GBA oP");
        if (this.loadTask != null) {
            // cancel(true) interrupts the loader, and AsyncTask then skips its onPostExecute.
            this.loadTask.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.logToCrashlytics("GBA oSp");
        // All saving needs permission, because the views exist only after initViews has run.
        if (this.hasPermission) {
            if (tracker != null) {
                // Analytics receive the count as a range label and the search text as typed.
                if (gameStore != null && gameStore.gameCount != 0) {
                    AppUtils.trackEvent(TAG, "GamesList", "count", countRangeLabel(gameStore.gameCount), tracker, this);
                }
                if (searchBox != null && !TextUtils.isEmpty(searchBox.getText())) {
                    AppUtils.trackEvent(TAG, "GamesList", "search", searchBox.getText().toString(), tracker, this);
                }
            }
            // The first child's top is its offset within the list, negative when it is partly
            // scrolled off; it is saved with the first visible position.
            int topPadding = 0;
            View v = this.listView.getChildAt(0);
            if (v != null) {
                topPadding = v.getTop();
            }
            int position = this.listView.getFirstVisiblePosition();
            saveScrollPosition(position, topPadding);
            if (gameStore != null) {
                gameStore.savedState = this.listView.onSaveInstanceState();
            }
            this.scrolledToEnd = false;
            saveSearchState();
            // A cache is written only for an active board key when no filtering is running and the
            // text box is empty, so the cached result depends on the board filter alone.
            if (this.filePath != null && this.adapter != null && this.adapter.searchKey != -1 && !this.adapter.filtering && TextUtils.isEmpty(searchBox.getText())) {
                long key = computeCacheKey();
                if (key != -1) {
                    saveSearchCache(String.valueOf(key));
                }
            }
        }
    }

    private String countRangeLabel(int count) {
        // Buckets the count; for example, 150 gives "101-200", and counts above 50000 give null.
        if (count <= 10) {
            return "0-10";
        }
        if (count <= 50) {
            return "11-50";
        }
        if (count <= 100) {
            return "51-100";
        }
        if (count <= 200) {
            return "101-200";
        }
        if (count <= 400) {
            return "201-400";
        }
        if (count <= 800) {
            return "401-800";
        }
        if (count <= 1600) {
            return "801-1600";
        }
        if (count <= 5000) {
            return "1601-5000";
        }
        if (count <= 10000) {
            return "5001-10000";
        }
        if (count <= 50000) {
            return "10001-50000";
        }
        return null;
    }

    public void setTitleForFile(String fileName, int filteredCount) {
        // Takes the name after the last separator and passes it to stripExtension:
        // "/sdcard/pgn/club.pgn" gives "club.pgn" before stripping.
        int lastSeparator = fileName.lastIndexOf(File.separator);
        String baseName = fileName.substring(lastSeparator + 1);
        String titleName = FileNameUtil.stripExtension(baseName);
        // A count of -1 or less shows only the total; otherwise the title shows filtered games out
        // of the total.
        if (filteredCount <= -1) {
            setTitle(getString(StringRes.title_games, new Object[]{titleName, Integer.valueOf(gameStore.gameCount)}));
        } else {
            setTitle(getString(StringRes.title_games_filtered, new Object[]{titleName, Integer.valueOf(filteredCount), Integer.valueOf(gameStore.gameCount)}));
        }
    }

    // 1: no file, open the file browser; 2: refresh list; 3: insert a parsed game; 4: notify adapter.
    public static class UiHandler extends Handler {
        /**
         * The weak reference keeps pending messages from holding a destroyed activity; once it is
         * collected, messages are dropped.
         */
        private final WeakReference<GamesBrowserActivity> activityRef;

        public UiHandler(GamesBrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GamesBrowserActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.openFileBrowser(true);
                        activity.progressBar.setVisibility(View.GONE);
                        return;
                    case 2:
                        AppUtils.logToCrashlytics("GBA hm needsrefresh " + activity.needsRefresh);
                        if (activity.adapter != null) {
                            activity.adapter.notifyDataSetChanged();
                            // Only message 2 clears needsRefresh; message 4 just notifies the
                            // adapter.
                            activity.needsRefresh = false;
                            return;
                        }
                        return;
                    case 3:
                        int ctr = msg.arg1;
                        AppUtils.logToCrashlytics("GBA hm " + PgnGameLoader.games.size() + " ctr " + ctr);
                        // Inserts on the main thread at index arg1, which must lie within 0 to
                        // size, or add throws.
                        PgnGameLoader.games.add(ctr, (GameListObject) msg.obj);
                        return;
                    case 4:
                        if (activity.adapter != null) {
                            activity.adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * loading is true from the start of the background work until onPostExecute.
     */
    private static class GameListLoader extends AsyncTask<String, String, String> {
        public boolean loading = false;
        private final GamesBrowserActivity owner;

        public GameListLoader(GamesBrowserActivity owner) {
            this.owner = owner;
        }

        @Override
        protected String doInBackground(String... params) {
            this.loading = true;
            String pgnFilePath = params[0];
            int totalGames = Integer.parseInt(params[1]);
            AppUtils.logToCrashlytics("GBA GLT totalgames " + totalGames);
            try {
                // When PgnGameLoader.pgnReader is already set, the load is skipped and the path is
                // still returned as a success.
                if (PgnGameLoader.pgnReader == null) {
                    GamesBrowserActivity.gameStore.load(pgnFilePath, totalGames, this.owner);
                }
                return pgnFilePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(s)) {
                // On success, a forced reload runs and the title shows the total count.
                this.owner.reloadList(true);
                this.owner.setTitleForFile(s, -1);
            } else {
                // The task returns null here, so the message names the path that loadGames set.
                Toast.makeText(this.owner, this.owner.getString(StringRes.file_not_found, new Object[]{this.owner.filePath}), Toast.LENGTH_LONG).show();
            }
            this.loading = false;
        }
    }

    public void saveSearchState() {
        if (this.adapter != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            // A null filter text writes null, which removes the key, so restoreSearchTerm reads
            // "".
            editor.putString("searchterm", this.adapter.filterText == null ? null : this.adapter.filterText.toString());
            editor.putString("searchfen", this.filterFen);
            SharedPrefsCompat.applyPreferences(editor);
        }
    }

    public long computeCacheKey() {
        if (!TextUtils.isEmpty(this.filePath)) {
            File f = new File(this.filePath);
            // Adds the path's hash, the modification time and the board key: hash 1000, time 5000
            // and key 7 give 6007. Without a path the result is -1, which onStop skips.
            return f.getAbsolutePath().hashCode() + f.lastModified() + this.adapter.searchKey;
        }
        return -1L;
    }
}
