/*
 * Timeout task posted by UndoBar.show; fades the bar out.
 */
package com.dorvinex.common.controller;

class UndoDismissTask implements Runnable {

    final UndoBar owner;

    UndoDismissTask(UndoBar controller) {
        owner = controller;
    }

    @Override
    public void run() {
        owner.hide(false);
    }
}
