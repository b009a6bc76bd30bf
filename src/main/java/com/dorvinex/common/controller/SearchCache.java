/*
 * Serializable value for one cached position search, stored and restored through Java
 * serialization.
 */
package com.dorvinex.common.controller;

import java.io.Serializable;
import java.util.List;

/**
 * The games found by one board-position search: searchKey identifies the file and the position,
 * games holds the indexes of the matching games, and timestamp (ms) tells the oldest of the
 * cached searches. Saved to the search cache file with the other caches.
 */
public class SearchCache implements Serializable {
    /**
     * A fixed serialVersionUID keeps cache files written earlier readable while the fields stay
     * compatible; changing it makes old files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public long searchKey;
    public List<Integer> games;
    public long timestamp;

    public SearchCache(long searchKey, List<Integer> games, long timestamp) {
        this.searchKey = searchKey;
        // The list is stored as given, not copied, and its runtime class must itself be
        // serializable, e.g. an ArrayList.
        this.games = games;
        this.timestamp = timestamp;
    }
}
