/*
 * Re-exports the fade-in and right slide-out animation ids from the generated R class.
 */
package app.resources;

/** Holds animation resource ids; each equals the generated R field. */
public final class AnimResources {
    public static final int fade_in = com.dorvinex.analysis.R.anim.fade_in;
    public static final int right_slide_out = com.dorvinex.analysis.R.anim.right_slide_out;
}
