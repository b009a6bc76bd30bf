/*
 * Annotates a chess game with a UCI engine in two passes. The constructor starts the engine
 * process and sends "uci". The "uciok" reply then sets MultiPV, Contempt and Chess960 before
 * notifying the listener. collectMoves walks every ply from the start, either searching the
 * position or recording a book move. Each search sends "position" and "go movetime" and blocks in
 * waitForBestMove on the shared lock. Meanwhile handleEngineOutput fills the current engineLine
 * from info lines and wakes the waiter on bestmove. analyseGame then replays the game and compares
 * each played move with the engine's two best lines and the previous ply's lastScore and lastMate.
 * From that it writes NAG symbols, score comments, AnnotationEntry records keyed by node id, and
 * suggested variations.
 */
package com.dorvinex.analysis.autoanalysis;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;
import galtetix.position.NAG;

import chess.game.Engine;
import com.dorvinex.analysis.EngineCallbacks;
import com.dorvinex.analysis.EngineProcess;
import com.dorvinex.analysis.engine.UciAnalysis;
import com.dorvinex.analysis.polyglot.BookFileReader;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.MoveParser;
import com.dorvinex.common.util.TacticDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class AutoAnalysisController implements EngineCallbacks.EngineListener, AutoAnalysisEvents {
	/**
	 * Sum of the parsed search depths and the number of plies that had one; annotateSummary
	 * divides the first by the second to get the average depth.
	 */
	class MoveStats {
		public MoveStats(int total, int count) {
			super();
			this.total = total;
			this.count = count;
		}

		int total;
		int count;
	}

	/**
	 * Thrown by validate for an unusable engine line; validateOrRetry only lets it escape after
	 * more than three failures in a row.
	 */
	class UnknownAnalysisException extends Exception {
		private static final long serialVersionUID = -5194657941694442773L;

		public UnknownAnalysisException(String msg) {
			super(msg);
		}
	}

	/**
	 * One key per annotation verdict; each classification branch in analyseGame picks at most one
	 * of them for a ply.
	 */
	static enum COMMENT_KEYS {
		misery, miseryandmate, matemissed, great, good, betterwhenwinning, betterwhenlosing, betterwhenlosingbadly, missedshortermate,
		avoidmate, sacwhenwinning, sacwhenlosing, blunder, blunderstillwinning, lostadvantage, mate, blunderintomate;
	}

	/**
	 * Annotation for one ply: the verdict key, the SAN text of the suggested move, and the score
	 * or mate text for that move.
	 */
	static class AnnotationEntry {
		COMMENT_KEYS key;
		String move;
		String eval;

		public AnnotationEntry(COMMENT_KEYS key, String move, String eval) {
			super();
			this.key = key;
			this.move = move;
			this.eval = eval;
		}

		@Override
		public String toString() {
			return "Comment [key=" + key + ", move=" + move + ", eval=" + eval + "]";
		}
	}

	/**
	 * Depth from the most recent info line; copied into engineLine and cleared to "" when a real
	 * bestmove arrives.
	 */
	public String depth = "";
	/**
	 * Result holder for the ply being searched. collectMoves replaces it with a new object for
	 * each ply, so the entries already in its list are not changed by later info lines.
	 */
	private AutoEngineMove engineLine;
	private String principalVariation;
	/**
	 * Time value from the most recent info line; cleared together with depth on bestmove.
	 */
	public String timeMs;

	/**
	 * waitForBestMove, signalReady and stop share this monitor.
	 */
	private Object lock = new Object();
	private int multiPv;
	/**
	 * Set when a mate score is stored, cleared when a centipawn score is stored and at the start
	 * of each search.
	 */
	protected boolean mateFound;
	Map<Integer, AnnotationEntry> comments;
	/**
	 * Previous ply's score from the mover's side; NaN when that ply's best line was a mate,
	 * because formatScore and parseFloat carry NaN through.
	 */
	private float lastScore;
	/**
	 * Previous ply's mate count, already sign-flipped for Black by signedMate.
	 */
	private int lastMate;
	/**
	 * Whether the previous ply's position was already checkmate; a lost advantage is not checked
	 * when it was.
	 */
	private boolean lastPostMate;
	/**
	 * Consecutive invalid engine lines; reset to zero by the first valid one.
	 */
	private int failureCount;
	/**
	 * Whether the previously played move gave check; a "good" verdict is withheld while it is
	 * true.
	 */
	private boolean previousFlag;
	boolean stopped;
	private String fen;
	/**
	 * 1 means stopped by the user (isUserStopped), 2 means failed (hasFailed); 0 is neither.
	 */
	int resultCode = 0;
	StringBuilder commandBuffer = new StringBuilder();
	Random random = new Random();
	/**
	 * Lets the first book position still go to the engine; cleared on the first book hit.
	 */
	private boolean firstMove = true;

	final Properties properties;
	final Listener listener;

	private final String averageDepthFormat;
	private final String mateFormat;
	private final String[] symbols;
	private final EngineProcess engine;

	public AutoAnalysisController(File engineFile, Listener listener,
								  Properties props, String averageDepthFormat, String mateFormat, String[] symbols) {
		this.properties = props;
		this.listener = listener;
		this.averageDepthFormat = averageDepthFormat;
		this.mateFormat = mateFormat;
		this.symbols = symbols;
		this.engine = new EngineProcess(this);
		startEngine(engineFile, 2);
		StoreUtils.logToCrashlytics("AAC");
	}

	/**
	 * Parses one line of UCI engine output.
	 *
	 * @param line info, id, option, bestmove or uciok line
	 */
	private void handleEngineOutput(String line) {
		// Only lines with " pv " and a parsable " multipv " value get a slot index, so other info
		// lines only update depth and time. For example, "info depth 12 multipv 2 score cp 35 pv
		// e2e4 e7e5" gives index 1, centiPawns[1] = 0.35 and moves[1] = "e2e4".
		if (line.startsWith("info")) {
			int index = -1;
			if (line.contains(" pv ")) {
				final String pvCount = UciAnalysis.extractValue(line, " multipv ");
				try {
					index = Integer.parseInt(pvCount) - 1;
				} catch (NumberFormatException e) {
					// no usable multipv value, the line is ignored
				}
				principalVariation = line.substring(line.indexOf(
						" pv ") + 4);
			}
			if (index >= 0) {
				// A mate line stores NaN as the centipawn score. isLostMate and the lastScore
				// checks read that NaN as "this line was a mate".
				if (line.contains(" mate ")) {
					final String mate = UciAnalysis.extractValue(line,
							" mate ");
					mateFound = true;
					engineLine.displayEval = "Mate in " + mate;
					engineLine.mateIn[index] = Integer.parseInt(mate);
					final String move = firstToken(principalVariation);
					engineLine.moves[index] = move;
					engineLine.centiPawns[index] = Float.NaN;
					engineLine.depth = depth;
					engineLine.fen = getFen();
				} else if ((!mateFound|| line.contains(" cp ")) &&
						line.contains(" cp ")) {
					mateFound = false;
					final float centiPawnScore = Float.valueOf(
							UciAnalysis.extractValue(line,
							" cp ")) / 100;
					engineLine.centiPawns[index] = centiPawnScore;
					engineLine.displayEval = String.valueOf(centiPawnScore);
					final String move = firstToken(principalVariation);
					engineLine.moves[index] = move;
					engineLine.depth = depth;
					engineLine.fen = getFen();
				}
			}
			// Read after the score is stored, so engineLine.depth holds the depth from the
			// preceding info line.
			if (line.contains(" depth ")) {
				depth = UciAnalysis.extractValue(line, " depth ");
			}
			if (line.contains(" time ")) {
				timeMs = UciAnalysis.extractValue(line, " time ");
			}
		} else if (line.startsWith("id")) {
			if (line.contains(" name ")) {
				String engineName = UciAnalysis.extractValue(line,
						" name ");
			}
		} else  if (line.startsWith("option ")) {
			if (line.contains(" MultiPV ")) {
			}
		} else if (line.startsWith("bestmove ")) {
			// The value after "bestmove " is compared with the text "null", which engines send
			// when they have no move.
			final String bestmove = UciAnalysis.extractValue(line,
					"bestmove ");
			// Only a real best move wakes the waiting analysis thread. Otherwise waitForBestMove() runs
			// until its timeout.
			if (bestmove != null && !"null".equals(bestmove)) {
				timeMs = "";
				depth = "";
				signalReady();
			}
		} else if (line.startsWith("uciok")) {
			onUciOk();
		}
	}


	/**
	 * Builds an array with one entry of 1 per COMMENT_KEYS value, in enum order.
	 */
	static	int [] allOnes() {
		final int length = COMMENT_KEYS.values().length;
		int ints[] = new int [length];
		for (int i = 0; i < length; i++) {
			ints[i] = 1;
		}
		return ints;
	}

	/**
	 * notify wakes a single waiter; in this class only waitForBestMove waits on the lock.
	 */
	private void signalReady() {
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * multiPv is 2 here, as set by the constructor through startEngine, so each search yields a
	 * best and a second-best line for classification.
	 */
	private void onUciOk() {
		setMultiPv(multiPv);
		if (PgnGameUtil.currentGame.isChess960()) {
			engine.setChess960(true);
		}
		engine.sendLine("setoption name Contempt value 0");
		listener.onStart();
	}

	/**
	 * Wakes any waiting analysis thread first, then stops the current search and the engine
	 * process.
	 */
	public void stop() {
		synchronized (lock) {
			// notifyAll also releases an analysis thread blocked in waitForBestMove(), so it does not wait
			// out the full timeout.
			lock.notifyAll();
		}
		engine.stopSearch();
		engine.stop();
	}

	private void setMultiPv(int multiPvArg) {
		engine.sendLine("setoption name MultiPV value " + multiPvArg);
	}

	/**
	 * A hash of zero or less sends no Hash option, leaving the engine's own value.
	 */
	public void configureEngine(int threads, int hash) {
		engine.sendLine("setoption name Threads value " + threads);
		if (hash > 0) {
			engine.sendLine("setoption name Hash value " + hash);
		}
	}

	@Override
	public void onProgress(int pct) {

	}

	/**
	 * Checked by collectMoves after each ply, so the pass ends after the current search.
	 */
	public void abort() {
		stopped = true;
	}

	/**
	 * mateFormat gets the mate count as a string argument, and a period is appended.
	 */
	private String formatMate(String num) {
		return String.format(mateFormat, num) + ".";
	}

	/**
	 * Returns the first move of a principal variation, or the whole text when it contains no
	 * space.
	 */
	private String firstToken(String pv) {
		final int indexOf = pv.indexOf(' ');
		return indexOf > 0 ? pv.trim().substring(0,
				indexOf) : pv;
	}

	/**
	 * True when both mate counts have the same sign and the new one is shorter in absolute value.
	 * For example, lastMate 5 and mateNow 3 give true, which selects the missed-shorter-mate
	 * verdict.
	 */
	private boolean isWorse(int mateNow) {
		return (lastMate < 0 && mateNow < 0 &&
				(Math.abs(lastMate) > Math.abs(mateNow))) ||
				(lastMate > 0 && mateNow > 0 &&
				(Math.abs(lastMate) > Math.abs(mateNow)));
	}

	/**
	 * setFen and getFen are synchronized on the controller, so the position set before a search is
	 * seen by the code that handles engine output.
	 */
	private synchronized void setFen(String fenArg) {
		fen = fenArg;
	}

	boolean isUserStopped() {
		return resultCode == 1;
	}

	/**
	 * Keeps the current index and clears variations. Existing symbols that appear in the
	 * configured symbols list are appended again through the current game, then the new NAG is
	 * added and the index is restored.
	 */
	private void setSymbol(Engine pgn, String symbol) {
		final int index = pgn.currentIndex();
		pgn.clearVariations();
		char [] symbolsList = pgn.getSymbols();
		if (symbolsList != null) {
			for (int k = 0; k < symbolsList.length; k++) {
				int symbolIndex = indexOfOption(NAG.toSymbol(symbolsList[k]), symbols);
				if (symbolIndex != -1) {
					PgnGameUtil.currentGame.appendCharacter(symbolsList[k]);
				}
			}
		}
		pgn.addSymbol(NAG.fromSymbol(symbol));
		pgn.setCurrentIndex(index);
	}

	/**
	 * The character class removes every '+', ',', '#' and space; for example "Nf3+ " becomes
	 * "Nf3".
	 */
	public static String stripSymbols(String string) {
		return string.replaceAll("[+,#, ]", "");
	}

	@Override
	public void onMessage(final String line) {
		handleEngineOutput(line);
	}

	/**
	 * Turns a White-relative engine score into the mover's view. For White it is unchanged; for
	 * Black the sign flips, so 0.5 gives "-0.5" and -1.2 gives "1.2". Because zero takes the
	 * second branch, Black's 0 becomes "-0.0".
	 */
	public static String formatScore(float score, boolean isWhite) {
		final String text = String.valueOf(score);
		if (isWhite) {
			return text;
		}
		else {
			if (score < 0) {
				return String.valueOf(Math.abs(score));
			} else {
				return "-" + String.valueOf(Math.abs(score));
			}
		}
	}

	/**
	 * Produces "(new -> old)", where a mate count goes through formatMate. For example, a score
	 * of 1.25 after 0.4 gives "(1.25 -> 0.4)". lastMate is already sign-adjusted.
	 */
	private String formatScoreChange(int mate0, float score, boolean isWhite) {
		// The new mate count is sign-flipped for Black, the same way lastMate was stored.
		final int humanMate = signedMate(mate0, isWhite);

		final String newValue = String.valueOf(Float.parseFloat(formatScore(
				score, isWhite)));
		final String newScore = humanMate != 0 ? formatMate(String
				.valueOf(humanMate)) : newValue;

		final int lastHumanMate = lastMate;
		final String oldValue = String.valueOf(lastScore);
		final String oldScore = lastHumanMate != 0 ? formatMate(String
				.valueOf(lastHumanMate)) : oldValue;

		return "(" + newScore + " -> " + oldScore + ")";
	}

	/**
	 * Flips the mate sign for Black so a positive count always favours the mover. For example,
	 * mate0 3 with Black to move gives -3, and -2 gives 2; 0 stays 0.
	 */
	private static int signedMate(int mate0, boolean isWhite) {
		int humanMate = mate0;

		if (!isWhite) {
			if (humanMate < 0) {
				humanMate = Math.abs(humanMate);
			} else {
				humanMate = -Math.abs(humanMate);
			}
		}
		return humanMate;
	}

	/**
	 * Each option must contain '(' because the text before it, trimmed, is compared with id. For
	 * example, an option "X (label)" matches id "X". Returns -1 when nothing matches.
	 */
	public static int indexOfOption(String id, String [] options) {
		int result = -1;
		for (int i=0; i < options.length; i++) {
			if (options[i].substring(0, options[i].indexOf('(')).trim().equals(id)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * A different comment is appended after a blank line to any existing one, an identical one is
	 * not added twice, and the current index is restored afterwards.
	 */
	private void setComment(Engine pgn, String comment) {
		final int index = pgn.currentIndex();
		pgn.clearVariations();
		final String fullComment = pgn.getComment();
		if (fullComment != null) {
			if (!fullComment.equals(comment)) {
				pgn.replaceComment(fullComment + "\n\n " + comment);
			}
		} else {
			pgn.setComment(comment);
		}
		pgn.setCurrentIndex(index);
	}

	private boolean isCheckmate(Move prevMove) {
		return prevMove.isCapture();
	}

	/**
	 * A book line passes even without moves. Any other line needs at least one of its first two
	 * moves, and a null line always fails.
	 */
	private void validate(AutoEngineMove line) throws UnknownAnalysisException {
		if (line == null || ((!line.isBookMove) &&
				(line.moves[0] == null && line.moves[1] == null))) {
			final String msg = line != null ?
					"Invalid engine moves " + Arrays.toString(line.moves)
					: "Invalid engine moves";
			throw new UnknownAnalysisException(msg);
		}

	}

	boolean hasFailed() {
		return resultCode == 2;
	}

	/**
	 * True for a non-positive previous mate count with a NaN score, which is how mate lines are
	 * marked.
	 */
	static boolean isLostMate(int matePrev, float scorePrev) {
		return matePrev <= 0 && Float.isNaN(scorePrev);
	}

	/**
	 * Classifies the change in evaluation caused by a move.
	 *
	 * @param mate mate count after the move
	 * @param lastMate  for last move
	 * @param score numeric value from engine
	 * @param lastScore for prev move
	 * @param isWhite true if white's move
	 * @return -1 if normal, 1 if minor slip, 2 regular blunder, 3 blunder into mate
	 */
	public static int classifyDrop(int mate,
								   int lastMate, float score, float lastScore, boolean isWhite) {
		// Worked example: lastScore 1.0 and score -2.0 give a delta of 3.0, so the result is 2. A
		// delta of 0.8 gives 1, and a delta of 0.6 or less stays -1.
		int ret = -1;
		final float delta = Math.abs(lastScore - score);
		// A lost mate outranks any score change. For White this means mate is now 0 after a
		// negative lastMate, and for Black mate is 0 after a positive one.
		final boolean lostmate = (isWhite && mate == 0 && lastMate < 0) ||
				(!isWhite && mate == 0 && lastMate > 0);
		if (lostmate) {
			ret = 3;
		} else {
			if (delta > 2.5) {
				ret = 2;
			} else if (delta > 0.6) {
				ret = 1;
			}
		}
		return ret;
	}

	public static boolean isLosingAdvantage(float score, float lastScore,
											boolean lastWhite, int mate, int lastMate) {
		// sign is true when mate has the mover's sign, as tested by isSign.
		boolean sign = isSign(lastWhite, mate);
		boolean mateChanged = Math.abs(mate - lastMate) >
				0;
		// With lastWhite set, a score of 2.0 after 4.0 gives true: it is beyond 1.5 and changed by
		// 2.0. This is also true when mate has the mover's sign and differs from lastMate.
		return (isBeyondMargin(score, lastWhite, 1.5) &&
				(Math.abs(score - lastScore) > 1.5)) ||
				(sign && mateChanged);
	}


	public static boolean isCriticalPosition(float score, int mate, int lastMate,
											 boolean isWhite) {
		// The flag argument receives isWinning at its call site. For example, a flag of true with
		// a score of 1.0 is critical. With the flag false, a score of NaN is critical when mate is
		// positive and lastMate is not.
		return (isWhite && score < 2.5) || (mate > 0 && isLostMate(lastMate, score))
				|| (mate > 0 && score < 1.0);
	}

	public static boolean isMissedEval(boolean isWhite, AutoEngineMove line,
									   double eps, float lastScore, int lastMate) {
		// Slot 0 is the engine's best line and slot 1 the second best; only the best score and
		// both mate counts decide the result.
		final float bestScore = line.centiPawns[0];
		final float lastScore0 = line.centiPawns[1];
		final int mate0 = line.mateIn[0];
		final int mate1 = line.mateIn[1];
		final float prevScore = Float.parseFloat(formatScore(bestScore, isWhite));
		final int prevMate = signedMate(mate0, isWhite);

		final boolean canDoBetter = isBelowMargin(isWhite, prevScore, eps);
		// Within eps means the difference is strictly below it. For example, White best 1.5
		// against lastScore 0.3 with eps 1.0 differs by 1.2, so the result is true because the
		// best line improves on the previous score.
		final boolean rightOnScore = !(Math.abs(prevScore - lastScore) >= eps);
		final boolean rightOnMate = prevMate == lastMate;
		final boolean rightOnEval = rightOnScore && rightOnMate;

		return ((isWhite && prevScore > lastScore) ||
				(!isWhite && prevScore < lastScore) ||
				(mate0 > 0 && mate0 < mate1))
				&& !rightOnEval;
	}

	/**
	 * Returns an empty string for a null or empty move; otherwise the UCI move is rendered as SAN
	 * from the given position.
	 */
	private String toSanText(String bestMove, String fen) {
		if (bestMove != null && bestMove.length() > 0) {
			StringBuilder sb = new StringBuilder();
			PgnGameUtil.appendSanMoves(bestMove, sb, fen, 1);
			return sb.toString();
		} else {
			return "";
		}
	}

	private synchronized String getFen() {
		return fen;
	}

	private String formatOwnScore(final int mate, final float score, final boolean isWhite) {
		return mate != 0 ? formatMate(String
				.valueOf(mate)) : formatScore(score, isWhite);
	}

	/**
	 * The average uses integer division, and a zero count falls back to the total; for example,
	 * 120 over 10 plies gives 12. Any earlier "(txt ...)" summary, up to the last ')', is removed
	 * before the new one is appended, so txt is used as a regular expression.
	 */
	void annotateSummary(Engine game, MoveStats moveStats, String txt) {
		final int index = game.currentIndex();
		final int total = moveStats.total;
		final int count = moveStats.count;
		final int avg = count> 0 ? total / count : total;
		game.markVariationStart();
		final String output = "(" + txt + ", " + String.format(this.averageDepthFormat, avg) + ")";
		final String fullComment = game.getFullComment();
		final String newComment;
		if (fullComment!= null && fullComment.length() > 0) {
			newComment = fullComment.replaceAll("\\(" + txt + ".*\\)", "") + " " + output;
		}
		else {
			newComment = output;
		}
		game.replaceComment(newComment);
		game.setCurrentIndex(index);
	}

	/**
	 * A move listener is only registered when both properties and game are present.
	 */
	void showComments(Engine game, final Map<Integer,
			AnnotationEntry> comments) {
		if (properties != null && game != null) {
			MoveCommentListener moveListener = new MoveCommentListener(this, game, comments);
			game.addListener(moveListener, true);
		}
	}

	/**
	 * Plays the suggested moves as a variation, optionally attaching a NAG to the last one, then
	 * steps back so the game stays at the annotated ply. An illegal suggestion adds nothing.
	 */
	private void playAnnotated(Engine game, String moves, String suffix) {
		try {
			PgnGameUtil.playMove(moves);
			if (suffix != null) {
				setSymbol(game, suffix);
			}
			game.moveBack();
		}
		catch (IllegalMoveException e) {
			// the suggested line could not be played, nothing is added
		}
	}

	/**
	 * The first pass collects one AutoEngineMove per ply. The second pass replays from the start
	 * and pairs the i-th entry with the i-th position, so both passes must start at the same
	 * position.
	 */
	MoveStats analyseGame(final int movetime, final Engine game,
								  File bookFile) throws UnknownAnalysisException {
		game.goToStart();
		game.markVariationStart();
		listener.onBoardUpdate(game);
		List<AutoEngineMove> moves = collectMoves(movetime, game,
				-1, bookFile);

		game.goToStart();
		game.markVariationStart();
		final int engineMoveCount = moves.size();
		StoreUtils.logToCrashlytics("moves size " + engineMoveCount + " " +
				"game plies " + game.plyCount());
		int i = 0;
		int depthSum = 0;
		int count = 0;
		boolean mateSeen = false;
		do {
			if (i < engineMoveCount) {
				final Position position = game.getPosition();
				// A side-to-play value of 0 is treated as White.
				final boolean fullWhite = position.getToPlay() == 0;
				final String result = fullWhite ? ". " : "... ";
				final Move nextMove = game.getMove();
				int moveNumber = fullWhite ? game.moveNumber() + 1
						: game.moveNumber();
				final String moveCaption = "move " + moveNumber + result +
						nextMove;

				final AutoEngineMove line = moves.get(i);
				i++;
				// An invalid line is still processed here, because validateOrRetry only throws
				// after more than three consecutive failures.
				validateOrRetry(line);
				String sDepth = line.depth;
				if (sDepth != null && sDepth.length() > 0) {
					depthSum += Integer.parseInt(line.depth);
					count++;
				}
				final float score = line.centiPawns[0];
				// humanScore and humanScore2 are the two engine scores from the mover's side;
				// lastScore carries humanScore into the next ply.
				final float humanScore = Float.parseFloat(formatScore(
						score, fullWhite));
				final float score2 = line.centiPawns[1];
				final float humanScore2 = Float.parseFloat(formatScore(score2,
						fullWhite));
				final String[] lineMoves = line.moves;
				final String thisMove = lineMoves[0];
				final String secondMove = lineMoves[1];
				final int mate0 = line.mateIn[0];
				final int humanMate = signedMate(mate0, fullWhite);
				final int mate1 = line.mateIn[1];
				final Integer nodeId = game.getNodeId();
				String intendedCommentSuffix = null;
				COMMENT_KEYS commentKey = null;
				String intendedMove = null;
				String commentBegin = null;
				String intendedComment = null;
				// Classification needs both an engine move and a played move; otherwise only a
				// mate count is commented.
				if (thisMove != null && nextMove != null) {
					// The engine's best move is parsed in the searched position into the same
					// compact code that nextMove.getCode() returns, so the two can be compared
					// directly.
					final Position engPosition = new Position(line.fen);
					final char bestShort = MoveParser.parseMove(thisMove,
							engPosition);

					final String bestComment = toSanText(thisMove, line.fen).trim();

					final boolean canDoBetter = isBelowMargin(fullWhite,
							humanScore, 1.0);
					// check for avoiding mate/prolonging the misery
					if (mate0 > 0) {
						mateSeen = true;
					} else if (mate0 == 0) {
						// A mate existed on the previous ply and there is none now, after a move
						// that was not the engine's choice.
						final boolean missedFirstMate = mateSeen && nextMove.getCode() != bestShort;
						if (missedFirstMate) {
							if (canDoBetter) {
								final String alldata = "can only prolong the misery with "
										+ bestComment + " " + humanScore;
								commentKey = COMMENT_KEYS.misery;
								// A NaN lastScore means the previous best line was a mate, which
								// selects the stronger "miseryandmate" verdict.
								if (Float.isNaN(lastScore)) {
									final String mateComment = alldata
											+ ". Now mate is unavoidable.";
									commentKey = COMMENT_KEYS.miseryandmate;
								}
							} else {
								final String alldata = "could have avoided mate with "
										+ bestComment + " " + humanScore;
								commentKey = COMMENT_KEYS.avoidmate;
								setSymbol(game, "?");
							}
							setComment(game, formatScoreChange(mate0, score, fullWhite));
							intendedComment = String.valueOf(humanScore);
							commentBegin = bestComment;
							intendedMove = thisMove;
						}
						mateSeen = false;
					}
					// Uses the raw engine score, not the mover-adjusted humanScore.
					final boolean isWinning = atLeast(score, 2.5);
					boolean currentTactic;
					try {
						// Tactics are checked on the position before the played move, with that
						// move's compact code.
						final String fen = position.toFen();
						final char moveCode = nextMove.getCode();
						log("fen " + fen + " shortmove " + moveCode + " nextmove " + nextMove);
						currentTactic = TacticDetector.hasTactic(fen, moveCode);
					} catch (IllegalMoveException e) {
						currentTactic = false;
					}
					// The played move matches the engine's best move.
					if (bestShort == nextMove.getCode()) {
						final boolean criticalPosition = isCriticalPosition(score2, mate0, mate1, isWinning);
						if (criticalPosition) {
							final String alldata;
							// Chooses the text for the praise comment: the previous mate, the
							// previous score, or a full score change.
							if (mate0 != 0 && lastMate <= humanMate) {
								alldata = lastMate != 0 ? formatMate(String
										.valueOf(lastMate)) : "";
							} else if (lastScore <= humanScore) {
								alldata = String.valueOf(lastScore);
							} else {
								alldata = mate0 != 0 ? formatScoreChange(mate0,
										score, fullWhite) : "";
							}
							// A best move that is also a tactic in a critical position gets "!!".
							if (currentTactic) {
								setComment(game, alldata);
								commentKey = COMMENT_KEYS.great;
								setSymbol(game, "!!");
							} else if (mate0 > 0 && lastMate== 0) {
								log("mate key, mate0 > 0 lasthumanmate 0");
								commentKey = COMMENT_KEYS.mate;
							}
							else {
								final boolean checkmate = isCheckmate(nextMove);
								final boolean specialMove = isSpecialMove(nextMove);
								// "!" is only given when isCheckmate, isSpecialMove and the
								// previous check flag are all false.
								if (!checkmate && !previousFlag && !specialMove) {
									setComment(game, alldata);
									commentKey = COMMENT_KEYS.good;
									setSymbol(game, "!");
								}
							}
						} else if (currentTactic) {
							if (canDoBetter) {
								commentKey = COMMENT_KEYS.sacwhenlosing;
								intendedMove = secondMove;
								commentBegin = toSanText(intendedMove,
										line.fen);
								intendedComment = formatOwnScore(mate1, score2,
										fullWhite);
							} else if (nextMove.getPiece() != 5 || (game.moveNumber() >= 10 && nextMove.getPiece() == 5)) {
								setSymbol(game, "!");
							}
						}
					} else {
						final boolean lastWinning = atLeast(lastScore, 2.5);
						// sacrifice that's not really a sacrifice
						if (currentTactic && isWinning && lastWinning) {
							setSymbol(game, "!");
							commentKey = COMMENT_KEYS.sacwhenwinning;
							intendedComment = String.valueOf(humanScore);
							intendedMove = thisMove;
							commentBegin = bestComment;
						} else {
							final boolean missedEval =
									isMissedEval(fullWhite, line, 1.0,
											lastScore, lastMate);
							if (missedEval) {
								try {
									// If the engine's own best move was a tactic and the position
									// is winning, the sacrifice verdict is recorded with "!" on
									// the suggested variation.
									if (TacticDetector.hasTactic(
											position.toFen(),
											bestShort)) {
										if (isWinning) {
											intendedCommentSuffix = "!";
											commentKey = COMMENT_KEYS.sacwhenwinning;
											intendedComment = String
													.valueOf(humanScore);
											intendedCommentSuffix = "!";
											intendedMove = thisMove;
											commentBegin = bestComment;
										}
									}
								} catch (IllegalMoveException e2) {
									e2.printStackTrace();
								}
							}
							// All arguments here are already in the mover's view, matching how
							// lastScore and lastMate were stored.
							final int drop = classifyDrop(humanMate, lastMate,
									humanScore, lastScore, fullWhite);
							final boolean lostAdvantage;
							// A lost advantage is only tested when the score change is normal and
							// the previous ply was not a mate position.
							if (drop == -1 && !lastPostMate) {
								lostAdvantage = isLosingAdvantage(humanScore,
										lastScore,
										fullWhite,
										humanMate,
										lastMate);
							} else {
								log("not checking lost advantage, since critical status " + drop
										+ " lastpost mate " + lastPostMate);
								lostAdvantage = false;
							}

							// A drop of 2 or 3 counts as a real blunder; 3 means the move walked
							// into mate.
							final boolean notRobust = drop == 2||  drop == 3;
							final boolean mateBlunder = drop == 3;
							// Losing badly is judged from the previous score, before this move.
							final boolean losingBadly = isBelowMargin(fullWhite,
									lastScore, 2.5);
							// Each branch below chooses a symbol first, then a verdict key and the
							// suggested score text.
							if (drop == 1|| notRobust || missedEval || lostAdvantage) {
								if (notRobust) {
									if (!losingBadly) {
										if (currentTactic) {
											setSymbol(game, "?!");
										} else {
											setSymbol(game, "??");
										}
									}
									else if (isWinning) {
										setSymbol(game, "?");
									} else if (losingBadly) {
										setSymbol(game, "??");
									}
								} else if (drop == 1&& canDoBetter) {
									setSymbol(game, "?!");
								} else if (lostAdvantage) {
									setSymbol(game, "?");
								}
								final String oldStr = formatScore(score, fullWhite);
								// When the engine still sees a mate, the verdict is about the
								// mate: a shorter one was missed, or a forced one was missed
								// entirely.
								if (mate0 > 0) {
									final boolean worse = isWorse(humanMate);
									if (worse) {
										final String alldata = "Missed"
												+ " a shorter mate"
												+ "! Better is " + bestComment
												+ " mate " + mate0;
										commentKey = COMMENT_KEYS.missedshortermate;
										intendedComment = String.valueOf(mate0);
									} else {
										final String alldata;
										alldata = "Missed"
												+ " a mating idea" + "! "
												+ bestComment + " is a forced mate in "
												+ mate0 + " moves!";
										commentKey = COMMENT_KEYS.matemissed;
										intendedComment = String.valueOf(mate0);
									}
								} else if (notRobust) {
									if (!losingBadly) {
										if (mateBlunder) {
											final String alldata;
											alldata = "blunder"
													+ " " + bestComment + " " + humanScore;
											commentKey = COMMENT_KEYS.blunderintomate;
											intendedComment = String.valueOf(humanScore);
										}
										else if (currentTactic) {
											final String alldata = "dubious sacrifice "
													+ bestComment + " " + humanScore;
											commentKey = COMMENT_KEYS.blunderstillwinning;
											intendedComment = String.valueOf(humanScore);
										} else {
											final String alldata = "blunder "
													+ bestComment + " " + humanScore;
											commentKey = COMMENT_KEYS.blunder;
											intendedComment = String.valueOf(humanScore);
										}
									} else if (isWinning) {
										final String alldata = "inaccuracy "
												+ bestComment + " " + humanScore;
										commentKey = COMMENT_KEYS.blunderstillwinning;
										intendedComment = String
												.valueOf(humanScore);
									} else {
										final String alldata = "blunder "
												+ bestComment + " " + humanScore;
										commentKey = COMMENT_KEYS.blunder;
										intendedComment = String.valueOf(humanScore);
									}
								} else {
									final String alldata;
									if (atLeast(score, 1.0)) {
										alldata = "better is " + bestComment
												+ " " + humanScore;
										commentKey = COMMENT_KEYS.betterwhenwinning;
									} else {
										if (lostAdvantage) {
											alldata = "lost advantage " + bestComment
													+ " " + humanScore;
											commentKey = COMMENT_KEYS.lostadvantage;
										}
										else if (losingBadly) {
											alldata = "better try is " + bestComment
													+ " " + humanScore;
											commentKey = COMMENT_KEYS.betterwhenlosingbadly;
										} else {
											alldata = "better try is " + bestComment
													+ " " + humanScore;
											commentKey = COMMENT_KEYS.betterwhenlosing;
										}
									}
									intendedComment = String.valueOf(humanScore);
								}
								// Every miss in this branch also gets a "(new -> old)" score
								// comment on the played move.
								setComment(game, formatScoreChange(mate0, score, fullWhite));
								intendedMove = thisMove;
								commentBegin = bestComment;

							}
						}
					}

					// Recorded after classification, so it only affects the next ply.
					previousFlag = nextMove.isCheck();

				}
				else {
					if (mate0 != 0) {
						final String elabMate = formatMate(String
								.valueOf(humanMate));
						setComment(game, elabMate);
					}
				}
				// Keyed by the node id of the annotated ply; a later entry with the same id
				// replaces the earlier one.
				if (commentKey != null) {
					comments.put(nodeId, new AnnotationEntry(commentKey, commentBegin, intendedComment));
				}
				// The variation is only played when a verdict was chosen and it names a move.
				if (commentKey != null && intendedMove != null && intendedMove.length() > 0) {
					playAnnotated(game, intendedMove, intendedCommentSuffix);
				}

				// These values become lastScore, lastMate and lastPostMate for the next ply's
				// comparisons.
				lastScore = humanScore;
				lastMate= humanMate;
				lastPostMate = line.isMate;
			}
			// Advances even after the engine list runs out, so the loop still reaches the last
			// index.
			game.moveForward();
		} while (game.currentIndex() != game.lastIndex() && !isUserStopped());
		return new MoveStats(depthSum, count);
	}

	/**
	 * Searches every position from the current one to the last index, one entry per ply. A mate or
	 * stalemate entry is added without a search.
	 */
	private List<AutoEngineMove> collectMoves(int movetime, Engine game, int index,
											  File bookFile) {
		StoreUtils.logToCrashlytics("AAC gEA");
		List<AutoEngineMove> moves = new ArrayList<AutoEngineMove>();
		int plyCount = game.plyCount();
		BookFileReader bookSearch = new BookFileReader(bookFile);
		do {
			engineLine = new AutoEngineMove(2);

			Position position = game.getPosition();
			String fen = position.toFen();
			boolean handleBook = bookSearch.containsEntry(fen);
			// The first book hit is not treated as a book move, which also clears firstMove for
			// the rest of the game.
			if (handleBook && firstMove) {
				// the first book position found is still analysed by the engine
				firstMove = false;
				handleBook = false;
			}
			if (position.isMate()) {
				engineLine.isMate = true;
			} else if (position.isStalemate()) {
				engineLine.isStaleMate = true;
			} else  {
				if (!handleBook) {
					// Blocks until bestmove, stop, or twice movetime, whichever comes first.
					startSearch("", fen, movetime);
					waitForBestMove(movetime);
				} else {
					// store the book move as the best engine move
					engineLine.moves[0] = Move.toUci(game.getPreviousMove());
					// A book move gets a score of 0 and the book flag, which lets validate accept
					// it without a second move.
					engineLine.centiPawns[0] = 0;
					engineLine.fen = fen;
					engineLine.isBookMove = true;
				}
			}
			log("add enginemove and move back " + engineLine);
			moves.add(engineLine);
			// Updates the board view, then moves forward; the returned value is the index before
			// the move.
			index = stepForward(game, index);
			// The second argument counts down by one per ply, giving the plies left to analyse.
			listener.onProgress(game.plyCount(),
					--plyCount);
			// Stops at the last ply, on user stop, or after abort().
			if (game.currentIndex() == game.lastIndex()
					|| isUserStopped() || stopped) {
				break;
			}
		}  while (true);
		return moves;
	}

	private boolean isSpecialMove(Move move) {
		return move.getPiece() == 5  && !move.isCapture();
	}

	/**
	 * Failures one to three are tolerated; the fourth in a row rethrows, and any valid line resets
	 * the count.
	 */
	private void validateOrRetry(AutoEngineMove line) throws UnknownAnalysisException {
		try {
			validate(line);
			failureCount = 0;
		} catch (UnknownAnalysisException e) {
			failureCount++;
			if (failureCount > 3) {
				throw e;
			}
		}
	}

	/**
	 * The property key is token + variant. A value with '|' yields one of its parts at random, and
	 * a missing or empty value falls back to token + "1".
	 */
	String pickVariant(Properties properties, String token, int variant) {
		String result;
		// A single value is returned as stored. A value such as "a|b" returns "a" or "b" at
		// random, trimmed.
		result = properties.getProperty(token + variant);
		if (result != null && result.length() > 0) {
			String [] subs = result.split("\\|");
			if (subs.length > 1) {
				result = subs[randomInt(0, subs.length  -1)].trim();
			}
		}
		else {
			result = pickVariant(properties, token, 1);
		}
		return result;
	}

	/**
	 * Both bounds are inclusive; randomInt(0, 2) returns 0, 1 or 2.
	 */
	public int randomInt(int start, int end) {
		return random.nextInt(end - start + 1) + start;
	}

	/**
	 * Shows the current position to the listener before stepping forward, and returns the index it
	 * had before the step.
	 */
	private int stepForward(Engine game, int state) {
		int result = game.currentIndex();
		if (state == result) {
			result = game.currentIndex();
		}
		listener.onBoardUpdate(game);
		game.moveForward();
		return result;
	}

	/**
	 * The command buffer is reused and emptied after each command. engineLine, mateFound and fen
	 * are reset before the position is sent, so info lines for this search land in fresh state.
	 * For a time of 500 the command is "go movetime 500".
	 */
	private void startSearch(String moves, String fen, int time) {
		String position;
		commandBuffer.append("position fen ");
		commandBuffer.append(fen);
		if (moves.length() > 0) {
			commandBuffer.append(" moves ");
			commandBuffer.append(moves);
		}
		position = commandBuffer.toString();
		commandBuffer.delete(0, commandBuffer.length());
		engineLine.reset();
		mateFound = false;
		setFen(fen);
		engine.sendLine(position);
		final String s = commandBuffer.append("go").append(" ").
				append("movetime").append(" ").append(time).toString();
		commandBuffer.delete(0, commandBuffer.length());
		engine.startSearch(s);
	}

	/**
	 * Waits at most twice movetime. It returns early when signalReady or stop notifies the lock;
	 * an interrupt is printed and the method simply returns.
	 */
	private void waitForBestMove(long movetime) {
		long adjustedMaxTime = 2 * movetime;
		try {
			synchronized (lock) {
				lock.wait(adjustedMaxTime);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The analysis runs on its own thread, so this call returns at once.
	 */
	public void  analyzeAsync(final int movetime, boolean withComments,
							  String engineName, File bookFile) {
		AnalysisThread thread = new AnalysisThread(this, movetime, withComments, engineName, bookFile);
		thread.start();
	}

	private boolean atLeast(float val, double target) {
		return val >= target;
	}

	/**
	 * Ahead by more than the margin for the mover; for example, a margin of 1.5 is passed by White
	 * at 2.0 and by Black at -2.0.
	 */
	public static boolean isBeyondMargin(float val, boolean isWhite, double margin) {
		return (isWhite && val > margin) || (!isWhite && val < -margin);
	}

	/**
	 * The mirror test: behind by more than the margin for the mover, for example White at -1.2
	 * with a margin of 1.0.
	 */
	public static boolean isBelowMargin(boolean isWhite, float val, double margin) {
		return (isWhite && val < -margin) || (!isWhite && val > margin);
	}

	/**
	 * True when the mate count favours the given side: positive for White, negative for Black.
	 */
	public static boolean isSign(boolean isWhite, int mate) {
		return (isWhite && mate > 0) || (!isWhite && mate < 0);
	}

	private void log(String msg) {
	}

	/**
	 * multiPv is stored before the engine starts so the uciok handler can send it. On an
	 * IOException the trace is printed and "uci" is not sent.
	 */
	private void startEngine(File engineFile, int multiPvArg) {
		try {
			multiPv = multiPvArg;
			engine.start(engineFile);
			engine.sendLine("uci");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
