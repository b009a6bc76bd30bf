/*
 * Gives the analytics tracker XML config id a name outside the generated R class.
 */
package app.chess.resources;

/** Holds XML resource ids; each equals the generated R field. */
public final class AppConfigResources {
    public static final int analytics_tracker = com.dorvinex.analysis.R.xml.analytics_tracker;
}
