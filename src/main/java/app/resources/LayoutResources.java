/*
 * Re-exports a generated layout id from the app's R class into this package.
 */
package app.resources;

/** Holds layout resource ids; each equals the generated R field. */
public final class LayoutResources {
    public static final int layout_auto_analysis = com.dorvinex.analysis.R.layout.layout_auto_analysis;
}
