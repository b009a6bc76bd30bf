/*
 * Re-exports three generated layout ids, among them the settings layout and the player info popup
 * layout.
 */
package lib.common.res;

/** Holds layout resource ids; each equals the generated R field. */
public final class LayoutResources {
    public static final int layout_gopro = com.dorvinex.analysis.R.layout.layout_gopro;
    public static final int layout_settings = com.dorvinex.analysis.R.layout.layout_settings;
    public static final int player_info_popup = com.dorvinex.analysis.R.layout.player_info_popup;
}
