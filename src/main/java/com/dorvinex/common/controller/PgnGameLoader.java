/*
 * Indexes the games of a PGN file into the shared static games list and reopens single games from
 * it. load detects the encoding, opens the shared pgnReader and sets gameCount, counting with grep
 * or a fallback when it is given -1. startLoading then runs parseGames, which reads game headers
 * from that reader and adds them in file order, through the UI handler when one exists. loadGame
 * later reopens one game with a fresh reader at its stored mark and start line and steps to the
 * searched position. navigateGame and findAdjacentGameNo move between games, and shiftGameIndexes
 * adds deltas to the stored marks and line numbers.
 */
package com.dorvinex.common.controller;

import android.app.Activity;
import android.os.Message;
import android.os.Parcelable;

import galtetix.pgn.PGNSyntaxError;

import app.chess.util.AppUtils;
import app.chess.util.encoding.detector.EncodingDetector;

import chess.game.Engine;

import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.ui.GamesBrowserActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PgnGameLoader {
    public static final Charset utf8 = Charset.forName("utf-8");
    public static final Charset latin1 = Charset.forName("ISO-8859-1");
    /**
     * Static and shared by every loader. parseGames fills it, reset clears it, and an index into
     * it is what loadGame, getGameMark and findStartLine take.
     */
    public static volatile List<GameListObject> games = new ArrayList<GameListObject>();
    /**
     * Read by findAdjacentGameNo, which searches its entries by gameNo rather than by index.
     */
    public static List<GameListObject> filteredGames = new ArrayList<GameListObject>();
    /**
     * Set by load and used by loadGame to reopen games, so load must run first.
     */
    public String pgnPath;
    /**
     * Written by GameCountUpdater on the UI thread or directly by load; startLoading parses only
     * when it is positive.
     */
    public int gameCount = 0;
    /**
     * Static reader that load opens and parseGames reads one header after another; closeReader
     * closes it and sets it to null.
     */
    public static galtetix.pgn.PgnFileReader pgnReader;
    /**
     * Number of headers read so far, and the insert position for the next one; load and reset set
     * it to zero.
     */
    public static int loadedCount;
    private final PgnReaderHelper helper;
    /**
     * Stays null until initSearchCaches or setSearchCaches sets it.
     */
    private static SearchCache[] searchCaches;
    /**
     * Stays -1 until loadGame runs; navigateGame answers -1 while it is negative.
     */
    private int currentIndex = -1;
    /**
     * Checked before each game in parseGames; reset clears it.
     */
    public boolean stopped;
    private final int bufferSize = 1024 * 1000;
    public Parcelable savedState;


    public PgnGameLoader() {
        this.helper = new PgnReaderHelper();
    }

    /**
     * Posts empty message 4 to GamesBrowserActivity.uiHandler, and does nothing while no handler
     * exists; notifyProgress does the same with message 2.
     */
    private void notifyLoadComplete() {
        if (GamesBrowserActivity.uiHandler != null)
            GamesBrowserActivity.uiHandler.sendEmptyMessage(4);
    }

    private void notifyProgress() {
        if (GamesBrowserActivity.uiHandler != null)
            GamesBrowserActivity.uiHandler.sendEmptyMessage(2);
    }

    /**
     * Blocks until gameCount is stored. With an activity, the value is written on the UI thread
     * and the latch is released there; otherwise both happen here. If load itself runs on the UI
     * thread, runOnUiThread runs the updater at once, so await still returns.
     */
    public void load(String pgnPath, int gameCount, Activity activity) throws FileNotFoundException {

        AppUtils.logToCrashlytics("CPC oUF " + pgnPath + " gamecount " + gameCount);
        this.pgnPath = pgnPath;

        // The detected encoding is kept on helper, so this reader and every later one use it; if
        // detection yields null, UTF-8 is used.
        helper.encoding = EncodingDetector.detectEncoding(this.pgnPath);
        if (helper.encoding == null) {
            helper.encoding = "UTF-8";
        }

        // Throws FileNotFoundException before any count is stored when no reader can be created.
        pgnReader = openReader(pgnPath);

        if (gameCount == -1)
            gameCount = countGames(pgnPath);

        final CountDownLatch latch = new CountDownLatch(1);

        if (activity != null) {
            activity.runOnUiThread(new GameCountUpdater(this, gameCount, latch));
        } else {
            this.gameCount = gameCount;
            latch.countDown();
        }

        try {
            latch.await();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // Set to zero after the count is stored, so parseGames starts inserting at position 0.
        loadedCount = 0;

        notifyLoadComplete();
    }

    /**
     * Counts lines containing [White " with grep -c, which gives one per White tag line. It waits
     * for grep to exit, then keeps the last output line that parses as a long; with no parsable
     * output the result stays 0. Throws when grep can't be started.
     */
    @SuppressWarnings("resource")
    public long countGamesWithGrep(String pgnPath) throws IOException, InterruptedException {

        String[] command = new String[]{"grep", "-c", "\\[White \"", pgnPath};
        Process process = Runtime.getRuntime().exec(command);
        process.waitFor();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        String line = "";
        long result = 0;
        while ((line = reader.readLine()) != null) {
            try {
                result = Long.parseLong(line);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        reader.close();
        process.destroy();
        return result;
    }

    /**
     * Throws FileNotFoundException when the file can't be opened.
     */
    public galtetix.pgn.PgnFileReader openReader(String pgnPath) throws FileNotFoundException {
        galtetix.pgn.PgnFileReader reader = helper.createPgnReader(pgnPath);
        // helper.createPgnReader answers null on any IOException, and that null becomes this
        // exception.
        if (reader == null) {
            throw new FileNotFoundException(pgnPath);
        }
        return reader;
    }

    /**
     * Clears the shared list and loadedCount and notifies the current browser's adapter. Clearing
     * helper.encoding makes the next reader detect the encoding again.
     */
    public void reset() {
        AppUtils.logToCrashlytics("CPC reset");

        loadedCount = 0;
        PgnGameLoader.games.clear();
        GamesBrowserActivity currentInstance = GamesBrowserActivity.getCurrent();
        if (currentInstance != null) {
            if (currentInstance.adapter != null) {
                currentInstance.adapter.notifyDataSetChanged();
            }
        }
        stopped = false;
        helper.encoding = null;
        closeReader();
    }

    /**
     * Loads the game at the given list position and moves to the searched position, if any.
     */
    public Engine loadGame(int pos) throws IOException {
        currentIndex = pos;

        // pos must be a valid index into games, or get throws IndexOutOfBoundsException.
        GameListObject o = games.get(pos);
        // Each call opens and closes its own reader, so the shared pgnReader that parseGames reads
        // from keeps its position.
        Engine g = openGameAt(o.mark, o.startLineNumber, pgnPath);
        g.gotoStart();
        seekToSelectedGame(g);
        // Stores the FEN of the position reached, either the start or the searched one.
        PgnGameUtil.currentFen = g.getPosition().toFen();
        return g;
    }

    public static SearchCache[] getSearchCaches() {
        return searchCaches;
    }

    /**
     * Steps the given game forward from its current node until the position hash equals the
     * adapter's searchKey, and stops at the first match. If the end is reached without a match,
     * the game goes back to its start. A searchKey of -1, or no browser or adapter, leaves the
     * game where it is.
     */
    public void seekToSelectedGame(Engine g) {
        GamesBrowserActivity currentInstance = GamesBrowserActivity.getCurrent();
        if (currentInstance != null) {
            if (currentInstance.adapter != null) {
                if (currentInstance.adapter.searchKey != -1) {
                    do {
                        if (g.getPosition().hash() == currentInstance.adapter.searchKey) {
                            return;
                        }
                    } while (g.goForward());
                    g.gotoStart();
                }
            }
        }
    }

    /**
     * Any exception from the grep count, for example when exec can't start grep, falls back to
     * countLines. The long result is cast to int.
     */
    private int countGames(String pgnPath) {
        int gamesCount = 0;
        try {
            gamesCount = (int) countGamesWithGrep(pgnPath);
        } catch (Exception e) {
            gamesCount = countLines(pgnPath);
        }
        return gamesCount;
    }

    public void parseGames(int max) {
        try {
            Engine g;
            // Reads one game after another from the shared reader until the end of the file or
            // until stopped is set. A game with a bad tag is passed over; the reader has skipped it.
            while (!stopped) {
                try {
                    g = pgnReader.readGameHeader();
                } catch (PGNSyntaxError e) {
                    e.printStackTrace();
                    continue;
                }

                // A null header means the reader reached the end of the file.
                if (g == null) {
                    break;
                }
                // loadedCount is both the insert position and the counter, so games land at 0, 1,
                // 2 and so on in file order. It is also the game's number, which the list's users
                // take for its position, past a game passed over too.
                g.gameNo = loadedCount;
                addGame(loadedCount, toGameListObject(g));
                loadedCount++;

                // Posts message 2 after every 100th game, for example after the 100th and the
                // 200th.
                if (loadedCount % 100 == 0)
                    notifyProgress();
            }

            // One more post after the loop reports the last partial batch, or an empty file.
            notifyProgress();
        } catch (IOException e) {
            // An IOException ends parsing, and the games already added stay in the list.
            e.printStackTrace();
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts through AppUtils.countGamesInPgn and answers 0 when that throws an IOException.
     */
    public int countLines(String pgnPath) {
        int count = 0;
        try {
            count = AppUtils.countGamesInPgn(pgnPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the stored mark of the game at pos, or -1 when pos is past the end of games or the
     * entry is null; pos must not be negative.
     */
    public long getGameMark(int pos) {
        long mark = -1;
        if (games != null) {
            if (pos < games.size()) {
                GameListObject ga = games.get(pos);
                if (ga != null) {
                    return ga.mark;
                }
            }
        }
        return mark;
    }

    /**
     * Parses only when gameCount is positive, so a count of zero adds nothing and posts no
     * progress.
     */
    public void startLoading(int max) {
        if (gameCount > 0) {
            parseGames(max);
        }
    }

    /**
     * With a UI handler the game is not inserted here; it is sent as message 3 with the game in
     * obj and its position in arg1. Without a handler it is inserted into games on the calling
     * thread.
     */
    private void addGame(int position, GameListObject game) {
        if (GamesBrowserActivity.uiHandler != null) {
            Message msg = Message.obtain(GamesBrowserActivity.uiHandler);
            msg.obj = game;
            msg.arg1 = position;
            msg.what = 3;
            GamesBrowserActivity.uiHandler.sendMessage(msg);
        } else {
            games.add(position, game);
        }
    }

    /**
     * Creates the search caches if they do not exist yet.
     */
    public static SearchCache[] initSearchCaches() {
        // The array has three slots that start as null and is created only once; later calls
        // return the same array.
        if (PgnGameLoader.searchCaches == null) {
            searchCaches = new SearchCache[3];
        }
        return searchCaches;
    }

    /**
     * Copies the header tags, gameNo, mark and start line of the game into a list entry; round and
     * ECO are set after construction.
     */
    GameListObject toGameListObject(Engine game) {

        GameListObject g = new GameListObject(game.getWhite(), game.getBlack(),
                game.getEvent(), game.getSite(), game.getDate(), game.getResult(), game.getWhiteElo(), game.getBlackElo(),
                game.getTag("Annotator"), game.gameNo, game.mark, game.startLineNumber);

        g.round = game.getRound();
        g.eco = game.getTag("ECO");
        return g;
    }

    /**
     * Without a filter the index only moves by one and is not bounds-checked, so 5 becomes 6 or 4,
     * and 0 with next false becomes -1. With a filter, the neighbouring gameNo from filteredGames
     * is returned and currentIndex is left unchanged.
     */
    public int navigateGame(boolean next) {
        if (currentIndex < 0)
            return -1;

        GamesBrowserActivity currentInstance = GamesBrowserActivity.getCurrent();
        if (currentInstance != null) {
            if (currentInstance.adapter != null) {
                if (currentInstance.adapter.hasFilter()) {
                    return findAdjacentGameNo(next, currentIndex);
                }
            }
        }

        if (next) {
            this.currentIndex = currentIndex + 1;

        } else {
            this.currentIndex = currentIndex - 1;
        }
        return currentIndex;
    }

    /**
     * Returns -1 when there is no neighbour. If gameNo is not in the filtered list, "next"
     * yields the first filtered game and "previous" yields -1.
     */
    public int findAdjacentGameNo(boolean next, int gameNo) {
        int nextIndex = -1;
        if (gameNo > -1) {
            if (PgnGameLoader.filteredGames.size() > 0) {
                // Example: with gameNos 3, 7 and 12 in filteredGames, gameNo 7 sits at index 1, so
                // next gives 12 and previous gives 3; from 12, next gives -1.
                int currPos = indexOfGame(gameNo, PgnGameLoader.filteredGames);
                if (next) {
                    currPos++;
                } else {
                    currPos--;
                }
                if (currPos > -1 && currPos < PgnGameLoader.filteredGames.size()) {
                    nextIndex = PgnGameLoader.filteredGames.get(currPos).gameNo;
                }
            }
        }
        return nextIndex;
    }

    /**
     * Linear scan that returns the first index whose gameNo matches, or -1 for no match or a null
     * list.
     */
    private int indexOfGame(int gameNo, List<GameListObject> list) {
        int currPos = -1;
        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).gameNo == gameNo) {
                    currPos = j;
                    break;
                }
            }
        }
        return currPos;
    }

    /**
     * Uses the start line stored in games when the index is inside the list, and -1 for a null
     * entry. Only for an index past the end of the list does it scan the file through
     * helper.findGameStartLine.
     */
    public int findStartLine(int game, String pgnPath, int startLine, long mark) {
        int lineStart = -1;
        if (PgnGameLoader.games != null && game < PgnGameLoader.games.size()) {
            GameListObject gameObject = PgnGameLoader.games.get(game);
            if (gameObject != null) {
                lineStart = gameObject.startLineNumber;
            }
        } else {
            lineStart = helper.findGameStartLine(game, pgnPath, startLine, mark);
        }
        return lineStart;
    }

    public static void setSearchCaches(SearchCache[] newCaches) {
        searchCaches = newCaches;
    }

    /**
     * Setting the static reader to null makes a second call do nothing.
     */
    public void closeReader() {
        if (pgnReader != null) {
            pgnReader.close();
            pgnReader = null;
        }
    }

    public static void shiftGameIndexes(int startIndex, int lineCounterDelta, long markDelta, boolean gamesAdjusted) {
        if (games != null) {
            if (games.size() > 0) {
                if (games.size() == 1) {
                    GameListObject game = PgnGameLoader.games.get(0);
                    if (game != null) {
                        if (gamesAdjusted) {
                            game.gameNo = 0;
                        }
                        game.mark = 0;
                        game.startLineNumber = 1;
                        return;
                    }
                }

                for (int i = 0; i < PgnGameLoader.games.size(); i++) {
                    if (!(i < startIndex)) {
                        if (i >= startIndex) {
                            GameListObject game = PgnGameLoader.games.get(i);
                            if (game != null) {
                                if (gamesAdjusted) {
                                    game.gameNo = game.gameNo - 1;
                                }
                                game.mark = game.mark + markDelta;
                                game.startLineNumber = game.startLineNumber + lineCounterDelta;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a reader only for this game and closes it in finally, even when seeking or reading
     * throws.
     */
    public Engine openGameAt(long mark, int startLine, String pgnPath) throws IOException {
        galtetix.pgn.PgnFileReader reader = openReader(pgnPath);
        try {
            return openGameWithReader(mark, startLine, pgnPath, reader);
        } finally {
            reader.close();
        }
    }

    public Engine openGameWithReader(long mark, int startLine, String pgnPath, galtetix.pgn.PgnFileReader pgnReader) throws IOException {
        // The reader must be positioned at the game's first line before readGame() reads it.
        PgnReaderHelper.seekToGameStart(mark, startLine, pgnReader);
        // Reads from wherever seekToGameStart left the reader; this method does not close it.
        return pgnReader.readGame();
    }
}
