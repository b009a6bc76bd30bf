/*
 * Declares a marker interface whose only member is an empty nested Listener type, so it adds no
 * methods.
 */
package com.dorvinex.analysis;

public interface AnalysisListenerHolder {

    interface Listener {
    }

}
