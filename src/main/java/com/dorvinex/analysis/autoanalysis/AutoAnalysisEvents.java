/*
 * Callbacks through which an automatic analysis run reports progress, its result code, board
 * changes, start and finish.
 */
package com.dorvinex.analysis.autoanalysis;

import chess.game.Engine;

public interface AutoAnalysisEvents {

    interface Listener {
        void onProgress(int total, int current);

        void onComplete(int mode);

        void onBoardUpdate(Engine game);

        void onStart();

        void onFinish();
    }

}
