/*
 * Re-exports the EvaluationBarView styleable from the generated R class: the attribute array and
 * one index per attribute. The array is what obtainStyledAttributes takes, and each index picks a
 * value out of the TypedArray it returns, e.g. getColor(EvaluationBarView_borderColor, fallback).
 */
package app.chess.util;

/** Holds styleable attribute ids and indexes; each equals the generated R field. */
public final class Styleables {
    public static final int[] EvaluationBarView = com.dorvinex.analysis.R.styleable.EvaluationBarView;
    public static final int EvaluationBarView_blacksideColor = com.dorvinex.analysis.R.styleable.EvaluationBarView_blacksideColor;
    public static final int EvaluationBarView_borderColor = com.dorvinex.analysis.R.styleable.EvaluationBarView_borderColor;
    public static final int EvaluationBarView_borderWidth = com.dorvinex.analysis.R.styleable.EvaluationBarView_borderWidth;
    public static final int EvaluationBarView_centerSeparatorColor = com.dorvinex.analysis.R.styleable.EvaluationBarView_centerSeparatorColor;
    public static final int EvaluationBarView_separatorColor = com.dorvinex.analysis.R.styleable.EvaluationBarView_separatorColor;
    /**
     * The name separatorWith is kept as the attribute is spelled in the resources.
     */
    public static final int EvaluationBarView_separatorWith = com.dorvinex.analysis.R.styleable.EvaluationBarView_separatorWith;
    public static final int EvaluationBarView_viewRadius = com.dorvinex.analysis.R.styleable.EvaluationBarView_viewRadius;
    public static final int EvaluationBarView_whitesideColor = com.dorvinex.analysis.R.styleable.EvaluationBarView_whitesideColor;
}
