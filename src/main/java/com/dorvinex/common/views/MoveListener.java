package com.dorvinex.common.views;

/**
 * A listener for a walk through the game, as game.listener.MoveListener.
 */
public interface MoveListener extends game.listener.MoveListener {
}
