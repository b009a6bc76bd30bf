/*
 * Plain holder with public, mutable fields; the only logic is in the constructor, which turns the
 * numeric ratings into display text and keeps every other value as passed.
 */
package com.dorvinex.common.pgn;

/**
 * One row of the games list: the headers of a game in a PGN file, its number in the file (gameNo,
 * from 0), the character offset of its first character (mark) and its 1-based first line
 * (startLineNumber), so that the game can be read again or cut out of the file.
 */
public class GameListObject {
    public String white;
    public String black;
    public String event;
    public String site;
    public String date;
    public String result;
    /** Null when the game gives no rating. */
    public String eloWhite;
    /**
     * Same rule as eloWhite.
     */
    public String eloBlack;
    public String annotator;
    public String round;
    public String eco;
    public int gameNo;
    /**
     * A long, so offsets past Integer.MAX_VALUE still fit.
     */
    public long mark;
    /**
     * 1-based, like the line numbers FileNameUtil.replaceGame and deleteGameText take.
     */
    public int startLineNumber;

    /**
     * A rating of 0 or less means none.
     */
    public GameListObject(String white, String black, String event, String site, String date, String result,
                          int whiteElo, int blackElo, String annotator, int gameNo, long mark, int startLineNumber) {
        this.white = white;
        this.black = black;
        this.event = event;
        this.site = site;
        this.date = date;
        this.result = result;
        // E.g. whiteElo 2450 gives "2450", while 0 or -1 gives null, so a missing rating never
        // shows as "0".
        this.eloWhite = whiteElo > 0 ? String.valueOf(whiteElo) : null;
        this.eloBlack = blackElo > 0 ? String.valueOf(blackElo) : null;
        this.annotator = annotator;
        this.gameNo = gameNo;
        this.mark = mark;
        this.startLineNumber = startLineNumber;
    }
}
