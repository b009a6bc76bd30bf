/*
 * Re-exports generated view ids from the app's R class, so code can name them through this package
 * without importing that R class. Each constant has the same value as its R field.
 */
package app.resources;

/** Holds view and menu item ids; each equals the generated R field. */
public final class IdResources {
    public static final int chkBoxWithCommentary = com.dorvinex.analysis.R.id.chkBoxWithCommentary;
    public static final int imgNetAd = com.dorvinex.analysis.R.id.imgNetAd;
    public static final int seekSeconds = com.dorvinex.analysis.R.id.seekSeconds;
    public static final int spinnerEngine = com.dorvinex.analysis.R.id.spinnerEngine;
    public static final int txtTimeInMins = com.dorvinex.analysis.R.id.txtTimeInMins;
    public static final int txtTimeInSeconds = com.dorvinex.analysis.R.id.txtTimeInSeconds;
}
