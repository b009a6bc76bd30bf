/*
 * Keeps a process-wide singleton that links the current PgnGameUtil game to an array of
 * UciAnalysis engines and to the board screen. Much of the state is static (engines, engineInfos,
 * activeEngineIndices, engineCount, fen, sideToMove, notationSymbols), so it is shared with other
 * classes and outlives any one instance. Engines are built by initFromDatabase or initEngine, and
 * both first call setActiveEngines, which derives engineCount from the isActive flags and clears
 * engines. Every engine loop runs from 0 to engineCount - 1, so the array and the count must
 * agree. Move input, undo, null moves and annotations change the game, and restartAnalysis then
 * sends the new position to the engines that are searching.
 */
package com.dorvinex.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import app.chess.resources.ArrayResources;
import app.chess.resources.ColorResources;
import app.resources.StringResources;

import chess.game.Engine;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.pgn.PGNSyntaxError;
import galtetix.position.IllegalPositionException;
import galtetix.position.Position;

import com.dorvinex.analysis.database.EngineDatabaseHelper;
import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.engine.UciAnalysis;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.AnnotationEditorActivity;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.EcoClassifier;
import com.dorvinex.common.util.PGNUtil;
import com.dorvinex.common.util.SharedPrefsCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BoardController {
    /**
     * Holds "White" or "Black". It is set by loadFromController and loadPgn, and copied into
     * sideToMove.
     */
    public String turn = "White";
    /**
     * Slot i runs the engine at engineInfos index activeEngineIndices.get(i). setActiveEngines
     * sets this to null, so it must be rebuilt after each such call.
     */
    public static UciAnalysis[] engines;
    /**
     * The board's FEN. It starts as the standard opening position, and reset() sets it to "".
     */
    public static String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * showEngineLine reads this to pick the evaluation perspective: 0 for "White" and 1 for
     * anything else.
     */
    public static String sideToMove;
    /**
     * Every known engine, active or not. initFromDatabase reads it from the database only while it
     * is null, and later calls reuse this in-memory list.
     */
    public static List<EngineInfo> engineInfos;
    /**
     * True when the board is flipped. handleMoveInput passes it when converting screen coordinates
     * and when testing for promotion.
     */
    public static boolean reversed;
    // Settings
    public static String searchMode = "infinite";
    public static boolean opponentMode = false;
    public static int engineCount = 1;
    public static String[] notationSymbols;
    /**
     * Indexes into engineInfos whose isActive is 1, in list order. Its size is engineCount.
     */
    public static List<Integer> activeEngineIndices;
    public static boolean messagesEnabled = true;
    /** True while the board screen owns the engines (from its service connection until they are shut down). */
    public static boolean engineReady;
    private static String logTag = BoardController.class.getSimpleName();
    private static BoardController instance;
    Executor executor = Executors.newSingleThreadExecutor();
    public EcoClassifier ecoClassifier;
    public String selectedMove;
    /**
     * resetSearchState puts these three values back to -1.
     */
    public int bestScore = -1;
    public int bestDepth;
    public long bestTime;
    public int multiPvCount = 1;
    public byte lastKey;
    public int selectedIndex = -1;
    public static String depthLabel;
    public static String knpsLabel;
    public static boolean analysisActive;
    private final Context appContext;
    protected int commentHighlightColor;
    protected int moveHighlightColor;
    /**
     * The from and to squares and the saved allowReorder value of the move that handleMoveInput
     * left pending when it returned 3. applyPromotion completes that move with them.
     */
    private int pendingFrom;
    private int pendingTo;
    private boolean savedAllowReorder;

    /**
     * Private, so getInstance is the only way to create one. The labels and highlight colours are
     * read once from resources, and the EcoLoader thread starts right away.
     */
    private BoardController(Context context) {
        appContext = context;
        depthLabel = appContext.getString(StringResources.depth);
        knpsLabel = appContext.getString(StringResources.knps);
        commentHighlightColor = appContext.getResources().getColor(ColorResources.comment_highlight);
        moveHighlightColor = appContext.getResources().getColor(ColorResources.move_notation_highlight);
        startBackgroundInit(appContext);
    }

    /**
     * Creates the instance lazily. The context given on the first call is kept until
     * clearInstance, and contexts passed on later calls are ignored.
     */
    public static BoardController getInstance(Context context) {
        if (instance == null) {
            instance = new BoardController(context);
        }
        return instance;
    }

    /**
     * Returns "" when there is no current game, so callers always get a string.
     */
    public static String getMoveListText() {
        if (PgnGameUtil.currentGame != null) {
            return PgnGameUtil.getMoveListText();
        }
        return "";
    }

    /**
     * Checks whether the engine file is present.
     *
     * @param context context used to reach the preferences and the files directory
     * @return true if the engine file exists or an engine name is stored
     */
    private boolean hasEngineFiles(final Context context) {
        boolean match = true;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String[] names;
        // When the "i_e_cf" preference exists, the file names come from the stored list; otherwise
        // the default list is used.
        String cfEngines = prefs.getString("i_e_cf", null);
        if (cfEngines != null) {
            names = StoreUtils.loadEngineFileNames(prefs);
        } else {
            names = StoreUtils.getEngineFileNames();
        }
        // Only index 0 is checked. The result becomes false only when that file is missing and no
        // "e0nm" name is stored.
        for (int i = 0; i < 1; i++) {
            String fileName = names[i];
            File file = new File(context.getFilesDir(), fileName);

            if (!file.exists() && prefs.getString("e0nm", null) == null) {
                match = false;
            }
        }
        return match;

    }

    /**
     * fen is always overwritten with PgnGameUtil.currentFen. turn and sideToMove are updated only
     * when that FEN is non-empty; otherwise they keep their old values and a warning is logged.
     */
    private void loadFromController() {
        fen = PgnGameUtil.currentFen;
        if (!TextUtils.isEmpty(fen)) {
            if (PgnGameUtil.isWhiteToMove()) {
                turn = "White";
            } else {
                turn = "Black";
            }
            sideToMove = turn;
        } else {
            Log.w(logTag, "fenString is empty " + fen);
        }
    }

    /**
     * Sets up exactly one engine. The local list, not the static engineInfos, goes to
     * setActiveEngines, so engineCount becomes 1. The static list is filled only if it is still
     * null. The array is created after setActiveEngines because that call sets engines to null.
     */
    public void initEngine(Context context, String engineDisplayName, String engineFileName) {
        List<EngineInfo> engineInfos = new ArrayList<>();
        EngineInfo engineInfo = new EngineInfo(engineDisplayName, engineFileName, 1, 0, 1);
        engineInfos.add(engineInfo);
        if (BoardController.engineInfos == null) {
            BoardController.engineInfos = new ArrayList<>(1);
            BoardController.engineInfos.add(engineInfo);
        }
        setActiveEngines(engineInfos);
        engines = new UciAnalysis[1];
        engines[0] = new UciAnalysis(context, engineInfos.get(0).engineFileName, 0, BoardActivity.uiHandler);
    }

    /**
     * Stores each engine's multiPv under a key made of its slot and "mpv", such as "0mpv" for slot
     * 0. getSavedMultiPv reads these back.
     */
    public void saveMultiPv(Context context) {
        if (engines != null) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < engineCount; i++) {
                int multiPv = engines[i].multiPv;
                editor.putInt(Integer.toString(i) + "mpv", multiPv);
            }
            SharedPrefsCompat.applyPreferences(editor);
        }

    }

    /**
     * Returns false when there is no current game.
     */
    public boolean canMoveBackward() {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            return game.canGoBack();
        } else return false;
    }

    public boolean canMoveForward() {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            return game.canGoForward();
        } else return false;
    }

    /**
     * Clears the FEN to "" and puts the best score, depth and time back to -1.
     */
    public void reset() {
        turn = "White";
        sideToMove = turn;
        fen = "";
        resetSearchState();
    }


    public void resetSearchState() {
        bestScore = -1;
        bestDepth = -1;
        bestTime = -1;
    }

    /**
     * A getToPlay value of 0 means White; any other value is taken as Black.
     */
    public void updateSideToMove() {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            Position position = game.getPosition();
            sideToMove = position.getToPlay() == 0 ? "White" : "Black";
        } else {
            Log.w(logTag, "Game is null");
        }
    }

    /**
     * Starts an EcoLoader thread that is given this controller and the context.
     */
    private void startBackgroundInit(Context context) {
        new EcoLoader(this, context).start();
    }

    /**
     * IllegalMoveException from PgnGameUtil passes straight to the caller.
     */
    public void makeMove(String move) throws IllegalMoveException {
        PgnGameUtil.playMove(move);
    }

    /**
     * Does nothing without a current game. The FEN sent is the game's first position, from which
     * movesText runs (the board keeps the current position in the static fen).
     */
    public void analyzePosition(String movesText, int engineMode, int engineIndex, BoardActivity theController, AnalysisService service) {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {

            // The current position goes to the service, while the starting FEN built below is what
            // the move text is played from.
            Position position = game.getPosition();
            String startFen = new Engine(game.getTree()).getPosition().toFen();
            showEngineLine(movesText, engineMode, engineIndex, theController, service, startFen, position);
        }
    }

    public void killOtherProcesses(Context context) {
        new ProcessKiller(this, context).start();
    }

    /**
     * The start icon is reset for every slot, even an empty one. Only engines that exist are told
     * to stop.
     */
    public void stopEngines(BoardActivity controller) {
        if (engines != null) {
            for (int i = 0; i < engineCount; i++) {
                if (controller != null) {
                    controller.setStartIcon(i);
                }
                if (engines[i] != null) {
                    engines[i].stopSearch();
                }
            }

        }
    }

    public boolean haltGame() {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            game.halt();
            return true;
        } else return false;
    }

    /**
     * Builds a PGN with only a FEN header and loads it. A syntax error is just printed, so turn
     * and sideToMove are still set from the given FEN even when the load fails. A non-White side
     * to move selects the alternative notation symbols.
     */
    public void loadPgn(String fen) {
        BoardController.fen = fen;
        turn = BoardUtils.sideToMoveFromFen(fen);
        String pgn = PGNUtil.buildFenHeader(fen);

        try {
            PgnGameUtil.loadPgn(pgn);
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        }
        sideToMove = turn;
        setNotationSymbols(!"White".equals(sideToMove));
    }

    /**
     * Exceptions pass to the caller, and in that case loadFromController is skipped. The boolean
     * from PgnGameUtil.loadPgn is returned unchanged.
     */
    public boolean loadGame(String pgn)
            throws PGNSyntaxError, IOException {
        boolean result = PgnGameUtil.loadPgn(pgn);
        loadFromController();
        return result;
    }

    /**
     * Because engineInfos is read only while null, flag changes made in memory, as in
     * removeEngine, are what decide the active set here. For example, isActive flags [1,0,1] give
     * activeEngineIndices [0,2] and engineCount 2, and engines[1] runs engineInfos[2].
     */
    public void initFromDatabase(Context context) {
        SQLiteDatabase db = null;
        if (engineInfos == null) {
            EngineDatabaseHelper helper = new EngineDatabaseHelper(context);
            db = helper.getReadableDatabase();
            engineInfos = EngineDatabaseHelper.readEngines(db);
            helper.close();
            if (db != null) {
                db.close();
            }
        }
        setActiveEngines(engineInfos);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The perspective preference is stored as a string and defaults to "0". Integer.parseInt
        // throws NumberFormatException for a non-numeric value.
        int perspectivePref = Integer.parseInt(prefs.getString("key_notation_language",
                String.valueOf(0)));
        engines = new UciAnalysis[engineCount];
        for (int i = 0; i < engineCount; i++) {
            engines[i] = new UciAnalysis(context, engineInfos
                    .get(activeEngineIndices.get(i)).engineFileName, i, BoardActivity.uiHandler);
            engines[i].setPerspective(perspectivePref);
        }
    }

    public static synchronized void clearInstance() {
        instance = null;
    }


    /**
     * After the undo, analysis restarts in mode 2 with the full move list. An illegal undo is only
     * printed.
     */
    public void undoAndAnalyze(BoardActivity theController, AnalysisService service) {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            try {
                game.undoMove();
                restartAnalysis(false, 2, theController, service);
            } catch (IllegalMoveException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds a null move after the cursor, the cursor staying where it is, and restarts the analysis.
     * Nothing is added while the side to move is in check.
     */
    public void addNullMove(BoardActivity theController, AnalysisService service) {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            try {
                game.getPosition().playMove(Move.NULL_MOVE);
                game.moveBack();
                // Mode 2 and forwardMoves false re-send the full move list to each engine that is
                // already searching.
                restartAnalysis(false, 2, theController, service);
            } catch (IllegalMoveException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses half the cores, rounded up and capped at 2. With 8 cores, ceil(4.0) = 4, capped to 2.
     * With 2 cores, ceil(1.0) = 1. A single core also gives 1.
     */
    public static int getThreadCount() {

        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > 1) {
            return Math.min(2, (int) Math.ceil(cores / 2.0));
        } else {
            return 1;
        }
    }


    /** The engine hash of the settings in MB; -1 (the engine's own) when unset or emptied. */
    public static int getEngineHash(SharedPreferences prefs) {
        String hash = prefs.getString("key_engine_hash", "");
        // A non-empty, non-numeric value makes Integer.parseInt throw NumberFormatException.
        return TextUtils.isEmpty(hash) ? -1 : Integer.parseInt(hash);
    }

    /**
     * Replaces the shared current game and refreshes fen, turn and sideToMove from it.
     */
    public void setGame(Engine game) {
        PgnGameUtil.currentGame = game;
        loadFromController();
    }


    /**
     * The entry is read before its index is removed, since removal shifts later slots. remove(int)
     * drops by position, not by value, and engineCount is decremented to stay equal to the list
     * size. The running engines are shut down and the remaining ones built again, so slots and
     * rows stay aligned.
     */
    public void removeEngine(int engineIndex, Context context) {
        EngineInfo engineInfo = engineInfos.get(activeEngineIndices.get(engineIndex));
        engineInfo.isActive = 0;
        // All running engines are shut down before engineCount is decremented, so the loop in
        // resetEngines also reaches the engine being removed.
        resetEngines();
        activeEngineIndices.remove(engineIndex);

        engineCount--;
        EngineDatabaseHelper helper = new EngineDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The save runs asynchronously. initFromDatabase does not wait for it, because engineInfos
        // is not null and the in-memory flags are used. That call also recomputes
        // activeEngineIndices and engineCount from those flags.
        EngineDatabaseHelper.saveEnginesAsync(engineInfos, context, db);
        initFromDatabase(context);
    }

    /**
     * Clears the engines array as well as the index list, so callers must build new engines
     * afterwards. For example, flags [0,1,1] give indices [1,2] and engineCount 2.
     */
    public void setActiveEngines(List<EngineInfo> infos) {
        engines = null;
        activeEngineIndices = null;

        List<Integer> activeEnginesTemp = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            int activePref = infos.get(i).isActive;
            if (activePref == 1) activeEnginesTemp.add(i);
        }
        activeEngineIndices = activeEnginesTemp;
        engineCount = activeEngineIndices.size();

    }

    /**
     * Status codes: 0 means the game is valid, 1 a PGN syntax error, an error in the game or an
     * illegal position, 2 an I/O error, and 4 empty text (no game). Status 3 stays when the load
     * returns false or the FEN is illegal, in which case the message holds the exception text.
     * When validate throws, the game has already been taken, so the result carries it with status
     * 1.
     */
    public GameStatus checkPgn(String pgnText) {
        String messageText = null;
        Engine game = null;
        int status = 3;
        try {
            if (!TextUtils.isEmpty(pgnText)) {
                pgnText = PGNUtil.toPgn(pgnText);
                boolean result = loadGame(pgnText);
                if (PgnGameUtil.currentGame != null && result) {
                    game = PgnGameUtil.currentGame;
                    if (game.hasError()) {
                        messageText = "Error";
                        status = 1;
                    } else {
                        Position position = game.getPosition();
                        position.validate();
                        status = 0;
                    }
                }
            } else {
                return new GameStatus(null, 4);
            }
        } catch (PGNSyntaxError ex) {
            status = 1;
            messageText = ex.getMessage();
        } catch (IOException ex) {
            status = 2;
            messageText = ex.getMessage();
        } catch (PGNUtil.IllegalFENException ex) {
            messageText = ex.getMessage();
        } catch (IllegalPositionException ex) {
            status = 1;
            messageText = "Illegal position";
        }
        GameStatus gameStatus = new GameStatus(game, status);
        gameStatus.message = messageText;
        return gameStatus;
    }

    /**
     * When forwardMoves is true, an empty movesText is sent. Engines that are missing or not
     * searching are skipped.
     */
    public void restartAnalysis(boolean forwardMoves, int engineMode, BoardActivity theController, AnalysisService service) {
        if (engines != null) {
            for (int i = 0; i < engineCount; i++) {
                // Empty slots and engines that are not searching are skipped, so an idle engine
                // does not start here.
                if (engines[i] != null && engines[i].isSearching()) {
                    String movesText = !forwardMoves ? getMoveListText() : "";
                    analyzePosition(movesText, engineMode, i, theController, service);
                }
            }
        }
    }

    /**
     * The command always goes to the service first. The summary lines are posted only when both
     * the board screen and the engine exist. Modes 0 and 2 switch that engine's button to the stop
     * icon.
     */
    public void showEngineLine(String movesText, int engineMode, int engineIndex, BoardActivity theController, AnalysisService service, String fenString, Position position) {
        UciAnalysis engine = engines[engineIndex];
        if (service != null) {
            service.dispatchCommand(engineIndex, engineMode, movesText, fenString, position);
        }
        if (theController != null && engine != null) {
            String lineText = null;
            String pvScoreText = engine.cpScore;
            if (engineMode == 0 || engineMode == 2) {

                theController.setStopIcon(engineIndex);
            }

            // The number passed to postLine picks the slot: 0 for the name, 1 for mate or score, 2
            // for depth. The score line is posted after the mate text and also uses slot 1.
            engine.postLine(engine.engineName, 0);
            if (!TextUtils.isEmpty(engine.mateText)) {
                engine.postLine(appContext.getString(StringResources.mate_in, engine.mateText), 1);
            }
            engine.postLine(engine.depthText, 2);
            StringBuilder sb = new StringBuilder();
            // A blank or whitespace-only score is skipped. Otherwise the centipawns are divided by
            // 100, so "35" becomes 0.35. Float.parseFloat throws NumberFormatException for
            // non-numeric text.
            if (!TextUtils.isEmpty(pvScoreText) && pvScoreText.trim().length() > 0) {
                sb.append(BoardUtils.evaluationSymbol(Float.parseFloat(pvScoreText) / 100, "White".equals(sideToMove) ? 0 : 1));
                sb.append(" ").append('(').append(engine.evalText).append(')');
                lineText = sb.toString();
                engine.postLine(lineText, 1);
            }
        }
    }

    /**
     * Searches are stopped, then the engines quit, and only then is engineReady cleared.
     */
    public void stopAndRefresh(BoardActivity theController) {
        stopEngines(theController);
        resetEngines();
        engineReady = false;
    }

    /**
     * Searches in mode 0 when startAnalysis is true and mode 3 otherwise. Nothing is sent when
     * hasEngineFiles reports missing files, and that result is returned.
     */
    private boolean startEngineSearch(Context context, boolean startAnalysis, int engineIndex, BoardActivity theController, AnalysisService service) {
        boolean result = hasEngineFiles(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (result) {
            int engineMode = startAnalysis ? 0 : 3;
            String movesText = getMoveListText();
            analyzeEngine(movesText, engineMode, engineIndex, theController, service);
        }
        return result;
    }

    /**
     * An engineIndex of 2 means every slot from 0 to engineCount - 1 is analyzed. Any other value
     * targets that single slot.
     */
    public void analyzeEngine(String movesText, int engineMode, int engineIndex, BoardActivity theController, AnalysisService service) {
        if (engineIndex == 2) {
            for (int i = 0; i < engineCount; i++) {
                analyzePosition(movesText, engineMode, i, theController, service);
            }
        } else {
            analyzePosition(movesText, engineMode, engineIndex, theController, service);
        }
        // Only on that one API level, and only when the handler exists and messagesEnabled is
        // true, message 16 is sent after 500 ms.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Handler uiHandler = BoardActivity.uiHandler;
            if (uiHandler != null && messagesEnabled) {
                // Ask the board screen to redraw after a short delay
                uiHandler.sendEmptyMessageDelayed(16, 500);
            }
        }
    }

    public void setNotationSymbols(boolean invertColor) {
        if (invertColor) {
            notationSymbols = BoardDefaults.NOTATION_SYMBOLS_ALT;
        } else {
            notationSymbols = BoardDefaults.NOTATION_SYMBOLS;
        }
    }

    /**
     * Expects at least four characters. For example, "e2e4" is split into "e2" and "e4", and each
     * is mapped with the current notationSymbols. Non-empty text shorter than four characters
     * makes substring throw StringIndexOutOfBoundsException.
     */
    public static String convertCoordinates(String squareCoordinates) {
        if (!TextUtils.isEmpty(squareCoordinates)) {
            String firstSquare = squareCoordinates.substring(0, 2);
            String secondSquare = squareCoordinates.substring(2, 4);
            return AppUtils.squareCode(firstSquare, notationSymbols) + AppUtils.squareCode(secondSquare, notationSymbols);
        } else {
            return "";
        }
    }

    /**
     * Returns null without a current game. The Source tag is set before export, and the third
     * argument is the negation of moveAnnotations.
     */
    public String getMoveText(Context context, int style, boolean moveAnnotations) {

        String pgn = null;
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            setSourceTag(game);
            pgn = PgnGameUtil.toPgnString(PgnGameUtil.currentGame, style, !moveAnnotations);
        }
        return pgn;
    }

    /**
     * Overwrites any existing Source tag on the game.
     */
    public static void setSourceTag(Engine game) {
        game.setTag("Source", "Analyze This App");
    }

    /**
     * Each existing engine gets quit and then stop. The array itself stays, so engines are not
     * null afterwards.
     */
    public void resetEngines() {
        if (engines != null) {
            for (int i = 0; i < engineCount; i++) {
                UciAnalysis engine = engines[i];
                if (engine != null) {
                    engine.quit();
                    engine.stop();
                }
            }
        }
    }


    /**
     * Whether each engine searches is captured before any starts. The move text is read once, so
     * every searching engine gets the same text.
     */
    public void analyzeEnginesInPlay(BoardActivity theController, AnalysisService service) {
        if (engines != null) {
            boolean[] enginesSearching = new boolean[engineCount];
            for (int i = 0; i < enginesSearching.length; i++) {
                enginesSearching[i] = engines[i].isSearching();
            }
            String movesText = null;
            for (int i = 0; i < enginesSearching.length; i++) {
                if (enginesSearching[i]) {
                    if (movesText == null) {
                        movesText = getMoveListText();
                    }
                    analyzePosition(movesText, 2, i, theController, service);
                }
            }
        }
    }

    /**
     * Reads the key written by saveMultiPv, and returns 1 for a slot that was never saved.
     */
    public int getSavedMultiPv(int i, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mpv = prefs.getInt(String.valueOf(i) + "mpv", 1);
        return mpv;
    }


    /**
     * Passes the stored config under "ecf", its time under "ecft" and the file check result under
     * "eef".
     */
    private void startInstallService(Context context, long engineConfigTime, String cf, boolean result) {
        Intent intent = new Intent(context, EngineInstallService.class);
        intent.setAction(new String(EngineInstallService.checkAction));
        intent.putExtra("ecf", cf);
        intent.putExtra("ecft", engineConfigTime);
        intent.putExtra("eef", result);
        context.startService(intent);
    }

    /**
     * The install service starts when no config time is stored, when the stored time is over two
     * days old, or when engine files are missing. Without a board screen (theController null) the
     * caller listens for the install itself.
     */
    public boolean ensureEngineInstalled(Context context, boolean startAnalysis, int engineIndex, BoardActivity theController, boolean engineConfigurationChange, AnalysisService service) {
        // The search is attempted before the install check. With missing files nothing is
        // analyzed, and the install service starts below.
        boolean result = startEngineSearch(context, startAnalysis, engineIndex, theController, service);

        StoreUtils.logToCrashlytics("BC iE "+result);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cf = prefs.getString("i_e_cf", null);
        long engineConfigTime = prefs.getLong("i_e_cf_t", -1);

        // A stored time of -1 means no config time was ever saved.
        boolean installEngine = (engineConfigTime == -1);

        if (!installEngine && result) {
            long currentTime = System.currentTimeMillis();

            // older than two days
            installEngine = (currentTime - engineConfigTime) > 172800000L;
        }
        if (installEngine || !result) {
            if (theController != null) {
                theController.registerEngineInstall();
            }
            startInstallService(context, engineConfigTime, cf, result);
        }
        return result;
    }

    /**
     * Takes the first space-separated move of the chosen principal-variation line. For example,
     * "e2e4 e7e5 g1f3" gives "e2e4", and a line with no space is returned whole. An empty line
     * gives null.
     */
    public String getBestMove(int lineIndex, int engineIndex) {
        String movesLine = engines[engineIndex].pvMoveLists.get(lineIndex);
        String bestMove = null;
        if (!TextUtils.isEmpty(movesLine)) {

            int firstSpace = movesLine.indexOf(' ');
            if (firstSpace != -1) {
                bestMove = movesLine.substring(0, firstSpace);
            } else {
                bestMove = movesLine;
            }
        }
        return bestMove;
    }

    /**
     * Completes the move that handleMoveInput left pending when it returned 3. It returns 1 when
     * the move was played and 2 when it was illegal. allowReorder is restored only on success.
     */
    public int applyPromotion(BoardActivity theController, int whichPiece, AnalysisService service) {
        try {
            PgnGameUtil.applyMove(pendingFrom, pendingTo, whichPiece);
            restartAnalysis(false, 2, theController, service);
            PgnGameUtil.allowReorder = savedAllowReorder;
            return 1;
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Returns 1 when the move is played, 2 when it is illegal, and 3 when a pawn promotes, in
     * which case applyPromotion must complete the move. allowReorder is saved first and restored
     * only after a successful move, so after a 3 it may stay true until applyPromotion.
     */
    public int handleMoveInput(int x1, int y1, byte[] squares, int x, int y, BoardActivity theController, AnalysisService service) {
        savedAllowReorder = PgnGameUtil.allowReorder;
        int[] fromTo = PgnGameUtil.toBoardIndices(reversed, x1, y1, x, y);
        int from = fromTo[0], to = fromTo[1];
        pendingFrom = from;
        pendingTo = to;
        Engine game = PgnGameUtil.currentGame;
        try {
            boolean promotion = BoardUtils.isPromotingPawn(x, y, y1, squares, reversed);
            Move tempMove = game.getLastMove();
            if (tempMove != null) {
                // Reordering is allowed only at a variation root, with exactly one ply after the
                // cursor, and with the same from and to squares as the last move. For example, 10
                // total plies with the cursor at ply 9 gives a difference of 1.
                boolean variationRoot = PgnGameUtil.isAtVariationRoot(game);
                int diff = game.getTotalPlies() - game.getCurrentPly();
                boolean atLast = diff == 1;
                boolean sameMove = (tempMove.getFrom() == from) && (tempMove.getTo() == to);
                boolean reorderMove = variationRoot && atLast && sameMove;
                if (reorderMove) {
                    PgnGameUtil.allowReorder = true;
                }
            }
            if (promotion) {
                return 3;
            }
            // -1 is passed as the piece here, while applyPromotion passes the piece that was
            // chosen.
            PgnGameUtil.applyMove(from, to, -1);
            restartAnalysis(false, 2, theController, service);
            PgnGameUtil.allowReorder = savedAllowReorder;
            return 1;
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            return 2;
        }
    }

    public boolean canPlayMove(int move) {
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            return game.canPlay(move);
        } else return false;
    }

    /**
     * annotationType below 6 selects the move symbols; otherwise the position symbols are used.
     * Existing NAGs whose symbol is found in that array are removed, and an empty symbol removes
     * every NAG. The new symbol is then added, and the game is reloaded on the board screen.
     */
    public void applyAnnotation(String symbol, int annotationType, BoardActivity theController) {
        Engine gamePgn = PgnGameUtil.currentGame;
        char[] res = gamePgn.getNags();
        if (res != null) {
            int annotationArrayId = annotationType < 6 ? ArrayResources.annotation_symbols : ArrayResources.annotation_symbols_position;
            for (int i = 0; i < res.length; i++) {
                int currentAnno = res[i];
                int currentAnnotationValue = AnnotationEditorActivity.findSymbolIndex(
                        galtetix.position.NAG.toSymbol((char) currentAnno), theController, annotationArrayId);
                if (currentAnnotationValue != -1 || TextUtils.isEmpty(symbol)) {
                    char nag = res[i];
                    PgnGameUtil.currentGame.removeNag(nag);
                }
            }
        }
        if (!TextUtils.isEmpty(symbol)) {
            gamePgn.addNag(galtetix.position.NAG.fromSymbol(symbol));
        }
        PgnGameUtil.reloadGame(theController);
    }

    /**
     * Result of checkPgn. status uses its codes from 0 to 4, and message is null unless an error
     * was recorded.
     */
    public static class GameStatus {
        public String message;
        public Engine game;
        public int status;

        public GameStatus(Engine game, int status) {
            this.game = game;
            this.status = status;
        }

        @Override
        public String toString() {
            return "GameStatus{" +
                    "game=" + game +
                    ", status=" + status +
                    ", message='" + message + '\'' +
                    '}';
        }
    }


}
