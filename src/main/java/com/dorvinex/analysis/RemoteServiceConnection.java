/*
 * Binds RemoteAnalysisService to the local AnalysisService: on connect it stores the instance,
 * marks it bound, starts an engine unless auto analysis is on, then counts down bindLatch to
 * release waiting setEngineOption calls. Disconnect clears both fields but leaves the latch open.
 */
package com.dorvinex.analysis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class RemoteServiceConnection implements ServiceConnection {

    final RemoteAnalysisService service;

    RemoteServiceConnection(RemoteAnalysisService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AnalysisService.LocalBinder localBinder =
                (AnalysisService.LocalBinder) binder;
        // We've bound to the local service, cast the IBinder and get its instance
        service.analysisService = localBinder.getService();
        service.bound = true;
        // Start an engine when AnalyzeThis has been successfully connected
        try {
            if (!service.isAutoAnalysisEnabled()) {
                service.startEngine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(RemoteAnalysisService.TAG, "Error occurred starting Analyze This app in background");
        }
        // Runs after startEngine even if it threw an Exception, so a failed start does not leave
        // waiters blocked.
        service.bindLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.analysisService = null;
        service.bound = false;
    }

}
