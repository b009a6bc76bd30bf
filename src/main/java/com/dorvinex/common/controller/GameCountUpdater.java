/*
 * Runnable that PgnGameLoader.load posts to the UI thread; it stores the game count on the loader
 * and then releases the latch that load waits on.
 */
package com.dorvinex.common.controller;

import java.util.concurrent.CountDownLatch;

class GameCountUpdater implements Runnable {
    final PgnGameLoader loader;
    final int gameCount;
    final CountDownLatch latch;

    GameCountUpdater(PgnGameLoader loader, int gameCount, CountDownLatch latch) {
        this.loader = loader;
        this.gameCount = gameCount;
        this.latch = latch;
    }

    public void run() {
        loader.gameCount = gameCount;
        latch.countDown();
    }
}
