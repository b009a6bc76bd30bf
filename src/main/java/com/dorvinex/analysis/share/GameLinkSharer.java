package com.dorvinex.analysis.share;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.resources.StringResources;

import chess.game.Engine;

import galtetix.position.Position;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.analysis.gameid.GameIdFetcher;
import com.dorvinex.common.controller.PgnGameUtil;

/**
 * Handles the creation of sharable gamelinks
 */
public class GameLinkSharer implements ShareTarget, GameIdFetcher.GameIdCallback {

    private final ShareView view;

    public GameLinkSharer(ShareView view) {
        this.view = view;
    }

    /**
     * Shows the checkmate or stalemate message, depending on which position check holds. Shows
     * nothing when neither holds.
     */
    public void checkGameEnd() {
        final Position position = PgnGameUtil.currentGame.getPosition();
        if (position.isMate()) {
            view.showError(StringResources.result_checkmate);
        } else if (position.isStalemate()) {
            view.showError(StringResources.result_stalemate);
        }
    }

    /**
     * A null or empty PGN is ignored and the loading state is left as it is. The user id is null
     * when nobody is signed in. SERIAL_EXECUTOR runs the fetches one at a time, in the order they
     * were submitted.
     */
    public void createLink(String gameInPgn) {
        if (TextUtils.isEmpty(gameInPgn)) {
            return;
        }
        view.setLoading(true);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String userId = firebaseUser != null ? firebaseUser.getUid() : null;
        new GameIdFetcher(this)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, gameInPgn, userId);
    }

    /**
     * A received id is stored as the game's "ATGameId" tag before it is shown. A null id clears
     * the loading state and shows the error.
     */
    @Override
    public void onGameIdReceived(String gameId) {
        if (view != null) {
            view.setLoading(false);
            if (gameId != null) {
                PgnGameUtil.currentGame.setTag("ATGameId", gameId);
                view.showLink(gameId);
            } else {
                view.showError(StringResources.game_link_creation_error);
            }
        }
    }

    public void stopGame(Engine game) {
        game.stop();
    }

    public void trimVariations(Engine game) {
        PgnGameUtil.trimVariations(game);
    }

    /** Deletes the variation that holds the cursor; the cursor goes back to where it branches. */
    public void deleteVariation(Engine game) {
        game.deleteVariation();
    }

    public void finalizeGame(Engine game) {
        PgnGameUtil.finalizeGame(game);
    }
}
