/*
 * Routes a notation popup choice to NotationActionDispatcher, which calls the matching
 * QuickActionListener method for the selected menu position.
 */
package com.dorvinex.analysis.ui;

import chess.game.Engine;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.ActionPopup;
import com.dorvinex.common.ui.notation.NotationActionDispatcher;

class NotationMenuListener implements ActionPopup.ActionSelectListener {
    final BoardActivity activity;

    NotationMenuListener(BoardActivity a) {
        activity = a;
    }


    @Override
    public void onItemSelected(ActionPopup menu, int position, int menuPosition) {
        // A new dispatcher and listener are built for each selection, around whatever game is
        // current at that moment.
        Engine game = PgnGameUtil.currentGame;
        NotationActionDispatcher actionDispatcher = new NotationActionDispatcher();
        QuickActionListener actionListener = new QuickActionListener(this, game);
        actionDispatcher.performAction(actionListener, menuPosition);
    }
}
