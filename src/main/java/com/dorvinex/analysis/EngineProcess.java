/*
 * Runs an engine executable as a child process, writes text commands to its input and forwards
 * each output line to an EngineListener. start merges standard error into output, hands this
 * object to two reader threads, then opens the writer that every command goes through via
 * sendLine. A failed write calls shutdown, which destroys the process and closes and nulls the
 * streams.
 */
package com.dorvinex.analysis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class EngineProcess implements EngineCallbacks {
	protected Process process;
	protected InputStream inputStream;
	protected InputStream errorStream;
	protected OutputStream outputStream;
	protected BufferedWriter writer;

	private File engineFile;
	/**
	 * stopped is cleared by start and set by shutdown; searching follows the outcome of
	 * startSearch, stopSearch and failed sends.
	 */
	public boolean stopped;
	public boolean searching;
	private boolean shuttingDown;
	final Object errorLock = new Object();
	final Object inputLock = new Object();

	private final EngineListener listener;

	public EngineProcess(final EngineListener listener) {
		this.listener = listener;
	}

	private void closeErrorStream() throws IOException {
		synchronized (errorLock) {
			// The null check plus nulling the field make a repeated close do nothing, and the lock
			// keeps two closers apart.
			if (errorStream != null) {
				errorStream.close();
				errorStream = null;
			}
		}
	}

	private void closeInputStream() throws IOException {
		synchronized (inputLock) {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
	}

	final void drainErrorStream() {
		// Reads and discards whatever the engine writes to its error stream.
		final Process proc = process;
		if (proc != null) {
			errorStream = proc.getErrorStream();
			final InputStream stream = errorStream;
			if (stream != null) {
				try {
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(stream), 8192);
					while (true) {
						final String line = reader.readLine();
						if (line == null)
							break;
					}

				} catch (IOException e) {
				}
			}
		}
	}

	final void readOutput() {
		final Process proc = process;
		if (proc != null) {
			// Because start merges standard error into this stream, engine error lines also reach
			// onMessage.
			inputStream = proc.getInputStream();
		}
		final InputStream stream = inputStream;
		if (stream != null) {
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream), 8192);
			while (true) {
				try {
					final String line = reader.readLine();

					if (line == null)
						break;

					listener.onMessage(line);

				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	private void destroyProcess() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}

	private void shutdown() {
		destroyProcess();
		try {
			closeInputStream();
			closeErrorStream();
			// All closes share one try, so an IOException from one skips the closes after it; the
			// two flags below are still set.
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (writer != null) {
				writer.close();
				writer = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		stopped = true;
		shuttingDown = true;
	}

	public void start(final File engine) throws IOException {
		this.engineFile = engine;
		if (process != null)
			process.destroy();
		process = new ProcessBuilder(engine.getAbsolutePath())
				.redirectErrorStream(true).start();
		if (process != null) {
			stopped = false;
			shuttingDown = false;
			new ErrorReaderThread(this).start();
			new OutputReaderThread(this).start();
			outputStream = process.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(outputStream));

			listener.onProgress(1);
		} else {
			listener.onProgress(0);
		}
	}

	public void startSearch(final String fen) {
		// searching becomes true only if the line was written and flushed.
		if (sendLine(fen)) {
			searching = true;
		} else {
			searching = false;
		}
	}

	public void stopSearch() {
		// When writer is null, searching keeps its old value; a write error clears it inside
		// sendLine.
		if (sendLine("stop")) {
			searching = false;
		}
	}

	public boolean sendLine(final String line) {

		try {
			if (writer != null) {
				writer.write(line);
				writer.newLine();
				writer.flush();
				return true;
			}
		} catch (IOException e) {
			System.out
					.println(engineFile.getName()
							+ ": Some error occurred while sending message to engine: "
							+ e.getMessage());
			searching = false;
			// shutdown nulls writer, so after it every sendLine returns false without writing.
			if (!shuttingDown) {
				shutdown();
			}
		}
		return false;
	}

	public void stop() {
		shutdown();
	}

	public void setChess960(final boolean isChess960) {
		// The boolean prints as true or false, e.g. setChess960(true) sends "setoption name
		// UCI_Chess960 value true".
		sendLine("setoption name UCI_Chess960 value " + isChess960);
	}

}
