/*
 * Click handler that opens BoardThemeActivity.launch with the captured board style, pro flag and
 * piece style, then records a settings event through AppUtils.trackEvent using the captured fen,
 * tracker and activity.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import app.chess.util.AppUtils;

final class BoardThemeClickListener implements View.OnClickListener {
    final Activity activity;
    final int boardStyle;
    final boolean isPro;
    final int pieceStyle;
    final String fen;
    final Tracker tracker;

    /**
     * colorIndex is stored as boardStyle and passed to launch as the board style.
     */
    BoardThemeClickListener(Activity activity, int colorIndex, boolean isPro, int pieceStyle, String fen, Tracker tracker) {
        this.activity = activity;
        this.boardStyle = colorIndex;
        this.isPro = isPro;
        this.pieceStyle = pieceStyle;
        this.fen = fen;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        BoardThemeActivity.launch(activity, boardStyle, isPro, pieceStyle);
        AppUtils.trackEvent(fen, "huawei", "settings", null, tracker, activity);
    }
}
