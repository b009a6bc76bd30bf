/*
 * Reads a process's error stream one byte at a time until end of stream, a read error, or
 * interruption of this thread. It runs alongside ProcessKiller so that the stream keeps being
 * consumed.
 */
package com.dorvinex.analysis;

import java.io.IOException;

class ProcessStreamDrainer implements Runnable {
    final ProcessKiller owner;
    final Process process;

    ProcessStreamDrainer(ProcessKiller owner, Process process) {
        this.owner = owner;
        this.process = process;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[128];
        while (process != null && !Thread.currentThread().isInterrupted()) {
            try {
                if (process.getErrorStream().read(buffer, 0, 1) < 0)
                    break;
            } catch (IOException e) {
                break;
            }
        }
    }
}
