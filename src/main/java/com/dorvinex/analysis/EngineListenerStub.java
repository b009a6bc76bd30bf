/*
 * An engine listener whose onMessage and onProgress callbacks do nothing, so the text and progress
 * they receive are discarded.
 */
package com.dorvinex.analysis;

public class EngineListenerStub implements EngineCallbacks.EngineListener, AnalysisListenerHolder {
    @Override
    public void onMessage(String text) {

    }

    @Override
    public void onProgress(int progress) {

    }

    public void onStop() {
        throw null;
    }

}
