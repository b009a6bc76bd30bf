/*
 * Re-exports the generated id of the settings XML resource.
 */
package lib.common.res;

/** Holds XML resource ids; each equals the generated R field. */
public final class XmlResources {
    public static final int settings = com.dorvinex.analysis.R.xml.settings;
}
