/*
 * Re-exports the generated view id of the player info popup.
 */
package lib.common.res;

/** Holds view and menu item ids; each equals the generated R field. */
public final class IdResources {
    public static final int playerInfoPopup = com.dorvinex.analysis.R.id.playerInfoPopup;
}
