/*
 * Re-exports one raw resource id from the generated R class.
 */
package app.chess.util;

/** Holds raw resource ids; each equals the generated R field. */
public final class RawRes {
    public static final int dingling_mod = com.dorvinex.analysis.R.raw.dingling_mod;
}
