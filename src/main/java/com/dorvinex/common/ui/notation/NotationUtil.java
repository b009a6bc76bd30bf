/*
 * Static lookup that maps a character offset in the rendered notation to a node id, by scanning
 * the [start, end) ranges that PgnGameUtil.nodeLengths keeps for each node.
 */
package com.dorvinex.common.ui.notation;

import android.os.Bundle;

import com.dorvinex.common.controller.PgnGameUtil;

import java.util.Map;

/**
 * Finds the move of the notation text that a word found by MGNotationView belongs to.
 */
class NotationUtil {

    /**
     * The node whose move text holds the word's start offset, or -1 for no word or a word that is
     * no move.
     */
    static int getMoveIndex(Bundle word) {
        if (word == null) {
            return -1;
        }
        // A Bundle without a "start" entry yields -1.
        int start = word.getInt("start", -1);
        for (Map.Entry<Integer, PgnGameUtil.NodeLengthInfo> node : PgnGameUtil.nodeLengths.entrySet()) {
            // The end is exclusive: a node spanning 10 to 14 matches offsets 10 through 13, and
            // the first matching entry in iteration order wins.
            if (start >= node.getValue().start && start < node.getValue().end) {
                return node.getKey();
            }
        }
        return -1;
    }
}
