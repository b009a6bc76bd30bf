/*
 * Drives one UCI engine for analysis and turns its output into UI messages. Engine lines arrive
 * through onMessage, are queued on a WeakEngineHandler and are parsed one at a time by parseLine.
 * parseLine converts each principal variation to SAN and keeps one display string per MultiPV slot
 * in pvLines and pvMoveLists. It posts name, score, depth, speed, update and best-move messages to
 * uiHandler, most of them tagged with engineId. parseLine dereferences the stored position when
 * scoring, so startSearch must have stored one first. The MultiPV methods keep both lists in step
 * with multiPv and resend the MultiPV option.
 */
package com.dorvinex.analysis.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import galtetix.position.Position;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineCallbacks;
import com.dorvinex.analysis.EngineProcess;
import app.resources.StringResources;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.PGNUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is the main analysis engine represenation
 *
 */
public class UciAnalysis implements EngineCallbacks.EngineListener, AnalysisEngine {

	/**
	 * Resolved engine executable; startEngine and startSearch start the process again from this
	 * file.
	 */
	public File enginePath;
	private final int engineId;

	private final Context context;
	private final WeakEngineHandler handler;

	/**
	 * The UCIengine we are using This class represents a native UCI Engine so
	 * that we can communicate with it via UCI
	 */
	private final EngineProcess connection;
	/**
	 * SAN text of the variation being parsed; parseLine empties it at the end of every call.
	 */
	StringBuilder lineBuffer = new StringBuilder();

	public String mateText = "";
	/**
	 * Zero-based MultiPV slot of the line being parsed. It is -1 after each parse finishes, and 0
	 * at construction and after reset().
	 */
	volatile int pvIndex = 0;
	public volatile String cpScore = "";
	String pvString = "";
	public String depthText = "";
	public String evalText = "";
	public String npsText = "";
	/**
	 * Number of variations asked of the engine; the MultiPV methods size pvLines and pvMoveLists
	 * to match it.
	 */
	public int multiPv = 1;
	/**
	 * One display string per slot, made of an optional score prefix plus SAN moves; index 0 is the
	 * primary line.
	 */
	public List<String> pvLines = new ArrayList<>(1);
	/**
	 * Raw engine move strings per slot, indexed like pvLines.
	 */
	public List<String> pvMoveLists = new ArrayList<>(1);

	public String engineName;

	public String hashOption;

	public boolean busy;

	/**
	 * Reused builder for one score label; formatScore appends to it, and parseLine empties it
	 * after each use.
	 */
	StringBuilder scoreBuffer = new StringBuilder(10);

	StringBuilder pvBuilder = new StringBuilder(10);

	/**
	 * Assigned from outside as a list of "eval,mate,moves" entries per slot; parseLine fills it
	 * only when it is non-null and long enough.
	 */
	public List<String> pvMoves;

	/**
	 * Side index passed to the SAN conversion of each variation.
	 */
	private int sideIndex;

	protected final Handler uiHandler;

	/**
	 * Main constructor
	 * 
	 * @param enginePath
	 *            engine file, either a path or a name inside the files dir
	 */
	public UciAnalysis(Context context, final String enginePath, final int id,
			final Handler uiHandler) {
		this.engineId = id;
		this.context = context;
		this.handler = new WeakEngineHandler(this);

		this.connection = new EngineProcess(this);

		this.pvLines.add("");
		this.pvMoveLists.add("");

		this.uiHandler = uiHandler;
		// A value containing a path separator is used as given; a bare file name resolves under
		// the app's files directory.
		if (enginePath.contains(File.separator)) {
			this.enginePath = new File(enginePath);
		} else {
			File filesDir = context.getFilesDir();
			this.enginePath = new File(filesDir, enginePath);
		}
		try {
			// A failed start is ignored here; startEngine, or startSearch when isStopped() is
			// true, starts the process again.
			this.connection.start(this.enginePath);
		} catch (IOException e) {
		}
	}

	/**
	 * Message 3 carries only the engine id and tells the UI that pvLines changed.
	 */
	private void notifyUpdate() {
		if (this.uiHandler != null && BoardController.messagesEnabled) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg2 = this.engineId;
			this.uiHandler.sendMessage(msg);
		}
	}

	public void stop() {
		this.connection.stop();
	}

	/**
	 * A blank slot is added to both lists before the count rises, so the index the engine reports
	 * for the new line is already in range. This only works after the engine has advertised
	 * MultiPV, and it stops at 99. The running search is stopped and not restarted here.
	 */
	public void increaseMultiPv() {
		if (multiPvEnabled) {
			if (multiPv < 99) {
				pvLines.add("");
				pvMoveLists.add("");

				multiPv++;
				mateFound = false;
				stopSearch();
				sendCommand("setoption name MultiPV value " + multiPv);
			}
		}
	}

	/**
	 * Rebuilds both lists with multiPv blank entries, for example three when multiPv is 3.
	 */
	public void resetPvLines() {
		pvLines.clear();
		pvMoveLists.clear();
		for (int i = 0; i < multiPv; i++) {
			pvLines.add("");
			pvMoveLists.add("");
		}
	}

	public boolean isSearching() {
		return connection.searching;
	}

	/**
	 * Is stopped.
	 * 
	 * @return true, if the engine process is stopped
	 */
	public boolean isStopped() {
		return connection.stopped;
	}

	public void startEngine() throws IOException {
		this.connection.start(this.enginePath);
	}

	public void quit() {
		this.connection.sendLine("quit");
	}

	/**
	 * Clears parsed state and leaves exactly one blank slot in each list, whatever multiPv is.
	 */
	public void reset() {
		this.lineBuffer.delete(0, this.lineBuffer.length());
		this.mateText = "";
		this.pvIndex = 0;
		this.cpScore = "";
		this.pvString = "";
		this.depthText = "";
		this.evalText = "";
		this.pvLines.clear();
		this.pvMoveLists.clear();
		this.pvLines.add("");
		this.pvMoveLists.add("");
	}

	/**
	 * Blanks display lines whose slot cannot exist in the current position. With 2 legal moves and
	 * 4 entries, indices 3 and 2 become empty. pvMoveLists is not touched.
	 */
	public void trimPvLists() {
		if (PgnGameUtil.currentGame != null) {
			try {
				int moveCount = PgnGameUtil.currentGame.getPosition().getLegalMoves().length;
				int listSize = this.pvLines.size();
				if (moveCount < listSize) {
					for (int i = listSize - 1; i >= moveCount; i--) {
						this.pvLines.set(i, "");
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}

	public void stopSearch() {
		connection.stopSearch();
	}

	/**
	 * This is the main method called from receiving to parse the lines output
	 * from engine
	 * 
	 * @param line
	 */
	private void parseLine(String line) {
		// Lines are parsed only while a game is loaded and its position still has a legal move;
		// any other line just reaches the reset at the end.
		if (!TextUtils.isEmpty(line)) {
			if (PgnGameUtil.currentGame != null
					&& !PgnGameUtil.currentGame.getPosition().hasNoLegalMoves()) {
				// FEN of the searched position, used as the starting point for turning engine
				// moves into SAN.
				String fen = null;
				if (this.position != null) {
					fen = this.position.toFen();
				}
				if (line.startsWith("info")) {
					if (line.contains(" pv ")) {
						// MultiPV numbers are 1-based, so "multipv 2" goes to slot 1; a line
						// without the token goes to slot 0.
						String multiPvText = extractValue(line, " multipv ");
						if (!TextUtils.isEmpty(multiPvText)) {
							pvIndex = Integer.parseInt(multiPvText) - 1;
						} else {
							pvIndex = 0;
						}
						// Everything after " pv " is the move list, for example "e2e4 e7e5";
						// "NULL" in any letter case is ignored.
						pvString = line.substring(line.indexOf(" pv ") + 4);
						if (!TextUtils.isEmpty(pvString)
								&& !"NULL".equals(pvString.toUpperCase())) {
							PgnGameUtil.appendSanMoves(pvString, lineBuffer,
									fen, sideIndex);
							// With several variations, each display line gets its own mate or
							// score prefix ending in ":  ". With one variation, the line holds
							// moves only and the score is posted separately below.
							if (multiPv > 1) {
								if (line.contains(" mate ")) {
									String mate = extractValue(line, " mate ");
									mateText = adjustMateSign(mate, this.position);
									scoreBuffer.append(context.getString(StringResources.mate_in,
											mateText)).append(":  ");
									mateFound = true;
								} else {
									if (line.contains(" cp ")) {
										mateFound = false;
										cpScore = extractValue(line, " cp ");

									} else {
										cpScore = "";
									}
									scoreBuffer = formatScore(cpScore).append(":  ");
								}
							}
							if (PgnGameUtil.currentGame != null) {
								scoreBuffer.append(lineBuffer);
							}
							trimPvLists();
							// The slot is written only if it exists, so a line for a slot beyond
							// the list size is dropped.
							if (pvIndex < this.pvLines.size() && pvIndex != -1
									&& this.pvLines.size() > 0) {
								this.pvLines.set(pvIndex, scoreBuffer.toString());
								this.pvMoveLists.set(pvIndex, pvString);
							}
							notifyUpdate();
							// While analysis mode is off, the first move of the primary variation
							// goes to the UI as the engine's move.
							if (pvIndex == 0) {
								if (lineBuffer != null && (lineBuffer.length() > 0)) {
									if (uiHandler != null && BoardController.messagesEnabled
											&& !BoardController.analysisActive) {
										sendBestMove(pvString);
									}
								}
							}
							scoreBuffer.delete(0, scoreBuffer.length());
						}
					}
					/**
					 * Score, depth and speed of the primary line
					 */
					if (pvIndex == 0) {// Primary line
						// Because parseLine ends every call with pvIndex at -1, an info line
						// without " pv " skips this block. The exception is the first line after
						// construction or reset(), when pvIndex is still 0.
						if (line.contains(" mate ")) {
							String mate = extractValue(line, " mate ");
							mateText = adjustMateSign(mate, this.position);
							// "-0" arises only from "mate 0" when getToPlay() is 1, and it is not
							// posted. Otherwise the mate text fills slot 1 and slot 2 is cleared.
							if (!"-0".equals(mateText)) {
								postLine(context.getString(StringResources.mate_in, mateText),
										1);
								mateFound = true;
								postLine("", 2);

								if (uiHandler != null
										&& BoardController.messagesEnabled) {
									notifyScore(this
											.scoreToCentipawns(mateText, position));
								}

							}

						} else {
							// After a mate score, depth and speed updates are held back until a
							// line with a centipawn score clears mateFound.
							if (!mateFound || line.contains(" cp ")) {
								if (line.contains(" depth ")) {
									depthText = extractValue(line, " depth ");
									postLine(BoardController.depthLabel + "="
											+ depthText, 2);
								}

								if (line.contains(" nps ")) {
									npsText = extractValue(line, " nps ");
									if (!"0".equals(npsText)) {
										try {

											// Nodes per second become thousands by integer
											// division: 1534000 gives 1534. A non-numeric value is
											// posted unchanged.
											long kiloNps = Long
													.parseLong(npsText) / 1000;
											npsText = String.valueOf(kiloNps);
										} catch (NumberFormatException nfe) {
										}

									}
									postLine(npsText + " " + BoardController.knpsLabel, 3);
								}

								if (line.contains(" cp ")) {
									mateFound = false;
									cpScore = extractValue(line, " cp ");
									// formatScore appends to the shared scoreBuffer and sets
									// evalText, which the pvMoves entry below reuses in this same
									// call.
									scoreBuffer = formatScore(cpScore);
									postLine(scoreBuffer.toString(), 1);
									scoreBuffer.delete(0, scoreBuffer.length());
									if (cpScore != null) {
										if (uiHandler != null
												&& BoardController.messagesEnabled) {

											// Centipawns become pawns before normalising: cp 85
											// gives 0.85, and -0.85 when getToPlay() is 1.
											notifyScore(this
													.normalizeScore(
															Float.valueOf(cpScore) / 100f,
															position.getToPlay()));
										}

									}

								}
							}
						}
					}

					/** Store eval, mate and moves of this line **/
					if (pvMoves != null && (pvIndex < pvMoves.size() && pvIndex != -1)) {
						// Each entry is eval, mate and cleaned moves joined by commas, for example
						// "0.35,," followed by the moves for a centipawn line. Only values set
						// while parsing this line are present, because the reset at the end clears
						// them.
						pvBuilder.append(this.evalText).append(',')
								.append(this.mateText).append(',')
								.append(cleanMoves(lineBuffer));
						pvMoves.set(pvIndex, pvBuilder.toString());
						pvBuilder.delete(0, pvBuilder.length());
					}
				} else if (line.startsWith("id")) {
					if (line.contains(" name ")) {
						// extractTokens keeps at most two words of the name.
						this.engineName = extractTokens(line, " name ");
						postLine(this.engineName, 0);
					}
				} else if (line.startsWith("option ")) {
					if (line.contains(" MultiPV ")) {
						// Any option line mentioning MultiPV enables the MultiPV controls.
						multiPvEnabled = true;
					}
					if (line.contains(" name Hash ")) {
						// Default hash size as text, or null when no space follows the value after
						// "default ".
						this.hashOption = parseDefaultOption(line);
					}
				} else if (line.startsWith("uciok")) {
					onUciOk();
				}
			}
		}
		// This runs after every line, parsed or not, so no value carries over: the next line
		// starts with empty texts, an empty lineBuffer and pvIndex at -1.
		this.cpScore = "";
		this.mateText = "";
		this.depthText = "";
		this.evalText = "";
		this.pvIndex = -1;
		this.lineBuffer.delete(0, this.lineBuffer.length());
	}

	private void sendBestMove(String line) {
		if (!TextUtils.isEmpty(line)) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg2 = this.engineId;
			// Only the first move of the variation is sent, so "e2e4 e7e5" gives "e2e4".
			int cutOff = line.indexOf(' ');
			if (cutOff > 0) {
				line = line.substring(0, cutOff);
			}

			msg.obj = line;
			uiHandler.sendMessage(msg);
		}
	}

	public void decreaseMultiPv() {
		if (multiPvEnabled) {
			// Removes the last slot of each list but always keeps at least one; the search is
			// stopped and not restarted.
			if (multiPv > 1 && pvLines.size() > 1) {
				pvLines.remove(pvLines.size() - 1);
				pvMoveLists.remove(pvMoveLists.size() - 1);

				multiPv--;
				mateFound = false;
				stopSearch();
				sendCommand("setoption name MultiPV value " + multiPv);

			}
		}
	}

	/**
	 * Unlike the increase and decrease methods, this does not check multiPvEnabled or stop the
	 * search; both lists are rebuilt blank.
	 */
	public void setMultiPv(int multiPv) {
		this.multiPv = multiPv;
		resetPvLines();
		this.connection.sendLine("setoption name MultiPV value " + multiPv);
	}

	/**
	 * Returns the text between the token and the next space, or the rest of the line. For example,
	 * " depth " in "info depth 18 seldepth 24" gives "18", and a missing token gives null.
	 */
	public static String extractValue(String line, String tokenName) {

		String result = null;
		int index = line.indexOf(tokenName);
		if (index != -1) {
			int next = line.indexOf(' ', index + tokenName.length());
			if (next != -1) {
				result = line.substring(index + tokenName.length(), next);
			} else {
				result = line.substring(index + tokenName.length());
			}
		}
		return result;

	}

	/**
	 * Send a command to engine
	 * 
	 * @param command
	 */
	public void sendCommand(String command) {
		this.connection.sendLine(command);
	}

	public void setPerspective(int sideIndex) {
		this.sideIndex = sideIndex;
	}

	private double scoreToCentipawns(String scoreText, Position position) {
		double value = Double.parseDouble(scoreText);
		double cp = 100;
		// When isMate() is true the text is ignored: -100 if getToPlay() is 0, otherwise 100. Else "3" gives
		// 300.
		if (position.isMate()) {
			if (position.getToPlay() == 0) {
				cp = -100;
			}
		} else {
			cp = value * 100;
		}
		return cp;
	}

	/**
	 * The engine connection calls this. The line is queued on the handler so that parseLine runs
	 * on the handler's looper thread, one line at a time in arrival order.
	 */
	@Override
	public void onMessage(String line) {
		Message msg = Message.obtain(handler, 1);
		msg.obj = line;
		handler.sendMessage(msg);
	}

	@Override
	public void onProgress(int percent) {

	}

	private void onUciOk() {

	}

	/**
	 * Appends to scoreBuffer and returns that same builder, unchanged for an empty score. Sets
	 * evalText as a side effect.
	 */
	public StringBuilder formatScore(final String centipawns) {
		StringBuilder scoreString = scoreBuffer;
		if (!TextUtils.isEmpty(centipawns)) {
			// For example, "85" gives 0.85. The symbol and evalText depend on the side to move, so
			// position must be set.
			float parsedScore = Float.valueOf(centipawns) / 100f;
			int turn = this.position.getToPlay();
			evalText = formatEval(parsedScore, turn);
			scoreString = scoreBuffer
					.append(BoardUtils.evaluationSymbol(parsedScore, turn))
					.append(" ").append('(').append(evalText).append(')');
		} else {
			evalText = "";
		}
		return scoreString;
	}

	/**
	 * Message 20 carries the evaluation as a boxed Double and, unlike the other messages, no
	 * engine id.
	 */
	private void notifyScore(double eval) {
		if (uiHandler != null && BoardController.messagesEnabled) {
			Message msg = Message.obtain();
			msg.what = 20;
			msg.obj = eval;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * For example, "option name Hash type spin default 16 min 1 max 1024" gives "16". A default at
	 * the very end of the line, with no space after it, gives null.
	 */
	String parseDefaultOption(final String line) {
		int defaultIndex = line.indexOf("default ");
		int defaultValueStart = defaultIndex + 8;
		int defaultValueEnd = line.indexOf(' ', defaultValueStart);
		if (defaultIndex > -1 && defaultValueEnd > -1
				&& defaultIndex < defaultValueEnd) {
			return line.substring(defaultValueStart, defaultValueEnd);
		}
		return null;
	}

	/**
	 * Flips the sign when turn is 1: 0.85 gives -0.85 and -0.5 gives 0.5.
	 */
	private double normalizeScore(float score, int turn) {
		if (turn == 1) {
			return score >= 0 ? -1 * Math.abs(score) : Math.abs(score);
		}
		return score;
	}

	/**
	 * Message 1 uses arg1 for the display slot, as this class uses it: 0 name, 1 score, 2 depth, 3
	 * speed. arg2 is the engine id, and null text is never sent.
	 */
	public void postLine(String line, int type) {
		if (this.uiHandler != null && BoardController.messagesEnabled
				&& line != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = type;
			msg.arg2 = this.engineId;
			msg.obj = line;
			this.uiHandler.sendMessage(msg);
		}
	}

	protected boolean mateFound;

	protected boolean multiPvEnabled;

	protected Position position;

	/**
	 * If the process is stopped, it is started again and sent "uci", with a 200 ms pause before
	 * the position command. If it is running, its search is stopped first. Start errors are
	 * printed, and the commands are sent anyway.
	 */
	public void startSearch(String command, Position position) {
		this.mateFound = false;
		if (isStopped()) {
			try {
				this.connection.start(this.enginePath);
				this.connection.sendLine("uci");

				Thread.sleep(200);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			stopSearch();
		}
		this.connection.sendLine(command);
		this.connection.startSearch("go " + BoardController.searchMode);
		// Stored only after the search starts; parseLine reads it for the FEN, the side to move
		// and mate detection.
		this.position = position;

	}

	/**
	 * When getToPlay() is 1 the sign is flipped: "3" gives "-3", "-2" gives "2", and "0" gives "-0".
	 */
	protected String adjustMateSign(String text, Position position) {
		String result = text;
		int mate = Integer.parseInt(text);
		if (position.getToPlay() == 1) {
			result = mate < 0 ? String.valueOf(Math.abs(mate)) : "-"
					+ String.valueOf(Math.abs(mate));
		}
		return result;
	}

	/**
	 * Returns at most two whitespace-separated words after the token, each followed by a space:
	 * "id name Alpha 2 by x" gives "Alpha 2 ". Without the token, the first two words of the line
	 * are used.
	 */
	public String extractTokens(String line, String tokenName) {
		int index = line.indexOf(tokenName);
		if (index != -1) {
			line = line.substring(index + tokenName.length());
		}
		StringTokenizer tokenizer = new StringTokenizer(line);
		StringBuilder builder = new StringBuilder();
		int pos = 0;
		while (tokenizer.hasMoreElements()) {
			builder.append((String) tokenizer.nextElement());
			builder.append(' ');
			if (++pos == 2) {
				break;
			}
		}
		return builder.toString();
	}

	/**
	 * Formats the score for the side given by turn. With turn 1, 0.35 gives "-0.35" and -1.2 gives
	 * "1.2"; with turn 0 the float prints as is.
	 */
	private String formatEval(float parsedScore, int turn) {
		String out = String.valueOf(parsedScore);
		if (turn == 1) {
			return parsedScore < 0 ? String.valueOf(Math.abs(parsedScore))
					: "-" + Math.abs(parsedScore);
		}

		return out;
	}

	public void setChess960(boolean flag) {
		// The flag is sent as the text "true" or "false".
		this.connection.sendLine("setoption name UCI_Chess960 value " + flag);
	}

	public void setThreadsAndHash(int threads, int mb) {
		this.connection.sendLine("setoption name Threads value " + threads);
		// No Hash option is sent when the size is 0 or less.
		if (mb > 0) {
			this.connection.sendLine("setoption name Hash value " + mb);
		}
	}

	/**
	 * Strips check and mate marks, then move numbers, leaving plain SAN; null gives "".
	 */
	String cleanMoves(StringBuilder moves) {
		String cleaned = "";
		if (moves != null) {
			String text = moves.toString();
			text = text.replace("#", "");
			text = text.replace("+", "");
			cleaned = PGNUtil.stripMoveNumbers(text);
		}
		return cleaned;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds UciAnalysis. The weak
	 * reference lets the analysis object be collected while lines are still queued, and those
	 * lines are then dropped.
	 */
	static class WeakEngineHandler extends Handler {
		private final WeakReference<UciAnalysis> engineRef;

		WeakEngineHandler(UciAnalysis engine) {
			super();
			this.engineRef = new WeakReference<UciAnalysis>(engine);
		}

		@Override
		public void handleMessage(Message msg) {
			UciAnalysis engine = engineRef.get();
			if (msg.what == 1 && engine != null) {
				engine.parseLine((String) msg.obj);
			}
		}

	}

}
