package com.dorvinex.common.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import app.chess.util.AppUtils;
import app.chess.util.ColorRes;
import app.chess.util.StringRes;

import chesslib.Squares;
import chess.game.Engine;
import chesslib.game.PgnTags;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.pgn.PGNReader;
import galtetix.pgn.PGNWriter;
import galtetix.position.FEN;
import galtetix.position.NAG;
import galtetix.position.Position;

import com.crashlytics.android.Crashlytics;
import com.dorvinex.common.util.FileUtil;
import com.dorvinex.common.util.MoveParser;
import com.dorvinex.common.util.PGNUtil;
import com.dorvinex.common.util.SharedPrefsCompat;
import com.dorvinex.common.util.UriPathUtil;
import com.dorvinex.common.views.BaseBoardView;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

@SuppressWarnings({"deprecation", "rawtypes"})
public class PgnGameUtil {
    public static Engine currentGame;
    public static String currentFen;
	public static SpannableStringBuilder pgnText = new SpannableStringBuilder();
    public static HashMap<Integer,NodeLengthInfo> nodeLengths = new HashMap<>();
    public static List<Integer> nodeIds = new ArrayList<>();
    private static final String TAG = PgnGameUtil.class.getSimpleName();
    static ForegroundColorSpan moveNotationFgSpan;
    static BackgroundColorSpan moveHighlightSpan;
    protected static int commentColor;
    static int clockColor;
    private static ForegroundColorSpan commentSpan;
    public static int highlightStart;
    protected static boolean flipped;
    public static boolean allowReorder = false;
    public static final Charset UTF8_CHARSET = Charset.forName("utf-8");
    private static final Pattern nonSlugPattern = Pattern.compile("[^\\w-]");
    private static final Pattern whitespacePattern = Pattern.compile("[\\s]");

	public PgnGameUtil(Context context, boolean flipped) {
        commentColor = context.getResources().getColor(ColorRes.comment_highlight);
        moveNotationColor = context.getResources().getColor(ColorRes.move_notation_highlight);
        moveNotationFgColor = context.getResources().getColor(ColorRes.move_notation_highlight_foreground);
        clockColor = context.getResources().getColor(ColorRes.clock_notation_highlight);
        moveHighlightSpan = new BackgroundColorSpan(moveNotationColor);
        moveNotationFgSpan = new ForegroundColorSpan(moveNotationFgColor);
        commentSpan = new ForegroundColorSpan(commentColor);
        PgnGameUtil.flipped = flipped;
    }

    protected int moveNotationColor;

    private final int moveNotationFgColor;

    static String resolveIntentPath(Context context, Intent intent) throws IOException {
        String path = null;
        String scheme = intent.getScheme();
        Uri data = intent.getData();
        if (isHttpScheme(scheme)) {
            // cloud file
            path = intent.getDataString();
        } else if (isFileScheme(scheme) || scheme == null) {
            if (data != null) {
            	path = data.getEncodedPath();
                if (path != null) {
                    path = Uri.decode(path);
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				path = getRealFilePath(context, data);
                // no usable .pgn file path: copy the content into a local file
                if (TextUtils.isEmpty(path) ||
						!path.contains(".pgn") || !path.startsWith("/")) {
					path = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "at_import.pgn";
                    String data1 = readUriContent(context, data);
                    if ( ! TextUtils.isEmpty(data1)) {
                        FileUtil.writeFile(path, data1);
                    }
                }
        }
        return path;
    }

	public static IncomingExtras parseIncomingExtras(Context context, Intent intent) {
		IncomingExtras incomingExtras = null;
		if (intent != null) {
			incomingExtras = new IncomingExtras();
			String pgnOrFen = null;
			String path = null;
			try {
				Uri uri = intent.getData();
				Bundle extras = intent.getExtras();
				if (uri != null) {
					String scheme = intent.getScheme();
					path = PgnGameUtil.resolveIntentPath(context, intent);
					if (path == null && isFileScheme(scheme)) {
						pgnOrFen = readUriContent(context, uri);
					}
				} else {
					String type = intent.getType();
					String subject = intent.getStringExtra(Intent.EXTRA_TEXT);
					AppUtils.logToCrashlytics("NCC gpofi type " + type + " xt " + subject + " ac " + intent.getAction());
					IncomingExtras ie = parseIntentExtras(context, intent);
					if (ie != null) {
						return ie;
					}

					if ("text/plain".equals(type)) {
						if (subject != null && !subject.startsWith("http")) {
							pgnOrFen = subject;
						}
					}

				}
			} catch (IOException e) {
				Crashlytics.logException(e);
			} catch (SecurityException ex) {
				Crashlytics.logException(ex);
			}

			incomingExtras.pgnOrFen = pgnOrFen;
			incomingExtras.filename = path;
		}
		return incomingExtras;
	}

	public static boolean loadPgn(String pgn) {
		pgn = AppUtils.stripInvisibleChars(pgn);
		nodeLengths = new HashMap<>();
		pgnText.clear();
		nodeIds.clear();
		InputStream turnStream = new ByteArrayInputStream(pgn.getBytes());
		PGNReader parser = new PGNReader(turnStream, null);
		currentGame = parser.readGame();
		if (currentGame != null) {
			currentGame.goToRoot();
			currentFen = currentGame.getPosition().toFen();
		} else {
			return false;
		}
		return true;
	}

	public static byte[] fenToPieceBytes(String fen) {
		char[] fenChars = fen.toCharArray();
		byte[] piecesCode = new byte[64];
		int col = 0;
		int line = 0;
		int linearPos;
		for (int i = 0; i < fenChars.length; i++) {
			char c = fenChars[i];
			if (c == ' ')
				break;
			if (c == '/') { // passa pra próxima linha
				col = 0;
				line++;
			} else if (AppUtils.isDigitChar(c)) {
				col += Character.digit(c, 10);
			} else {
				int pieceType = AppUtils.pieceValue(c);
				if (pieceType != -1) {
					linearPos = col + line * 8;
					if (linearPos < 64) {
						if (Character.isLowerCase(c)) {
							pieceType += 20;
							piecesCode[linearPos] = (byte) pieceType;
						} else {
							pieceType += 10;
							piecesCode[linearPos] = (byte) pieceType;
						}
					}
					col++;
				}
			}
		}
		return piecesCode;
	}

	
	public static boolean hasMoves(Engine game) {
		if (game == null || game.getTree() == null || game.getTree().getRoot() == null || game.getTree().getRoot().getChildCount() <= 0) {
			return false;
		}
		return true;
	}

	private static boolean isFileScheme(String scheme) {
		return ContentResolver.SCHEME_FILE.equals(scheme);
	}

	private static boolean isHttpScheme(String scheme) {
		return "http".equals(scheme) || "https".equals(scheme);
	}

	public static SpannableStringBuilder getGameText() {        
		return buildGameText(currentGame);
	}

    public static boolean isWhiteToMove(){
    	return currentGame != null && currentGame.getPosition() != null && currentGame.getPosition().getToPlay() == 0;
    }

	public static final String getFenExtra(Context context,
			Intent getIntent) {
		String fen = null;
		if (getIntent != null) {
			String type = getIntent.getType();
			if ("application/x-chess-fen".equals(type)) {
				// LOAD FEN EXTRA
				fen = getIntent.getStringExtra(Intent.EXTRA_TEXT);
			}
		}
		return fen;
	}

	public static boolean hasCommentsOrNags() {
		if (! TextUtils.isEmpty(currentGame.getGameComment()) 
				&& !AppUtils.isNumeric(currentGame.getGameComment()) 
					&& !currentGame.getGameComment().contains("%clk")) {
			return true;
		}
		
		if (currentGame.getNags() != null && currentGame.getNags().length > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean hasCurrentMoves() {
		return hasMoves(currentGame);
	}

	private static boolean isNullOrEmpty(String st) {
		return st == null || st.length() == 0;
	}
	
	public static boolean isStepReversible(Engine game) {
		Engine temp = game;
		boolean reversible = true;
		int startIndex = -1;
		if (temp != null) {
			startIndex = temp.getIndex();	
			temp.moveForward();
			temp.moveBack();
			int indexAfter = temp.getIndex();
			temp.goToIndex(startIndex); // restore the original node
			if (startIndex != indexAfter) {
				reversible = false;
			}
		}
		return reversible;
	}

	public static boolean isAtVariationRoot(Engine game) {
		Engine temp = game;
		boolean isAtVarRoot = false;
		int index = -1;
		if (temp != null) {
			index = temp.getIndex();	
			temp.goToRoot();
			while (temp.goToVariation(0)) {				
				if (index == temp.getIndex()){
					isAtVarRoot = true;
					break;
				}
			}
			temp.goToIndex(index); // restore the original node
		}
		return isAtVarRoot;
	}

	static IncomingExtras parseIntentExtras(Context context, Intent intent) throws IOException {
		Bundle extras;
		String subject;
		IncomingExtras incomingExtras = null;
		String type = intent.getType();
		subject = intent.getStringExtra(Intent.EXTRA_TEXT);
		AppUtils.logToCrashlytics("NCC gpofi type " + type + " xt " + subject + " ac " + intent.getAction());
		boolean isKnownType =
				"application/x-chess-pgn".equals(type)
						|| "application/x-chess-fen".equals(type);
		boolean isSendOrViewAction =
				Intent.ACTION_SEND.equals(intent.getAction())
						|| Intent.ACTION_VIEW.equals(intent.getAction());
		if (isSendOrViewAction && isKnownType) {
			incomingExtras = new IncomingExtras();
			extras = intent.getExtras();
			if (Intent.ACTION_SEND.equals(intent.getAction())
					&& extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				incomingExtras.filename = resolveIntentPath(context, new Intent().setData((Uri) extras.get(Intent.EXTRA_STREAM)));
			} else {
				int plyNum = intent.getIntExtra("KEY_PLY_NUM", -1);
				if (plyNum != -1){
					incomingExtras.plyNum = String.valueOf(plyNum);					
				}
				incomingExtras.colorStr = String.valueOf(intent.getIntExtra("KEY_COLOR", -1));
				incomingExtras.isFlipped = intent.getBooleanExtra("KEY_FLIPPED", false);
				incomingExtras.pgnOrFen = subject;
			}
		}
		return incomingExtras;
	}

	public static String todayDate() {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
	}

	public static SpannableStringBuilder buildGameText(Engine game) {
		if (game != null) {
			int currIndex = game.getIndex();
			return highlightNode(currIndex);
		}
		return null;
	}

	public static String getMoveListText() {
        return buildMoveList(currentGame);
    }

	public static String toPgnString(Engine game) {
		String pgnText = null;
		if (game != null) {
			StringWriter sw = new StringWriter();
			PGNWriter pgnWriter = new PGNWriter(sw);
			pgnWriter.writeGame(game.getTree());
			pgnText = sw.toString();
		}
		return pgnText;
	}
	
	public static String buildMoveList(Engine game) {
		int currentIndex = game.getIndex();
		Engine g2 = new Engine(game.getTree());
		g2.goToIndex(currentIndex);
		StringBuilder acc = new StringBuilder();
		List<String> movesMade = new ArrayList<>();

		// walk back to the root, collecting the moves in reverse order
		do {
			Move m = g2.getCurrentMove();
			if (m != null) {
				if (m.isNullMove()) {
    				acc.append("0000");
    			} else {
					acc.append(Squares.toSquareName(m.getFrom()));
					acc.append(Squares.toSquareName(m.getTo()));
					int promotionPiece = m.getPromotionPiece();
					if (promotionPiece != 0) {
						acc.append(Squares.promotionSuffix(promotionPiece, 1));
					}
				}
				movesMade.add(acc.toString());
				acc.delete(0, acc.length());
			}
		} while (g2.moveBackIfPossible());
		acc.delete(0, acc.length());
		Collections.reverse(movesMade);
		for (String m : movesMade) {
            acc.append(m).append(' ');
        }
        if (acc.length() > 0) {
            acc.deleteCharAt(acc.length()-1);
        }
		return acc.toString();
	}

	public static String readUriContent(Context context, Uri uri) throws IOException {
        String readData = null;
        AppUtils.logToCrashlytics("NCC rID");
		try {
			ContentResolver contentResolver = context.getContentResolver();
            ByteArrayOutputStream acc = new ByteArrayOutputStream();
            try (InputStream is = contentResolver.openInputStream(uri)) {
                for (;;) {
                    byte[] buffer = new byte[16 * 1024];
                    int readBytes = is.read(buffer);
                    if (readBytes <= 0)
                        break;
                    acc.write(buffer, 0, readBytes);
                }
            }
            // Decoded once, so a character split between two reads stays whole.
            readData = new String(acc.toByteArray());
		} catch (OutOfMemoryError ooe) {
			Toast.makeText(context, StringRes.error, Toast.LENGTH_LONG).show();
		}
		return readData;
	}

	static String getRealFilePath(Context context, Uri uri) {
		String path = null;

		try {
			path = UriPathUtil.getFilePath(context, uri);

			if (path == null && uri.getPath() != null
					&& "com.android.chrome.FileProvider".equals(uri.getAuthority())
					&& uri.getPath().contains("/downloads")) {
				path = Environment.getExternalStorageDirectory().toString() +  "/Download/" + uri.getLastPathSegment();
			}

		} catch (Exception e) {
			AppUtils.logToCrashlytics("getRealFilePath err: " + "path " + uri.getPath() + " data " + uri);

			if (Fabric.isInitialized()) {
				Crashlytics.logException(e);
			}
			path = uri.getPath();
			if (path != null && path.contains("/storage/")) {
				int storageIndex = path.indexOf("/storage/");
				path = path.substring(storageIndex);
			}
		}
		return path;
	}

	public static String buildFileName(Engine game) {
		String wh = game.getWhite();
		if (wh == null || "?".equals(wh)) wh = "AnalyzeThis";
		String bl = game.getBlack();
		if (bl == null || "?".equals(bl)) bl = "game";
		String filename = wh.toLowerCase() + " " + bl.toLowerCase();
		return PgnGameUtil.toSlug(filename);
	}

	public static String toSlug(String input) {
		String nowhitespace = whitespacePattern.matcher(input).replaceAll("-")
				.replaceAll("\u00A0", "-");
		String normalized = Normalizer.normalize(nowhitespace, Normalizer.Form.NFD);
		return nonSlugPattern.matcher(normalized).replaceAll("").toLowerCase(Locale.ENGLISH);
	}

	public static String getPgnText() {
		String pgnText = null;
		if (currentGame != null) {
			StringWriter sw = new StringWriter();
			PGNWriter pgnWriter = new PGNWriter(sw);
			pgnWriter.writeGame(currentGame.getTree());
			pgnText = sw.toString();
		}
		return pgnText;
	}

	public static String savePgnToPrefs(Context context) {
		String text = null;
		if (currentGame != null) {
			try {
				text = getPgnText();
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("last_game", text);
				ed.putInt("last_node", currentGame.getIndex());
				SharedPrefsCompat.applyPreferences(ed);
			} catch (IllegalArgumentException e) {
				System.out.println("Error while saving PGN");
				e.printStackTrace();
			}
		}
		return text;
	}
	
	public static int[] toBoardIndices(boolean flipped, int toIndexX,
			int toIndexY, int fromIndexX, int fromIndexY) {
		int[] flipIndexes = new int[2];
        int x0 = (flipped ? 7 - fromIndexX : fromIndexX);
        int y0 = (flipped ? 7 - fromIndexY : fromIndexY);
        int x1 = (flipped ? 7 - toIndexX : toIndexX);
        int y1 = (flipped ? 7 - toIndexY : toIndexY);
        flipIndexes[0] = 64 - (y0 * 8 + 8 - x0);
        flipIndexes[1] = 64 - (y1 * 8 + 8 - x1);
		return flipIndexes;
	}
	
	public static int applyMove(int from, int to, int promotion) throws IllegalMoveException {
		return applyMoveInGame(from, to, promotion, currentGame);
	}
	
	@SuppressWarnings("deprecation")
	public static Engine parseGameFromText(String pgnText) {
		if (pgnText.startsWith("1.")) {
			pgnText = "[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[Result \"*\"]\n\n" + pgnText;
		}
		pgnText = AppUtils.stripInvisibleChars(pgnText);
		InputStream turnStream = new ByteArrayInputStream(pgnText.getBytes(PgnGameUtil.UTF8_CHARSET));
		PGNReader parser = new PGNReader(turnStream, null, PgnGameUtil.UTF8_CHARSET);
		Engine game = parser.readGame();
		if (game != null) {
			game.goToRoot();
		}
		return game;
	}	
	
	public static int applyMoveInGame(int from, int to, int promotion, Engine game) throws IllegalMoveException {
		Position pos = game.getPosition();
		char[] chars = pos.getLegalMoves();
		for (int i = 0; i < chars.length; i++) {
			char m = chars[i];
			if (Move.fromSquare(m) == from) {
				if (Move.toSquare(m) == to) {
					boolean isPromotion = Move.isPromotion(m);
					if (isPromotion && promotion == -1) {
						// promotion piece still has to be chosen
						return 3;
					}
					if (isPromotion) {
						int promPiece = 4 - promotion;
						m = pos.findMove(from, to, promPiece);
					}
					if (!Move.isRealMove(m)) {
						throw new IllegalMoveException(m);
					}
					// check if move is already in list
					int findMoveInMovelist = findMoveIndex(m, game);
					if (findMoveInMovelist == -1 || allowReorder) {
						pos.playMove(m);
						// update result
						if (isAtVariationRoot(game)) {
							String result = game.getResult();
							if (pos.isMate()) {
								result = (pos.getToPlay() == 0 ? "0-1" : "1-0");
							} else if (pos.isStalemate()) {
								result = "1/2-1/2";
							}
							game.setTag("Result", result);
						}
					} else {
						// move already exists, go to it
						game.goToVariation(findMoveInMovelist);
					}
					return 1;
				}
			}
		}
		
		throw new IllegalMoveException("from " + Squares.toSquareName(from) + " to " + Squares.toSquareName(to)
        		+ " lastmove " + game.getCurrentMove());

	}

	public static HashMap getGameTags() {
		HashMap tags = new HashMap();
		List<String> descTags = new ArrayList<>();
		if (currentGame != null) {
			String val;
			for (int i=0; i<PgnTags.names.length; i++) {
				String tag = PgnTags.names[i];
				val = currentGame.getTag(tag);
				if ("Date".equals(tag) && "????.??.??".equals(val)) {
					val = todayDate();
				}
				tags.put(tag, val);
				descTags.add(tag);
			}
			
			Engine g = new Engine(currentGame.getTree());
			if (g.getPosition() != null && !g.getPosition().isStartPosition()) {
				tags.put("FEN", FEN.toFen(g.getPosition()));
				descTags.add("FEN");
			}
			
			String[] otherTags = currentGame.getTagNames();
			for (int i=0; i<otherTags.length; i++) {
				String tag = otherTags[i];
				if ( ! descTags.contains(tag)) {
					tags.put(tag, currentGame.getTag(tag));	
					descTags.add(tag);
				}
			}
		}
		return tags;
	}

	public static String getWrappedPgn() {
        StringBuilder pgnText = new StringBuilder();
        if (currentGame != null) {
            Engine g2 = (new Engine(currentGame.getTree()));
            String gameComment = g2.getGameComment();
            if (gameComment != null) {
                pgnText.append('{').append(gameComment).append('}')
                .append(" ");
            }
            g2.traverse(new PlainTextMoveVisitor(pgnText), true);
        }
        wrapLines(pgnText);
        return pgnText.toString();
    }

    public static void trimVariations(Engine game) {
		if (game != null) {
            int index = game.getIndex();
			if (game.hasVariations()) {
                game.removeVariations();
                game.goToIndex(index); // restore the current node
            }
		}
	}

	private static int findMoveIndex(char m, Engine game) {
		if (game != null) {
			char[] moves = game.getVariationMoves();
			for (int i = 0; i < moves.length; i++) {
				char c = moves[i];
				if (c == m) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int[] squareToCoords(int i, boolean flip) {
	    int[] animCoord = new int[]{-1, -1};
		int divBy8 = i / 8;
		int restDiv = i % 8;
		int x = (restDiv);
		int y = (7 - divBy8);
		if (flip) {
			x = 7 - restDiv;
			y = 7 - y;
		}
		animCoord[0] = x;
		animCoord[1] = y;
		return animCoord;
	}

	public static String getHeaderText(boolean showEvent, boolean dateInHeader,
																		 boolean useColons) {
		return formatHeader(showEvent, dateInHeader, useColons, currentGame);
	}

	public static String formatHeader(boolean dateInEvent, boolean dateInHeader,
																		boolean namesSlashes, Engine g2) {
		return formatHeaderFull(dateInEvent, dateInHeader, namesSlashes, g2, false, null, null);
	}

	public static String formatHeaderFull(boolean dateInEvent, boolean dateInHeader,
																				boolean namesSlashes, Engine g2, boolean addRatings,
																				String wPre, String bPre) {
		if (g2 == null) return null;

		String result = g2.getResult();
		if ("1/2-1/2".equals(result)) {
			result = "\u00bd-\u00bd";
		}
		String wh = g2.getWhite();
		String bl = g2.getBlack();
		String event = g2.getEvent();
		String date = g2.getDate();
		if (namesSlashes) {
			wh = PGNUtil.extractPlayerName(wh);
			bl = PGNUtil.extractPlayerName(bl);
		}
		if (addRatings) {
			if (g2.getWhiteElo() > 0) {
				wh += " " + g2.getWhiteElo();
			}
			if (g2.getBlackElo() > 0) {
				bl += " " + g2.getBlackElo();
			}
		}
		if (wPre != null) wh = wPre + wh;
		if (bPre != null) bl = bPre + bl;
		StringBuilder sb = new StringBuilder();
		if ("?".equals(wh) && "?".equals(bl)) {
			// no header
		} else {
			sb.append(wh);
			sb.append(' ');
			sb.append(result);
			sb.append(' ');
			sb.append(bl);
			
			if (!"?".equals(event) && dateInEvent) {
				sb.append(',');
				sb.append(' ');
				sb.append(event);
				sb.append(',');
			}
			if (dateInHeader) {
				sb.append(' ');
				sb.append(date);
			}
		}
		return sb.toString();
	}


	public static void reloadGame(LoadListener from) {
        loadGameIntoView(from, currentGame, true);
	}

	public static void reloadCurrentGame(LoadListener from, boolean resetReview) {
		loadGameIntoView(from, currentGame, resetReview);
	}

	public static void loadGameIntoView(LoadListener from, Engine game,
																			boolean resetReview) {
		pgnText.clear();
		nodeIds.clear();

		if (game != null) {
			CommentFormatter.ClockInfo clockInfo = CommentFormatter.parseClockInfo(game.getTag("TimeControl"));
			Engine iterated = new Engine(game.getTree());

			String gameComment = iterated.getGameComment();
			if (! TextUtils.isEmpty(gameComment)) {
				pgnText.append(gameComment).append(' ');
			}
			SpannableMoveVisitor walk = new SpannableMoveVisitor(clockInfo,
					iterated, from, game, resetReview);
			iterated.traverse(walk, true);
			pgnText.append('\n').append(iterated.getResult());
		}
	}

	public static SpannableStringBuilder highlightNode(int nodeIndex) {
		pgnText.removeSpan(moveHighlightSpan);
        pgnText.removeSpan(moveNotationFgSpan);
		NodeLengthInfo nodeLengthInfo = nodeLengths.get(nodeIndex);
		highlightStart = 0;
		if (nodeLengthInfo != null) {
            pgnText.setSpan(moveHighlightSpan,
                    nodeLengthInfo.start, nodeLengthInfo.end, 0);
            pgnText.setSpan(moveNotationFgSpan, nodeLengthInfo.start, nodeLengthInfo.end, 0);
            highlightStart = nodeLengthInfo.start;
        }
		return pgnText;
	}

	public static class NodeLengthInfo {
        public int start;
        public int end;


        public NodeLengthInfo(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return "NodeLengthInfo [l0=" + start + ", l1=" + end + "]";
        }
    }

	public static final class MoveClickSpan extends ClickableSpan {
		private final int nodeIndex;
		private final LoadListener listener;
		private final Engine game;
		
		public MoveClickSpan(int nodeIndex, LoadListener listener, Engine g) {
			this.nodeIndex = nodeIndex;
			this.listener = listener;
			this.game = g;
		}
		
		@Override
		public void onClick(View widget) {
			listener.onClear();
			boolean isSameNode = game.getIndex() == nodeIndex;
			game.goToIndex(nodeIndex);
			listener.onLoadComplete(isSameNode);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

	public static Move playMoveInGame(String moveText, Engine game)
			throws IllegalMoveException {
		Move wmove = null;
		if (!isNullOrEmpty(moveText)) {
			int fromSquare = Squares.toSquareIndex(moveText
					.substring(0, 2));
			int toSquare = Squares.toSquareIndex(moveText.substring(2,
					4));
			int promotion = -1;
			if (moveText.length() == 5) {
				char promoKey = moveText.charAt(4);
				promotion = promotionPieceIndex(promoKey);

			}
			applyMoveInGame(fromSquare, toSquare, promotion, game);
		}
		return wmove;
	}

	static int promotionPieceIndex(char c) {
		switch (c) {
		case 'q':
			return 0;
		case 'n':
			return 3;
		case 'r':
			return 1;
		case 'b':
			return 2;
		default:
			return -1;
		}
	}

	public static Move playMove(String moveText) throws IllegalMoveException {
		return playMoveInGame(moveText, currentGame);
	}

	public static void replayMoves(String commaSeparatedMoves, String customComment, String oldComment) {
		StringTokenizer tk = new StringTokenizer(commaSeparatedMoves);
		boolean hasCommented = false;
		while (tk.hasMoreElements()) {
			String nextElement = (String) tk.nextElement();
			int fromPiece = -1, toPiece = -1, promotion = -1;
			if (!TextUtils.isEmpty(nextElement)) {
				String fromSquare = nextElement.substring(0, 2);
				fromPiece = Squares.toSquareIndex(fromSquare);
				String toSquare = nextElement.substring(2, 4);
				toPiece = Squares.toSquareIndex(toSquare);
				Position position = PgnGameUtil.currentGame.getPosition();
				char movesz[] = position.getLegalMoves();
				if (nextElement.length() == 5) {
					promotion = promotionPieceIndex(nextElement.charAt(4));
				} 
				for (int i = 0; i < movesz.length; i++) {
					char m = movesz[i];
					if (Move.fromSquare(m) == fromPiece) {
						if (Move.toSquare(m) == toPiece) {
							if (Move.isPromotion(m)) {
								m = position.findMove(fromPiece, toPiece, 4- promotion);
							}
							try {
								position.playMove(m);
								if (!hasCommented) {
									hasCommented = true;
									// add comments only in first half move
						            if ( ! TextUtils.isEmpty(customComment)) {
						            	PgnGameUtil.currentGame.addComment(customComment);	
						            }
								}
							} catch (IllegalMoveException e) {
								e.printStackTrace();
							}
							// One move is played per element; a promotion's other pieces share its squares.
							break;
						}
					}
				}
			}
		}
		
		if ( ! TextUtils.isEmpty(oldComment)) {
			PgnGameUtil.currentGame.setComment(oldComment);	
		}
		
	}

	public static String toPgnString(Engine game, int notation, boolean writerOption) {
		String pgnText = null;
		if (game != null) {
			StringWriter sw = new StringWriter();
			PGNWriter pgnWriter = new PGNWriter(sw, notation);
			pgnWriter.setOmitAnnotations(writerOption);
			pgnWriter.writeGame(game.getTree());
			pgnText = sw.toString();
		}
		return pgnText;
	}

	public static String getLastGame(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("last_game", null);
	}

	public static void setGameTags(Map<String, String> tags) {
		if (currentGame != null) {
			for (int i = 0; i < PgnTags.names.length; i++) {
				String tag = PgnTags.names[i];
				currentGame.setTag(tag, tags.get(tag));
			}
		}
	}

	// replaces a space with a line break roughly every 80 characters
	private static StringBuilder wrapLines(StringBuilder text) {
		int pos = 0;
		while (true) {
			pos += 80;
			pos = text.indexOf(" ", pos);
			if (pos == -1) {
				return text;
			}
			text.replace(pos, pos + 1, "\n");
		}
	}

	public static String[] getVariationMoveTexts(int notation, Engine game) {
		if (game != null) {
			int count = game.getVariationCount();
			if (count > 1) {
				String[] texts = new String[count];
				for (int i = 0; i < count; i++) {
					Move move = game.getNextMove(i);
					if (move != null) {
						int index = game.getIndex();
						game.goToVariation(i);
						char[] nags = game.getNags();
						if (nags != null && nags.length > 0) {
							texts[i] = move.getSan(notation) + NAG.toSymbol(nags[0]);
						} else {
							texts[i] = move.getSan(notation);
						}
						game.goToIndex(index);
					}
				}
				return texts;
			}
		}
		return null;
	}

	public static StringBuilder appendSanMoves(String commaSeparatedMoves, StringBuilder sb,
			String fen, int notation) {
		// need fen for context
		if (currentGame != null && fen != null && fen.length() > 0) {
			StringTokenizer tk = new StringTokenizer(commaSeparatedMoves);
			try {
				Position p = new Position(fen);
				String namePlayerLast = "Black";
				int moveCount = (p.getPly() + 1) / 2;
				String moveSeparator = ". ";
				boolean turnOnStart = p.getToPlay() == 0;
				if (turnOnStart) {
					namePlayerLast = "";
					moveCount++;
					moveSeparator = ". ";
				} else {
					moveSeparator = "... ";
				}
				char m;
				int step = 0;
				while (tk.hasMoreElements()) {
					String nextElement = (String) tk.nextElement();
					m = MoveParser.parseMove(nextElement, p);
					if (m == '\u0001') {
						break;
					}
					if (!Move.isRealMove(m)) {
						System.out.println("Invalid move " + m);
						break;
					}

					if (step % 2 == 0) {
						sb.append(moveCount);
						sb.append(moveSeparator);
						moveCount++;
					}

					try {
						p.playMove(m);
						Move lastMove = p.getLastMove();
						if (lastMove != null) {
							String san = lastMove.getSan(notation);
							sb.append(san);
						} else {
							sb.append("--");
						}
						sb.append(' ');
						if ("Black".equals(namePlayerLast) && step == 0) {
							namePlayerLast = "";
							moveSeparator = ". ";
						} else {
							step++;
						}
					} catch (IllegalMoveException e1) {
						e1.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						break;
					}
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

    public static void showOnBoard(Engine g, boolean addToHistory,
                                   BaseBoardView boardView, boolean shouldAnnotate) {
        Move lastMove = null;
        String currFen = null;
        if (g != null && g.getPosition() != null) {
            lastMove = g.getPosition().getLastMove();
            currFen = g.getPosition().toFen();
        }
        boardView.postMove(addToHistory, lastMove, currFen, shouldAnnotate);
    }

	public static Engine copyGameUpToNode(Engine game, int altBranchNode) {
		final Engine g2 = new Engine();
		game.goToIndex(altBranchNode);
		game.moveBackIfPossible();
		copyHeaders(g2, game);
		g2.setTag("FEN", game.getPosition().toFen());
		copyCommentAndMoves(game, g2, altBranchNode);
		return g2;
	}

	private static void copyHeaders(Engine g2, Engine g) {
		String[] tags = g.getTagNames();
		for (int i = 0; i < tags.length; i++) {
			String currentTag = tags[i];
			g2.setTag(currentTag, g.getTag(currentTag));
		}
	}

	public static void finalizeGame(final Engine g) {
		if (g != null) {
			g.removeVariations();
		}
	}

	private static void copyCommentAndMoves(Engine game,
																							final Engine g2, int startNode) {
		String gameComment = game.getGameComment();
		if (gameComment != null) {
			g2.setGameComment(gameComment);
		}
		game.traverse(new LimitedMoveVisitor(game, startNode, g2), true);
	}

    public static Engine copyGameForSaving(LoadListener from, Engine game) {

        pgnText.clear();
        nodeIds.clear();

        final Engine g2 = new Engine();

        if (game != null) {
            copyHeaders(g2, game);
            game.goToRoot();
            if (!game.getPosition().isStartPosition()) {
				g2.setTag("FEN", game.getPosition().toFen());
			}
            game.traverse(new MoveReplayVisitor(g2, game), false);
			pgnText.append('\n').append(game.getResult());

        }
        return g2;
    }

	public static class IncomingExtras {
		public String pgnOrFen;
		public String filename;
		public String plyNum;
		public String colorStr;
		public boolean isFlipped;

		@Override
		public String toString() {
			return "IncomingExtras{" +
					"pgnOrFen='" + pgnOrFen + '\'' +
					", filename='" + filename + '\'' +
					", plyNum='" + plyNum + '\'' +
					", colorStr='" + colorStr + '\'' +
					", isFlipped=" + isFlipped +
					'}';
		}
	}
}
