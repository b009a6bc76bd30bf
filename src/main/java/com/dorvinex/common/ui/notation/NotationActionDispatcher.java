/*
 * Maps a notation menu index to one callback on a NotationActionListener, after logging the index
 * to Crashlytics.
 */
package com.dorvinex.common.ui.notation;

import app.chess.util.AppUtils;

public class NotationActionDispatcher {
    /**
     * Indexes follow the menu's items (array_notation_action_items_values). Values outside 0 to 7
     * are only logged.
     */
    public void performAction(NotationActionListener listener, int action) {
        // Logging happens before dispatch, so out-of-range indexes also leave a record; listener
        // must be non-null for indexes 0 to 7.
        AppUtils.logToCrashlytics("Notation action click: " + action);

        if (action == 0) {
            listener.onAddComment();
        } else if (action == 1) {
            listener.onDeleteMove();
        } else if (action == 2) {
            listener.onDeleteNextMove();
        } else if (action == 3) {
            listener.onDeletePreviousMove();
        } else if (action == 4) {
            listener.onDeleteVariation();
        } else if (action == 5) {
            listener.onSymbols();
        } else if (action == 6) {
            listener.onAnnotationEditor();
        } else if (action == 7) {
            listener.onPromoteVariation();
        }

    }

    /**
     * One method per notation menu action. performAction calls at most one of them per click, on
     * the caller's thread.
     */
    public interface NotationActionListener {
        void onSymbols();
        void onDeleteMove();
        void onDeleteNextMove();
        void onDeletePreviousMove();
        void onAddComment();
        void onPromoteVariation();
        void onAnnotationEditor();
        void onDeleteVariation();

    }
}
