/*
 * Launches an engine binary just long enough to learn its name. start runs the executable with
 * stderr merged into stdout, passes the output to an EngineReaderThread, and sends "uci". The
 * reader thread feeds each line to handleLine. On the first "id" line with a name, the name is
 * stored in the volatile engineName, one waiter on ManageEnginesActivity.installLock is woken, and
 * shutdown quits the process. A waiter therefore reads engineName after it is notified.
 */
package com.dorvinex.analysis.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvinex.analysis.ui.ManageEnginesActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * This class orchestrates via the process object the UCI engine file
 */
public class UciProcess {

	public File binary;
	/**
	 * This is the actual process
	 */
	Process process;

	/** The writer. */
	private BufferedWriter writer;

	private Thread pumpThread;

	private Thread flushThread;

	/** The out stream. */
	private OutputStream outputStream;

	InputStream inputStream;
	public volatile String engineName;

	/**
	 * Constructs a UciProcess.
	 * 
	 * @param enginePath
	 *            Path to engine
	 * @param context
	 *            the context
	 */
	public UciProcess(final String enginePath, final Context context) {
		this.appContext = context;
		this.engineName = "";
		// A path with a separator is used as given; a bare name resolves under the app's files
		// directory.
		if (enginePath.contains(File.separator)) {
			binary = new File(enginePath);
		} else {
			File filesDir = context.getFilesDir();
			binary = new File(filesDir, enginePath);
		}
	}

	/**
	 * Starts the engine process and sends "uci".
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		process = new ProcessBuilder(this.binary.getAbsolutePath())
				.redirectErrorStream(true).start();

		if (process != null) {
			startReader();
			// The writer exists only after this point, so "uci" is sent last; before this, send
			// only logs.
			this.outputStream = process.getOutputStream();
			this.writer = new BufferedWriter(new OutputStreamWriter(
					this.outputStream));
			send("uci");
		}
	}

	private Context appContext;

	/**
	 * Start reader.
	 */
	public void startReader() {
		final EngineReaderThread readerThread = new EngineReaderThread(this);
		readerThread.start();

	}

	final void handleLine(String line) {
		if (!TextUtils.isEmpty(line)) {
			if (line.startsWith("id")) {
				if (line.contains(" name ")) {
					// Everything after " name " is kept, so "id name Alpha 2 by x" gives "Alpha 2
					// by x".
					int nameIndex = line.indexOf(" name ");
					this.engineName = line.substring(nameIndex + 6);
					synchronized (ManageEnginesActivity.installLock) {
						ManageEnginesActivity.installLock.notify();
					}
					// The probe ends here, on the reader thread itself, after the name is known.
					shutdown();
				}
			}

		}
	}

	public void send(String line) {
		try {
			if (this.writer != null) {
				this.writer.write(line);
				this.writer.newLine();
				this.writer.flush();
			} else {
				Log.e("UCIEngine",
						binary.getName() + ": null out");
			}

		} catch (IOException e) {
			Log.e("UCIEngine", binary.getName()
					+ ": Some error occurred while sending message to engine: "
					+ e.getMessage());
		}
	}

	public void destroyProcess() {
		if (this.process != null) {
			this.process.destroy();
			this.process = null;
		}

	}

	/**
	 * Each resource is set to null after release, so a second call skips it and send then only
	 * logs.
	 */
	public void shutdown() {
		send("quit");

		destroyProcess();
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
			if (this.writer != null) {
				this.writer.close();
				this.writer = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (this.flushThread != null) {
			this.flushThread.interrupt();
			this.flushThread = null;
		}
		if (this.pumpThread != null) {
			this.pumpThread.interrupt();
			this.pumpThread = null;
		}

	}

}
