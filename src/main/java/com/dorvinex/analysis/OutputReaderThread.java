/*
 * A thread that calls readOutput on its owning process while holding that process's inputLock, so
 * other code locked on it waits until the call returns.
 */
package com.dorvinex.analysis;

class OutputReaderThread extends Thread {
    final EngineProcess owner;

    OutputReaderThread(EngineProcess process) {
        super();
        owner = process;
    }

    @Override
    public void run() {
        synchronized (owner.inputLock) {
            owner.readOutput();
        }
    }
}
