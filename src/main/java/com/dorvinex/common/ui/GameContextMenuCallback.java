/*
 * Runs the contextual action mode that a long press on a game row starts. For the delete item, it
 * cuts the selected game's text out of the PGN file and then brings the in-memory count, lists,
 * line offsets and title into line with the file. The selected row is activity.lastSelection, an
 * index into the adapter's current list, filtered or full. When the mode ends, it clears
 * activity.actionMode so that a new long press can start another mode, and it redraws the list.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.util.FileNameUtil;

import app.chess.util.AppUtils;
import app.chess.util.Id;
import app.chess.util.MenuRes;
import app.chess.util.StringRes;

import java.io.IOException;
import java.util.List;

class GameContextMenuCallback implements
        ActionMode.Callback {
    final GamesBrowserActivity activity;

    GameContextMenuCallback(GamesBrowserActivity gbactivity) {
        this.activity = gbactivity;
    }

    // Called when the action mode is created
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(MenuRes.contextual_games_options, menu);
        // Returning true lets the action mode start; returning false would cancel it.
        return true;
    }

    // Called when the user selects a contextual menu item
    @SuppressLint("NewApi")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == Id.menu_context_delete) {
            try {
                // lastSelection indexes the filtered list while a filter is set, whereas gameNo is
                // the game's position in the whole file.
                GameListObject game = activity.adapter.currentGames().get(activity.lastSelection);
                int gameNo = game.gameNo;
                // The start line of the next game bounds the text to delete, and the search for it
                // begins from this game's start line and mark.
                int nextStartLine = GamesBrowserActivity.gameStore.findStartLine
                        (gameNo + 1, activity.filePath, game.startLineNumber, game.mark);
                long dataOfs = FileNameUtil.deleteGameText("", game.startLineNumber,
                        nextStartLine, activity.filePath);
                // A return of Long.MAX_VALUE leaves the in-memory state unchanged, so the lists
                // are only touched after deleteGameText reports an offset.
                if (dataOfs != Long.MAX_VALUE) {
                    removeGame(dataOfs, game.startLineNumber - nextStartLine, gameNo);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Toast err = Toast.makeText(activity,
                        StringRes.error, Toast.LENGTH_SHORT);
                err.show();
            }
        }
        // The mode closes after any item, whether or not the deletion succeeded.
        mode.finish();
        return false;
    }

    /**
     * Applies one deletion to memory: it decrements the total count, removes the entry from the
     * full list by position (so gameNo doubles as an index there), removes the entry from the
     * filtered list, and shifts the stored indexes and offsets of later games.
     */
    private void removeGame(long offset, int lines, int gameNo) {
        AppUtils.logToCrashlytics("GBA oGD lines " + lines);
        GamesBrowserActivity.gameStore.gameCount--;
        PgnGameLoader.games.remove(gameNo);
        if (activity.adapter.hasFilter()) {
            List<GameListObject> games = PgnGameLoader.filteredGames;
            // The size check keeps a stale lastSelection from throwing when the filtered list is
            // shorter.
            if (games != null && activity.lastSelection < games.size()) {
                PgnGameLoader.filteredGames.remove(activity.lastSelection);
            }
        }
        PgnGameLoader.shiftGameIndexes(gameNo, lines, offset, true);
        activity.adapter.notifyDataSetChanged();
        // -1 means no match count, the same value publishResults passes when the list is
        // unfiltered.
        activity.setTitleForFile(activity.filePath, -1);
        activity.fromBoardMode = true;
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        AppUtils.logToCrashlytics("GBA oDAM");
        activity.actionMode = null;
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
