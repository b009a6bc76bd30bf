package com.dorvinex.common.ui;

/**
 * Callbacks for a game index being selected or removed.
 */
public interface IndexActionListener {
    void onIndexSelected(int gameIndex);
    void onIndexRemoved(int gameIndex);
}
