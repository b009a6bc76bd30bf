/*
 * Holds one game's PGN tag values and move text, renders them as PGN text, and carries them
 * between Android components as a Parcelable. toPgn (also reached through toString) always writes
 * the Event, Date, White, Black and Result tags, with Site between Event and Date when set. It
 * writes the other tags only when they have a value, then a blank line, the moves and the result.
 * writeToParcel and the Parcel constructor must keep the same field order, and PgnCreator rebuilds
 * instances through that constructor.
 */
package com.dorvinex.common.pgn;

import android.os.Parcel;
import android.os.Parcelable;

import app.chess.util.AppUtils;

public class PGN implements Parcelable {

	public String moves = "";
	public String white = "?";
	public String black = "?";
	public String event = "??";
	public String date = "??";
	public String startMoveNumber = "1";
	/**
	 * Null until set; toPgn replaces a null or empty value with "*" on the game it exports.
	 */
	public String result;
	public int ply;
	public String timeControl;
	public String whiteClock;
	public String blackClock;
	public String whiteElo;
	public String blackElo;
	public String fen;
	public int gameNumber;
	public String annotator;
	public String site;
	public String round;
	/**
	 * Starts empty, so no ECO tag is written until a code is assigned.
	 */
	public String eco="";
	public String whiteFed;
	public String blackFed;
	/**
	 * Zero means the FCGameId tag is left out of the export.
	 */
	public int fcGameId;
	
	
	/**
	 * Reads only the fields of the game argument, not of this object. For a game with moves "1. e4
	 * e5" and no result, the text ends with the header block, a blank line, then "1. e4 e5 * ".
	 * The fields ply, gameNumber, annotator and startMoveNumber are parcelled but never exported
	 * here.
	 */
	public String toPgn(PGN game) {
		
		StringBuilder sb = new StringBuilder();
		
		// Export the game
		sb.append("[Event " + quote(game.event) + "]" + '\n');
		// additional site header
		if (!AppUtils.isNullOrEmpty(game.site)) {
			sb.append("[Site " + quote(game.site) + "]" + '\n');
		}
		sb.append("[Date " + quote(game.date) + "]" + '\n');
		sb.append("[White " + quote(game.white) + "]" + '\n');
		sb.append("[Black " + quote(game.black) + "]" + '\n');
		// Writes "*" back into game.result, so later calls and parcelling also see it.
		if (AppUtils.isNullOrEmpty(game.result)) {
			game.result = "*";
		}
		sb.append("[Result " + quote(game.result) + "]" + '\n');
		
		if (!AppUtils.isNullOrEmpty(game.whiteElo)) {
			sb.append("[WhiteElo " + quote(game.whiteElo) + "]" + '\n');
		}
		if (!AppUtils.isNullOrEmpty(game.blackElo)) {
			sb.append("[BlackElo " + quote(game.blackElo) + "]" + '\n');
		}
		if (!AppUtils.isNullOrEmpty(game.eco)) {
			sb.append("[ECO " + quote(game.eco) + "]" + '\n');
		}
		if (!AppUtils.isNullOrEmpty(game.round)) {
			sb.append("[Round " + quote(game.round) + "]" + '\n');
		}
		
		if (!AppUtils.isNullOrEmpty(game.fen)) {
			sb.append("[FEN " + quote(game.fen) + "]" + '\n');
		}
		
		if (!AppUtils.isNullOrEmpty(game.whiteFed)) {
			sb.append("[WhiteFed " + quote(game.whiteFed) + "]" + '\n');
		}
		
		if (!AppUtils.isNullOrEmpty(game.blackFed)) {
			sb.append("[BlackFed " + quote(game.blackFed) + "]" + '\n');
		}
		
		if (!AppUtils.isNullOrEmpty(game.whiteClock)) {
			sb.append("[WhiteClock " + quote(game.whiteClock) + "]" + '\n');
		}
		
		if (!AppUtils.isNullOrEmpty(game.blackClock)) {
			sb.append("[BlackClock " + quote(game.blackClock) + "]" + '\n');
		}
		
		if (game.fcGameId != 0) {
			sb.append("[FCGameId " + quote(String.valueOf(game.fcGameId)) + "]" + '\n');
		}
		
		if (!AppUtils.isNullOrEmpty(game.timeControl)) {
			sb.append("[TimeControl " + quote(game.timeControl) + "]" + '\n');
		}
		sb.append('\n');
		// A null move text leaves only the result after the blank line.
		if (game.moves != null) {
			sb.append(game.moves);
		}
		sb.append(" " + game.result + " ");
		return sb.toString();
	}
	
	public PGN() {
		
	}
	
	/**
	 * Escapes backslashes before quotes so the backslashes added for quotes are not doubled again;
	 * a"b becomes "a\"b". The value must not be null, because calling replace on null throws a
	 * NullPointerException.
	 */
	private String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
	
	@Override
	public String toString() {
		return toPgn(this);
	}
	public static final Parcelable.Creator<PGN> CREATOR
     = new PgnCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The 16 strings are written in the same order that the Parcel constructor reads them by
		// index; the three ints and three strings that follow must also be read back in this
		// order.
		dest.writeStringArray(new String[] {moves, white, black, eco, result, event, whiteElo, blackElo, fen, date, startMoveNumber, annotator, site, round, whiteFed, blackFed});
		dest.writeInt(gameNumber);
		dest.writeInt(ply);
		dest.writeInt(fcGameId);
		dest.writeString(whiteClock);
		dest.writeString(blackClock);
		dest.writeString(timeControl);
	}
	
	public PGN(Parcel in) {
		// The length 16 must match the length of the array that writeToParcel writes.
		String[] data = new String[16];
		in.readStringArray(data);
		moves = data[0];
		white = data[1];
		black = data[2];
		eco = data[3];
		result = data[4];
		event = data[5];
		whiteElo = data[6];
		blackElo = data[7];
		fen = data[8];
		date = data[9];
		startMoveNumber = data[10];
		annotator = data[11];
		site = data[12];
		round = data[13];
		whiteFed = data[14];
		blackFed = data[15];
		gameNumber = in.readInt();
		ply = in.readInt();
		fcGameId = in.readInt();
		whiteClock = in.readString();
		blackClock = in.readString();
		timeControl = in.readString();
	}


}
