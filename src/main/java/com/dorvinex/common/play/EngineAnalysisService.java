/*
 * Bound Android service that hands out a LocalBinder to clients and stops any EngineListenerStub
 * it holds when the last client unbinds. Returning START_NOT_STICKY from onStartCommand means the
 * system does not recreate the service after killing it unless a new start request arrives.
 */
package com.dorvinex.common.play;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvinex.analysis.AnalysisListenerHolder;
import com.dorvinex.analysis.EngineListenerStub;

public class EngineAnalysisService extends Service implements AnalysisListenerHolder.Listener {

	
	StringBuilder outputBuffer = new StringBuilder();

	EngineListenerStub engine;
	
	private final IBinder binder = new LocalBinder();
	  
	/**
	 * Carries no methods; clients only use it as the token returned from onBind.
	 */
	public class LocalBinder extends Binder { }
	  
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
	}
    
    /**
     * Android calls this once all clients have unbound, so the engine, if one was set, is stopped
     * then.
     */
    @Override
	public boolean onUnbind(Intent intent) {
		if (engine != null)
			engine.onStop();
    	return super.onUnbind(intent);
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
