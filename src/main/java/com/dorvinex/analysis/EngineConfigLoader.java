package com.dorvinex.analysis;

import android.content.Context;

import com.dorvinex.common.util.DeviceInfoUtils;

/**
 * Loads device info off the calling thread and stores it in engine.boardState once the load
 * finishes.
 */
class EngineConfigLoader extends Thread {
    final BoardController engine;
    final Context context;

    EngineConfigLoader(BoardController engine, Context context) {
        super();
        this.engine = engine;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        engine.boardState = DeviceInfoUtils.loadDeviceInfo(context);
    }
}
