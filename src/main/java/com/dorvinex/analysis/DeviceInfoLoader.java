package com.dorvinex.analysis;

import android.content.Context;

import com.dorvinex.common.util.DeviceInfoUtils;

/**
 * Loads device info off the calling thread and stores it in boardController.boardState once the load
 * finishes.
 */
class DeviceInfoLoader extends Thread {
    final BoardController boardController;
    final Context context;

    DeviceInfoLoader(BoardController boardController, Context context) {
        super();
        this.boardController = boardController;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        boardController.boardState = DeviceInfoUtils.loadDeviceInfo(context);
    }
}
