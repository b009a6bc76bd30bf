/*
 * Mutable per-position result with one array slot per principal variation, sized by multiPv in the
 * constructor; reset and clearMoves empty it for reuse without changing that size.
 */
package com.dorvinex.analysis.autoanalysis;

import java.util.Arrays;

/**
 * Holds different variants and evaluation data for a position.
 */
public class AutoEngineMove {

    public String[] moves;
    public float[] centiPawns;
    public String displayEval;
    public int[] mateIn;
    public String depth;
    public String fen;
    public boolean isBookMove;
    public boolean isMate;
    public boolean isStaleMate;

    public AutoEngineMove(int multiPv) {
        centiPawns = new float[multiPv];
        mateIn = new int[multiPv];
        moves = new String[multiPv];
        // multiPv 0 gives empty arrays; a negative value throws NegativeArraySizeException.
        clearMoves();
    }

    public void reset() {
        clearMoves();
        displayEval = "";
        depth = "";
        fen = null;
        isBookMove = false;
        isMate = false;
        isStaleMate = false;
    }

    public void clearMoves() {
        // A fresh array of nulls, so a reference to the old moves array still sees its old
        // entries; NaN in centiPawns marks a slot with no score.
        moves = new String[moves.length];
        for (int i = 0; i < centiPawns.length; i++) {
            centiPawns[i] = Float.NaN;
            mateIn[i] = 0;
        }
    }

    @Override
    public String toString() {
        return "AutoEngineMove{" +
            "moves=" + Arrays.toString(moves) +
            ", centiPawns=" + Arrays.toString(centiPawns) +
            ", displayEval='" + displayEval + '\'' +
            ", mateIn=" + Arrays.toString(mateIn) +
            ", depth='" + depth + '\'' +
            ", fen='" + fen + '\'' +
            ", isBookMove=" + isBookMove +
            ", isMate=" + isMate +
            ", isStaleMate=" + isStaleMate +
            '}';
    }
}
