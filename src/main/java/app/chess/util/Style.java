/*
 * Re-exports the popup menu animation styles and the app themes from the generated R class. The
 * four animation styles come as left and right pairs for menus that pop down or grow upward; the
 * three themes are a base theme and two dark ones.
 */
package app.chess.util;

/** Holds style resource ids; each equals the generated R field. */
public final class Style {
    public static final int Animations_PopDownMenu_Left = com.dorvinex.analysis.R.style.Animations_PopDownMenu_Left;
    public static final int Animations_PopDownMenu_Right = com.dorvinex.analysis.R.style.Animations_PopDownMenu_Right;
    public static final int Animations_PopUpMenu_GrowFromLeft = com.dorvinex.analysis.R.style.Animations_PopUpMenu_GrowFromLeft;
    public static final int Animations_PopUpMenu_GrowFromRight = com.dorvinex.analysis.R.style.Animations_PopUpMenu_GrowFromRight;
    public static final int Theme_MyTheme = com.dorvinex.analysis.R.style.Theme_MyTheme;
    public static final int Theme_MyThemeNoTool_Dark = com.dorvinex.analysis.R.style.Theme_MyThemeNoTool_Dark;
    public static final int Theme_MyTheme_Dark = com.dorvinex.analysis.R.style.Theme_MyTheme_Dark;
}
