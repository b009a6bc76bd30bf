package com.dorvinex.analysis;

/**
 * Declares the listener through which engine output lines and progress are delivered.
 */
public interface EngineCallbacks {
    /**
     * Receives output from an engine.
     */
    public interface EngineListener {

        void onMessage(String line);

        void onProgress(int percentage);

    }
}
