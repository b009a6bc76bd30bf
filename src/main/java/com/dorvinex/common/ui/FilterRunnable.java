/*
 * Runnable that converts the captured items through the owning GameFilter's toFilterResults and
 * publishes them with the captured constraint through publishResults.
 */
package com.dorvinex.common.ui;

import java.util.List;

class FilterRunnable implements Runnable {
    final GamesBrowserAdapter.GameFilter owner;
    final List items;
    final String constraint;

    FilterRunnable(GamesBrowserAdapter.GameFilter owner, List items, String constraint) {
        this.owner = owner;
        this.items = items;
        this.constraint = constraint;
    }

    @Override
    public void run() {
        owner.publishResults(constraint, owner.toFilterResults(items));
    }
}
