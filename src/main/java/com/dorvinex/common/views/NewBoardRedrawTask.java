/*
 * Runnable that only invalidates the board view held by the given animation state, forcing a
 * redraw.
 */
package com.dorvinex.common.views;

class NewBoardRedrawTask implements Runnable {
    final NewBaseBoardView.AnimationState state;

    NewBoardRedrawTask(NewBaseBoardView.AnimationState state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.boardView.invalidate();
    }
}
