package com.dorvinex.common.controller;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the UI thread: stores the game count on the loader, then releases the thread waiting on
 * the latch.
 */
class GameCountUpdater implements Runnable {
    final PgnGameLoader owner_PgnGameLoader;
    final int gameCount;
    final CountDownLatch latch;

    GameCountUpdater(PgnGameLoader owner_PgnGameLoader, int gameCount, CountDownLatch latch) {
        this.owner_PgnGameLoader = owner_PgnGameLoader;
        this.gameCount = gameCount;
        this.latch = latch;
    }

    public void run() {
        owner_PgnGameLoader.gameCount = gameCount;
        latch.countDown();
    }
}
