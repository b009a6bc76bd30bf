/*
 * Re-exports the annotation editor's menu id from the generated R class.
 */
package app.chess.util;

/** Holds menu resource ids; each equals the generated R field. */
public final class AnnotationMenuRes {
    public static final int menu_annotation_editor = com.dorvinex.analysis.R.menu.menu_annotation_editor;
}
