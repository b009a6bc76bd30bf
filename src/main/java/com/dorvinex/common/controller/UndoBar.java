/*
 * Shows a message bar with an undo button that fades out 5 seconds after show. show stores the
 * message and Parcelable token, restarts the timeout and makes the bar visible; hide cancels the
 * timeout, hides at once or fades out, and calls onDismiss either way. UndoClickListener,
 * UndoDismissTask and UndoHideAdapter call back into this bar, the last clearing the saved fields
 * when a fade ends.
 */
package com.dorvinex.common.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import app.chess.util.Id;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class UndoBar {
    private final TextView messageView;
    private final Handler hideHandler = new Handler();

    private final Runnable hideRunnable = new UndoDismissTask(this);


    final UndoListener listener;

    private final ViewPropertyAnimator animator;
    Parcelable savedState;
    CharSequence savedMessage;

    final View view;

    public UndoBar(View view, UndoListener listener) {
        this.view = view;
        animator = ViewPropertyAnimator.animate(view);
        this.listener = listener;

        messageView = (TextView) view.findViewById(Id.undobar_message);
        View undoButton = view.findViewById(Id.undobar_button);
        undoButton.setOnClickListener(new UndoClickListener(this));

        // Starts hidden, which already calls listener.onDismiss once.
        hide(true);
    }

    @SuppressLint("NewApi")
    public void show(boolean immediate, CharSequence contents, Parcelable parcelable) {
        // record the saved message state
        savedState = parcelable;
        savedMessage = contents;
        messageView.setText(savedMessage);

        // cancel all existing callbacks
        hideHandler.removeCallbacks(hideRunnable);

        // dismiss after timeout
        hideHandler.postDelayed(hideRunnable, 5000);

        // make it visible
        view.setVisibility(View.VISIBLE);

        if (immediate)
            view.setAlpha(1.0f);
        else {
            // animate
            animator.cancel();
            int dur = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The null listener keeps a fade-in from running the hide adapter's end handler.
            animator.alpha(1.0f).setDuration(dur).setListener((Animator.AnimatorListener) null);
        }
    }

    /**
     * Hides now or fades out.
     */
    public void hide(boolean immediate) {
        // Cancelling first keeps an earlier timeout from hiding the bar again.
        hideHandler.removeCallbacks(hideRunnable);
        if (immediate) {
            view.setVisibility(View.GONE);
            ViewHelper.setAlpha(view, 0.0f);
            savedMessage = null;
            savedState = null;
        } else {
            animator.cancel();
            int dur = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
            animator.alpha(0.0f).setDuration(dur).setListener(new UndoHideAdapter(this));
        }
        // Runs on every hide, before any fade has finished.
        listener.onDismiss();
    }

    public interface UndoListener {
        /**
         * Called when the bar is hidden.
         */
        void onDismiss();

        /**
         * Called when the undo button on the UndoBar is pressed, with the saved state.
         */
        void onUndo(Parcelable token);
    }
}
