package com.dorvinex.common.ui.notation;

import app.chess.util.AppUtils;

public class NotationActionDispatcher {
    /**
     * Indexes map to listener methods out of order: 0 calls onAction4, 4 calls onAction7, 5 calls
     * onAction0, 7 calls onAction5. Values outside 0 to 7 are only logged.
     */
    public void performAction(NotationActionListener listener, int action) {
        AppUtils.logToCrashlytics("Notation action click: " + action);

        if (action == 0) {
            listener.onAction4();
        } else if (action == 1) {
            listener.onAction1();
        } else if (action == 2) {
            listener.onAction2();
        } else if (action == 3) {
            listener.onAction3();
        } else if (action == 4) {
            listener.onAction7();
        } else if (action == 5) {
            listener.onAction0();
        } else if (action == 6) {
            listener.onAction6();
        } else if (action == 7) {
            listener.onAction5();
        }

    }

    public interface NotationActionListener {
        void onAction0();
        void onAction1();
        void onAction2();
        void onAction3();
        void onAction4();
        void onAction5();
        void onAction6();
        void onAction7();

    }
}
