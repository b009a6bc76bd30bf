/*
 * Shows a BoardThemeFragment full screen and offers static helpers for starting it and for the
 * transitions around it. launch passes the colour, square-highlight and "isp" values as extras.
 * onCreate prefers the colour and highlight values stored as string preferences and falls back to
 * those extras. It then shows the fragment on the standard starting position. A static snackbar
 * helper lets another screen offer a change of piece style, gated by a separate preference and
 * device test.
 */
package com.dorvinex.common.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import app.chess.util.AnimResIds;
import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import app.chess.util.StringRes;

import com.dorvinex.common.controller.MessageListener;
import com.dorvinex.common.util.ViewAnimator;

public class BoardThemeActivity extends CommonActivity
        implements BoardThemeFragment.BoardThemeListener, MessageListener {

    private ProgressDialog progressDialog;

    public static final char[] boardsArchiveUrl = {'h', 't', 't', 'p', 's', ':', '/', '/', 's', 't', 'o', 'r', 'a', 'g', 'e', '.', 'g',
            'o', 'o', 'g', 'l', 'e',
            'a', 'p', 'i', 's', '.', 'c', 'o', 'm', '/', 's', 'a', 'm', 'p', 'l', 'e', '-', 'b', 'u', 'c', 'k', 'e',
            't', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'b', 'o', 'a', 'r', 'd', 's', '.', 'z', 'i', 'p'};

    public static void applyFadeTransition(Activity activity) {
        activity.overridePendingTransition(AnimResIds.fade_in, AnimResIds.right_slide_out);
    }

    @Override
    public void onMessage(String message) {
        // Dismisses the progress dialog on any incoming message, when one exists.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition plays only when the running package equals
        // BoardDefaults.APP_PACKAGE, built into a String from its char array.
        if (getPackageName().equals(new String(BoardDefaults.APP_PACKAGE))) {
            applyFadeTransition(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isp = intent.getBooleanExtra("isp", false);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Standard FEN of the initial chess position: all pieces home, White to move, all
            // castling rights, no en passant square, halfmove clock 0, move 1.
            String fen = "rnbqkbnr" + "/" + "pppppppp" + "/" + "8" + "/" + "8" + "/" + "8" + "/" + "8" + "/" + "PPPPPPPP" + "/"
                    + "RNBQKBNR" + " " + "w" + " " + "KQkq" + " " + "-" + " " + "0" + " " + "1";
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Preferences store these numbers as strings. The intent value (default 0) is only the
            // fallback, turned into a string so one parseInt handles both cases; a stored "3" wins
            // over an extra of 5.
            int color = Integer.parseInt(sp.getString("key_color", String.valueOf(intent.getIntExtra("key_color", 0))));
            int hsq = Integer.parseInt(sp.getString("key_sq_highlight", String.valueOf(intent.getIntExtra("key_sq_highlight", 0))));
            BoardThemeFragment bf = BoardThemeFragment.newInstance(fen, color, isp, hsq);
            ft.add(android.R.id.content, bf);
            ft.commit();
        }

    }

    /**
     * onCreate reads these extras back under the same keys; the slide transition is applied to the
     * calling activity after the start.
     */
    public static void launch(Activity activity, int x, boolean onlineDownloadOff, int hsq) {
        Intent i = new Intent(activity, BoardThemeActivity.class);
        i.putExtra("key_color", x);
        i.putExtra("isp", onlineDownloadOff);
        i.putExtra("key_sq_highlight", hsq);
        activity.startActivity(i);
        ViewAnimator.applySlideTransition(activity);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void showHuaweiSnackbar(View view, Activity activity, String fen, Tracker tracker, int x, boolean onlineDownloadOff, int hsq) {
        Snackbar snackbar = Snackbar
                .make(view, StringRes.msg_pieces_not_displayed, Snackbar.LENGTH_INDEFINITE);

        // Specify a listener for the action press
        snackbar.setAction(StringRes.change_piece_style,
                new BoardThemeClickListener(activity, x, onlineDownloadOff, hsq, fen, tracker));

        // Change the action text color
        snackbar.setActionTextColor(ColorStateList.valueOf(Color.GREEN));
        snackbar.addCallback(new SnackbarDismissCallback(activity));
        // Display the snackbar
        snackbar.show();

        // track the message
        AppUtils.trackEvent(fen, "huawei", "shown", null, tracker, activity);
    }

    public static boolean isHuaweiPromptNeeded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // True only from API level N on, when the AppUtils device check passes, and while the
        // "pkhs" preference is false or unset.
        return       android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && AppUtils.isHuawei() && !sp.getBoolean("pkhs", false);
    }
}
