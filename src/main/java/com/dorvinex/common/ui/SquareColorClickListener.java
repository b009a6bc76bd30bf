/*
 * Handles a tap on a colour in ThemeAdapter's list. It finds the tapped position, and when the
 * colour is allowed it stores and broadcasts it as the chosen colour. It then redraws the
 * fragment's preview, scrolls the list and, from Lollipop on, runs the board reveal animation.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.chess.util.StringRes;

import com.dorvinex.common.util.SharedPrefsCompat;
import com.dorvinex.common.util.ViewAnimator;

class SquareColorClickListener implements View.OnClickListener {
    final BoardThemeFragment.ThemeAdapter adapter;

    SquareColorClickListener(BoardThemeFragment.ThemeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final int pos = adapter.fragment.recyclerView.getChildAdapterPosition(v);
        // For users without pro, positions above 7 only show a centred toast; preferences are not
        // written and nothing is broadcast.
        if (pos > 7 && !adapter.fragment.isPro) {
            final Context context = adapter.fragment.getContext();
            Toast toast = Toast.makeText(context, StringRes.sry_pro_only, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(adapter.fragment.getContext());
            final SharedPreferences.Editor editor = prefs.edit();
            // Stored as a string, so position 3 becomes "3", and the same string goes out in the
            // broadcast extra.
            final String color = String.valueOf(pos);
            editor.putString("key_color", color);
            SharedPrefsCompat.applyPreferences(editor);
            Intent intent = new Intent("intent_color_changed");
            intent.putExtra("key_color", color);
            LocalBroadcastManager.getInstance(adapter.fragment.getContext()).sendBroadcast(intent);
        }
        // The preview updates even for locked colours, so those users can look at them without the
        // choice being saved.
        adapter.fragment.colorIndex = pos;
        BoardThemeFragment.applyColorTheme(adapter.fragment, adapter.fragment.fen, pos);

        // Scrolls to the first visible item position.
        final int firstVisibleItemPos = adapter.fragment.layoutManager.findFirstVisibleItemPosition();
        adapter.fragment.layoutManager.smoothScrollToPosition(adapter.fragment.recyclerView,
                null, firstVisibleItemPos);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimator.revealBoard(adapter.fragment.boardView);
        }
    }
}
