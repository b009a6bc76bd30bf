/*
 * A thread that calls drainErrorStream on its owning process while holding that process's
 * errorLock, so other code locked on it waits until the call returns.
 */
package com.dorvinex.analysis;

class ErrorReaderThread extends Thread {
    final EngineProcess owner;

    ErrorReaderThread(EngineProcess process) {
        super();
        owner = process;
    }

    @Override
    public void run() {
        synchronized (owner.errorLock) {
            owner.drainErrorStream();
        }
    }
}
