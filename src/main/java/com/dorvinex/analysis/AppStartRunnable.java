/*
 * A Runnable that calls logPieceSetting on the application object it was built with each time it
 * runs.
 */
package com.dorvinex.analysis;

class AppStartRunnable implements Runnable {
    final MyApplication application;

    AppStartRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.logPieceSetting();
    }
}
