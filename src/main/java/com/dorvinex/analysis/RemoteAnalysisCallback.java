/*
 * Serves remote analysis requests by driving the first engine in BoardController.engines.
 * setEngineOption waits for the service connection, loads the FEN, configures the engine and
 * starts analysis; getOutputLines hands back that engine's pvMoves list; pause and stop halt the
 * search or the engines. Failures in setEngineOption, pause and stop are logged, not thrown.
 */
package com.dorvinex.analysis;

import android.text.TextUtils;
import android.util.Log;

import com.dorvinex.analysis.engine.UciAnalysis;

import java.util.ArrayList;
import java.util.List;

class RemoteAnalysisCallback extends RemoteAnalysis.RemoteAnalysisStub {

    final RemoteAnalysisService service;

    RemoteAnalysisCallback(RemoteAnalysisService service) {
        this.service = service;
    }

    /**
     * Waits for the connection to count down bindLatch, so that service.boardController and analysisService
     * are set first. An interrupt is ignored and the call goes on. The call does nothing while
     * auto analysis runs, or when this fen is already loaded on a searching engine.
     */
    @Override
    public void setEngineOption(String fen, int multiPv, String searchMode) {
        try {
            service.bindLatch.await();
        } catch (InterruptedException ix) {
        }
        if (service.isAutoAnalysisEnabled()) {
            return;
        }
        // Read before loadPgn, so the check below compares against the position loaded before this
        // call.
        String currentFen = BoardController.fen;
        try {
            if (TextUtils.isEmpty(fen) || BoardController.engines[0] == null) {
                Log.e(RemoteAnalysisService.TAG, "Fen or engine is empty, cannot start engine");
                return;
            }
            boolean searching = BoardController.engines[0].isSearching();
            if (fen.equals(currentFen) && searching) {
                return;
            }
            service.boardController.loadPgn(fen);
            UciAnalysis uciAnalysis = BoardController.engines[0];
            uciAnalysis.setMultiPv(multiPv);
            uciAnalysis.setThreadsAndHash(1, -1);
            uciAnalysis.sendCommand("setoption name Contempt value 0");
            // One empty string per line: multiPv 3 gives ["", "", ""]; a negative multiPv makes
            // the ArrayList constructor throw, which the outer catch logs.
            uciAnalysis.pvMoves = new ArrayList<String>(multiPv);
            for (int i = 0; i < multiPv; i++) {
                uciAnalysis.pvMoves.add("");
            }
            BoardController.searchMode = searchMode;
            try {
                service.boardController.analyzePosition("", 2, 0, null, service.analysisService);
            } catch (IllegalArgumentException iax) {
                iax.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(RemoteAnalysisService.TAG, "Some exception occurred while Analyzing in background with Analyze This");
        }
    }

    @Override
    public List<String> getOutputLines() {
        // Returns null when the engines array or its first slot is unset; otherwise the live list,
        // not a copy.
        if (BoardController.engines != null && BoardController.engines[0] != null) {
            return BoardController.engines[0].pvMoves;
        } else {
            return null;
        }
    }

    @Override
    public void pause() {
        try {
            // Only stops when BoardController.engineReady is false; an unset engines array throws
            // and is logged below.
            if (BoardController.engines[0] != null && !BoardController.engineReady) {
                BoardController.engines[0].stopSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(RemoteAnalysisService.TAG, "Some error occurred while stopping Analyze This engines");
        }
    }

    @Override
    public void stop() {
        try {
            service.stopEngines();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(RemoteAnalysisService.TAG, "Some error occurred while cleaning Analyze This engines");
        }
    }
}
