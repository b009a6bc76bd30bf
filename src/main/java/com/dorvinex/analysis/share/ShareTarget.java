package com.dorvinex.analysis.share;

/**
 * Marker interface for components that share games.
 */
public interface ShareTarget {
}
