/*
 * Runs UCI chess engines held in the shared BoardController.engines array on behalf of bound
 * clients. A client gets the instance through LocalBinder and calls dispatchCommand with an engine
 * index and a numeric command. That command starts the engine process, sends it a position to
 * search, or both. startEngine sends "uci" and then the options taken from preferences and the
 * current game. sendPosition builds the "position fen … moves …" line and hands it to the engine's
 * startSearch. When a client unbinds, the shared controller is told to stop and refresh.
 */
package com.dorvinex.analysis;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvinex.analysis.engine.SyzygyPreferences;
import com.dorvinex.analysis.engine.UciAnalysis;
import com.dorvinex.common.controller.PgnGameUtil;

import java.io.IOException;

import galtetix.position.Position;

public class AnalysisService extends Service implements AnalysisListenerHolder.Listener
{
    private BoardController boardController;

    private final IBinder binder = new LocalBinder();

    private static final String LOG_TAG = "AnalysisService";
    /**
     * Command codes map as follows: 0 starts the engine and then sends the position, 2 only sends
     * the position, 3 only starts the engine, and 4 resets the engine. Any other value, such as 1,
     * does nothing. The index must be valid for BoardController.engines, because the array is read
     * before the switch.
     */
    public void dispatchCommand(int index, int command, String moves,String fen, Position position)
    {
        UciAnalysis uciAnalysis = BoardController.engines[index];
        switch (command)
        {
            case 0:
                startEngine(index);
                sendPosition(moves, fen, index, position);
                break;
            case 2:
                sendPosition(moves, fen, index, position);
                break;
            case 3:
                startEngine(index);
                break;
            case 4:
                // "ucinewgame" and then "isready", in that order, so the reset comes before the
                // readiness check.
                uciAnalysis.sendCommand("ucinewgame");
                uciAnalysis.sendCommand("isready");
                break;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY stops the system from recreating the service after it is killed, so the
        // service lives only through its bindings.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        // The controller is fetched once per service instance, and onUnbind uses that same
        // reference.
        boardController = BoardController.getInstance(AnalysisService.this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        boardController.stopAndRefresh(null);
        return super.onUnbind(intent);
    }

    /**
     * The engine process is started first and "uci" is sent before any option. The threads
     * preference is stored as a string and parsed here, and only IOException is caught. A failed
     * start is therefore just logged, and in case 0 dispatchCommand still goes on to sendPosition.
     */
    private void startEngine(int index)
    {
        UciAnalysis uciAnalysis = BoardController.engines[index];
        try
        {
            uciAnalysis.startEngine();
            uciAnalysis.sendCommand("uci");
            uciAnalysis.setMultiPv(boardController.getSavedMultiPv(index, getApplicationContext()));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // This reads the same "key_engine_threads_2" key that MyApplication seeds. If the key
            // is absent, BoardController.getThreadCount() is the fallback.
            uciAnalysis.setThreadsAndHash(Integer.parseInt(prefs.getString("key_engine_threads_2",
                    String.valueOf(BoardController.getThreadCount()))), BoardController.getEngineHash(prefs));
            uciAnalysis.sendCommand("setoption name Contempt value 0");
            String syzygyPath = SyzygyPreferences
                    .getSyzygyPath(getApplicationContext());
            // A SyzygyPath option is sent only when a non-empty path is configured.
            if (!TextUtils.isEmpty(syzygyPath))
            {
                uciAnalysis
                        .sendCommand("setoption name SyzygyPath value " + syzygyPath);
            }
            // Chess960 mode is only ever switched on here and is not turned off for standard
            // games.
            if (isChess960Game())
            {
                uciAnalysis.setChess960(true);
            }
        } catch (IOException e)
        {
            Log.e(LOG_TAG, uciAnalysis.enginePath.getName()
                    + " Some error occurred while starting engine process");
        }
    }
    private boolean isChess960Game()
    {
        // When no current game is loaded, the position is treated as standard chess.
        return PgnGameUtil.currentGame != null && PgnGameUtil.currentGame.isChess960();
    }

    /**
     * && binds tighter than ||, so the test reads (moves contains "0000") OR Chess960. In that
     * case the board position is sent as a bare FEN with no move list. Otherwise, fen "" and moves
     * "e2e4 e7e5" give "position fen <start FEN> moves e2e4 e7e5".
     */
    private void sendPosition(String moves,String fen, int index, Position position)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("position fen ");
        if (moves != null && moves.contains("0000") || isChess960Game())
        {
            fen = position.toFen();
            moves = "";
        }
        // A null or empty FEN falls back to the standard chess starting position.
        builder.append(TextUtils.isEmpty(fen)?
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1":fen);
        if (!TextUtils.isEmpty(moves))
        {
            builder.append(" moves ");
            builder.append(moves);
        }
        UciAnalysis uciAnalysis = BoardController.engines[index];
        uciAnalysis.startSearch(builder.toString(), position);
    }

    /**
     * This binder is for in-process clients, which receive the service object itself from
     * getService.
     */
    public class LocalBinder extends Binder
    {
        public AnalysisService getService()
        {
            return AnalysisService.this;
        }
    }
}
