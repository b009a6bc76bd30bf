/*
 * Re-exports the notification-stopped, start and stop drawable ids from the generated R class for
 * code outside its package.
 */
package app.chess.resources;

/** Holds drawable resource ids; each equals the generated R field. */
public final class DrawableResources {
    public static final int ic_notif_stopped = com.dorvinex.analysis.R.drawable.ic_notif_stopped;
    public static final int ic_start = com.dorvinex.analysis.R.drawable.ic_start;
    public static final int ic_stop = com.dorvinex.analysis.R.drawable.ic_stop;
}
