package com.dorvinex.analysis.ui;

import android.content.Intent;

import app.resources.StringResources;
import chess.game.Engine;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.AnnotationEditorActivity;
import com.dorvinex.common.ui.notation.NotationActionDispatcher;

/**
 * Carries out quick actions from the notation menu. game is the one that NotationMenuListener
 * passes in.
 */
class QuickActionListener implements NotationActionDispatcher.NotationActionListener {
    final NotationMenuListener outer;
    final Engine game;

    QuickActionListener(NotationMenuListener notationMenuListener, Engine game) {
        this.outer = notationMenuListener;
        this.game = game;
    }

    @Override
    public void onAddComment() {
        // pendingOverwrite is set before dialog 5 opens.
        outer.activity.pendingOverwrite = true;
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "add_comm", outer.activity.app, "");
        outer.activity.showDialog(5);
    }

    @Override
    public void onDeleteMove() {
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "delete_move", outer.activity.app, "");
        // In onDeleteMove and onDeleteNextMove, keepGameForUndo runs before the deletion.
        // onVariationDeleted follows it.
        outer.activity.keepGameForUndo(game);
        outer.activity.shareLinkHelper.stopGame(game);
        outer.activity.onVariationDeleted();
    }

    @Override
    public void onDeleteNextMove() {
        outer.activity.keepGameForUndo(game);
        outer.activity.engineSession.haltGame();
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "delete_nextmove", outer.activity.app, "");
        outer.activity.onVariationDeleted();
    }

    @Override
    public void onDeleteVariation() {
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "delete_var", outer.activity.app, "");
        // The event is tracked first, so a press at the variation root is counted even though
        // nothing is deleted.
        if (PgnGameUtil.isAtVariationRoot(PgnGameUtil.currentGame)) {
            return;
        }
        outer.activity.keepGameForUndo(game);
        // This works on PgnGameUtil.currentGame, not on the stored game.
        outer.activity.shareLinkHelper.deleteVariation(PgnGameUtil.currentGame);
        outer.activity.loadNotationHtml();
        outer.activity.updateBoardState();
        outer.activity.showUndoSnackbar(StringResources.variation_deleted, StringResources.undo, outer.activity.undoListener);
    }

    @Override
    public void onDeletePreviousMove() {
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "delete_prevmove", outer.activity.app, "");
        // The event is tracked before this check, so it is counted even when there is no last move
        // and nothing changes.
        if (game.getLastMove() == null) {
            return;
        }

        outer.activity.keepGameForUndo(game);
        StoreUtils.logToCrashlytics("delete move " + game.getIndex());
        // The game becomes a copy taken from the cursor's node. currentGame and currentFen are
        // both set from that copy so they stay in step.
        Engine copyInternal = PgnGameUtil.copyGameUpToNode(game,
                game.getIndex());
        copyInternal.goToStart();
        PgnGameUtil.currentGame = copyInternal;
        PgnGameUtil.currentFen = copyInternal.getPosition().toFen();

        // The copy is loaded with -1.
        outer.activity.loadGame(copyInternal, -1);
        outer.activity.showUndoSnackbar(StringResources.variation_deleted, StringResources.undo, outer.activity.undoListener);
    }

    @Override
    public void onSymbols() {
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "symbols", outer.activity.app, "");
        outer.activity.toggleAnnotationView();
    }

    @Override
    public void onAnnotationEditor() {
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "anno_act", outer.activity.app, "");
        Intent annotationIntent = new Intent(outer.activity,
                AnnotationEditorActivity.class);
        annotationIntent.putExtra("last_node", game.getIndex());
        // The result returns with request code 5.
        outer.activity.startActivityForResult(annotationIntent, BoardActivity.REQUEST_ANNOTATION);
    }

    @Override
    public void onPromoteVariation() {
        StoreUtils.trackScreen("BoardActivity", "quick_actions", "promote_var", outer.activity.app, "");
        // Nothing changes unless getVariationIndex() is positive. pendingOverwrite is set before promoteVariation() runs.
        if (game.getVariationIndex() > 0) {
            outer.activity.pendingOverwrite = true;
            game.promoteVariation();
            outer.activity.loadNotationHtml();
            outer.activity.updateBoardState();
        }
    }
}
