/*
 * Re-exports the isTablet bool id from the generated R class.
 */
package app.chess.resources;

/** Holds bool resource ids; each equals the generated R field. */
public final class BoolResources {
    public static final int isTablet = com.dorvinex.analysis.R.bool.isTablet;
}
