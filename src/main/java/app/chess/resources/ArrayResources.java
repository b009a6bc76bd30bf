/*
 * Re-exports the two annotation symbol array ids from the generated R class under one holder.
 */
package app.chess.resources;

/** Holds array resource ids; each equals the generated R field. */
public final class ArrayResources {
    public static final int annotation_symbols = com.dorvinex.analysis.R.array.annotation_symbols;
    public static final int annotation_symbols_position = com.dorvinex.analysis.R.array.annotation_symbols_position;
}
