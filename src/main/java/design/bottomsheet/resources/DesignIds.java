package design.bottomsheet.resources;

/** Holds the support design library's own id; each equals the generated R field. */
public final class DesignIds {
    public static final int design_bottom_sheet = android.support.design.R.id.design_bottom_sheet;
}
