/*
 * Clears a moving piece's source square when a board animation starts, then reports completion and
 * resets the shared animation state when it ends. The board array is indexed as row times 8 plus
 * column, so fromX 3 and fromY 6 clear cell 51.
 */
package com.dorvinex.common.views;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class BoardEventAdapter extends AnimatorListenerAdapter {
    final BaseBoardView.AnimInfo state;

    BoardEventAdapter(BaseBoardView.AnimInfo state) {
        this.state = state;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        int pos = state.boardView.animInfo.fromY * 8 + state.boardView.animInfo.fromX;
        state.boardView.board[pos] = 0;

        // A second piece is cleared only when piece2 is positive, and the index check skips a
        // negative position.
        if (state.boardView.animInfo.piece2 > 0) {
            pos = state.boardView.animInfo.fromY2 * 8 + state.boardView.animInfo.fromX2;
            if (pos > -1)
                state.boardView.board[pos] = 0;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (state.boardView.moveListener != null) {
            state.boardView.moveListener.onMoveDone(state.boardView.animationRequested);
        }

        state.reset();
    }
}
