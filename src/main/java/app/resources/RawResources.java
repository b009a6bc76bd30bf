/*
 * Re-exports generated raw resource ids from the app's R class into this package.
 */
package app.resources;

/** Holds raw resource ids; each equals the generated R field. */
public final class RawResources {
    public static final int comments = com.dorvinex.analysis.R.raw.comments;
    public static final int dingling_mod = com.dorvinex.analysis.R.raw.dingling_mod;
}
