package com.dorvinex.common.util;

/**
 * Marker for the app's reporters of what went wrong; it declares no methods.
 */
public interface AnalysisListener {
}
