/*
 * Service bound by clients through a RemoteAnalysis stub implemented by RemoteAnalysisCallback.
 * Binding it also binds AnalysisService through RemoteServiceConnection and creates a fresh
 * one-count latch. startEngine loads the first selected engine into the shared BoardController and
 * checks that its file is installed. If the file is not installed, a local-broadcast receiver
 * waits for install status 3 and then starts the engine. Unbinding releases the AnalysisService
 * binding and any pending receiver.
 */
package com.dorvinex.analysis;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvinex.analysis.autoanalysis.AutoAnalysisService;
import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.store.StoreUtils;

import java.util.concurrent.CountDownLatch;

public class RemoteAnalysisService extends Service
{
	final static String TAG = "RemoteAnalysisService";
	CountDownLatch bindLatch;
	private final RemoteAnalysis.RemoteAnalysisStub binder = new RemoteAnalysisCallback(this);
	private ServiceConnection serviceConnection = new RemoteServiceConnection(this);
	boolean bound;
	AnalysisService analysisService;
	BoardController boardController;
	private StatusReceiver statusReceiver;

	final boolean isAutoAnalysisEnabled()
	{
		return AutoAnalysisService.running;
	}

	private class StatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				// The status defaults to 0 when absent. Only status 3 starts the engine, and the
				// receiver then unregisters itself, so it starts at most once per registration.
				int status = intent.getIntExtra("status", 0);
				if(status == 3)
				{
					startEngine();
					unregisterStatusReceiver();
				}
			}
		}
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		// The controller is fetched before binding, and a new latch is created on every bind.
		boardController = BoardController.getInstance(getApplicationContext());
		Intent serviceIntent = new Intent(this, AnalysisService.class);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		bindLatch = new CountDownLatch(1);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Unbinding from AnalysisService is attempted only when the bound flag is set, and any
		// exception it raises is ignored.
		if (serviceConnection != null && bound)
		{
			try{
				unbindService(serviceConnection);
			}
			catch (Exception e) {
			}
			
		}
		unregisterStatusReceiver();
		return super.onUnbind(intent);
	}
	public void stopEngines()
	{
		// Engines are reset and the shared controller cleared only when the controller exists and
		// BoardController.engineReady is false.
		if (boardController != null && !BoardController.engineReady)
		{
			BoardController.engines[0].stopSearch();
			boardController.resetEngines();
			BoardController.clearInstance();
		}
	}
	public void startEngine()
	{
		Context context = getApplicationContext();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String[] selectedEngines = StoreUtils.loadEngineFileNames(sharedPreferences);
		// Only the first stored engine file name is used, with "" as the second argument.
		boardController.initEngine(context, "", selectedEngines[0]);
		BoardController.messagesEnabled = false;
		boolean fileExists = boardController.ensureEngineInstalled(context, false, 0, null,
				false, analysisService);
		if(!fileExists)
		{
			// wait for the engine install to finish before starting
			IntentFilter filter = new IntentFilter(new String(EngineInstallService.installAction));
			// Any earlier receiver is removed first, so at most one install listener is registered
			// at a time.
			unregisterStatusReceiver();
			statusReceiver = new StatusReceiver();
			
			LocalBroadcastManager.getInstance(this)
						.registerReceiver(statusReceiver,filter);
			
		}
		try {	
			// The calling thread then sleeps for one second, whether or not an install is pending.
			// An interruption is only printed.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * Safe to call repeatedly, because it does nothing when no receiver is registered and clears
	 * the field after unregistering.
	 */
	public void unregisterStatusReceiver()
    {
        if(statusReceiver != null)
        {
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        	statusReceiver = null;
        }
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The service is not recreated after being killed, and it lives through its bindings.
        return Service.START_NOT_STICKY;
    }

}
