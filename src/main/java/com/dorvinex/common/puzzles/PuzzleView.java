/*
 * Callbacks that PuzzleController and PuzzleMoveTask use to drive the puzzle screen.
 */
package com.dorvinex.common.puzzles;

public interface PuzzleView {
    void setPosition(byte[] bytes);

    void setFlipped(boolean b);

    void onWrongMove();

    void onSolved();

    void setLives(int mistakes);
}
