/*
 * Re-exports a generated style id from the app's R class into this package.
 */
package app.resources;

/** Holds style resource ids; each equals the generated R field. */
public final class StyleResources {
    public static final int MyDialogThemeDark = com.dorvinex.analysis.R.style.MyDialogThemeDark;
}
