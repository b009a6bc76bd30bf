package com.dorvinex.common.controller;

import android.content.Context;

import com.dorvinex.common.util.DeviceInfoUtils;

/**
 * Loads device settings on its own thread and assigns them to the controller. With a null context
 * the settings stay unchanged.
 */
class BackgroundSettingsLoader extends Thread {

    final BoardController owner;
    final Context context;

    BackgroundSettingsLoader(BoardController boardController, Context context) {
        owner = boardController;
        this.context = context;
    }

    @Override
    public void run() {
        if(context!=null)
            owner.settings = DeviceInfoUtils.loadSettings(context);
    }

}
