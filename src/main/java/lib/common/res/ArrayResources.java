/*
 * Re-exports the generated id of the engine_threads array.
 */
package lib.common.res;

/** Holds array resource ids; each equals the generated R field. */
public final class ArrayResources {
    public static final int engine_threads = com.dorvinex.analysis.R.array.engine_threads;
}
