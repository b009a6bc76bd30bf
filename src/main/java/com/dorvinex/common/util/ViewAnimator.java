package com.dorvinex.common.util;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import app.chess.util.AnimResIds;

import com.dorvinex.common.views.BaseBoardView;

public class ViewAnimator {

    /**
     * Circular reveal from the centre to the corners: a 400 by 300 board gives radius hypot(200,
     * 150) = 250. The API needs Lollipop; the annotation does not check the version.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void revealBoard(BaseBoardView board) {
        // get the center for the clipping circle
        int cx = board.getWidth() / 2;
        int cy = board.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(board, cx, cy, 0, finalRadius);

        // make the view visible and start the animation
        anim.setDuration(450);
        // Made visible before start so the growing circle is what shows.
        board.setVisibility(View.VISIBLE);
        anim.start();
    }

    public static void applySlideTransition(Activity context) {
        context.overridePendingTransition(AnimResIds.right_slide_in, AnimResIds.fade_out);
    }

}
