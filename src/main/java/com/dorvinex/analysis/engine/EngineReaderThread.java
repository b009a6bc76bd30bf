package com.dorvinex.analysis.engine;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class EngineReaderThread extends Thread {
	/** The object to notify when a message arrives from the engine. */
	final UciProcess owner;

	/**
	 * This is what's created on main reader thread that listens and passes what
	 * it reads
	 * 
	 * @param owner
	 */
	EngineReaderThread(final UciProcess owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.process != null) {
			// Stored on the owner so shutdown can close it, which ends the blocking readLine
			// below.
			owner.inputStream = this.owner.process.getInputStream();
			if (owner.inputStream != null) {

				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(owner.inputStream),
						8192);
				String line;
				try {
					// Runs until the engine closes its output; each line goes to owner.handleLine
					// on this thread.
					while ((line = reader.readLine()) != null) {
						owner.handleLine(line);
					}
				} catch (IOException e) {
					Log.e("UCIEngine", this.owner.binary.getName()
							+ ": Some error occurred while processing message from engine");
					e.printStackTrace();
				}
			} else {
				Log.w("UCIEngine", this.owner.binary.getName()
						+ ": Inputstream is null, could not read from engine process");
			}
		}
	}
}
