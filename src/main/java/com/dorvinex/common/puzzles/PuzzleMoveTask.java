/*
 * After the delay, checks the last move. If its code matches the side to move, the scripted reply
 * is played, or the puzzle is solved when none is left. Otherwise the move is undone and a mistake
 * is counted; three mistakes finish the puzzle.
 */
package com.dorvinex.common.puzzles;

class PuzzleMoveTask implements Runnable {
    final PuzzleController controller;

    PuzzleMoveTask(PuzzleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        char ptm = controller.game.getLastMove().getCode();
        if (controller.isUserTurn(ptm)) {
            if (controller.game.goForward()) {
                controller.loadPosition();
            } else {
                controller.view.onSolved();
                controller.finished = true;
            }
        } else {
            controller.game.goBack();
            controller.loadPosition();
            controller.mistakes++;
            controller.view.setLives(controller.mistakes);
            controller.view.onWrongMove();
            if (controller.mistakes == 3) {
                controller.finished = true;
            }
        }
    }
}
