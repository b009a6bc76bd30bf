/*
 * Re-exports the view ids of the game and position copy and share entries from the generated R
 * class. Each constant copies the field of the same name, so renaming a view id in the resources
 * means renaming it here too.
 */
package app.chess.resources;

/** Holds view and menu item ids; each equals the generated R field. */
public final class IdResources {
    public static final int tvCopyGameFen = com.dorvinex.analysis.R.id.tvCopyGameFen;
    public static final int tvCopyGamePgn = com.dorvinex.analysis.R.id.tvCopyGamePgn;
    public static final int tvShareGame = com.dorvinex.analysis.R.id.tvShareGame;
    public static final int tvShareGameLink = com.dorvinex.analysis.R.id.tvShareGameLink;
    public static final int tvShareGamePgnFile = com.dorvinex.analysis.R.id.tvShareGamePgnFile;
    public static final int tvSharePositionFen = com.dorvinex.analysis.R.id.tvSharePositionFen;
    public static final int tvSharePositionImage = com.dorvinex.analysis.R.id.tvSharePositionImage;
}
