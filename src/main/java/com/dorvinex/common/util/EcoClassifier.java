/*
 * Singleton built on the first getInstance call: the constructor parses each table row's moves
 * with PGNReader, plays them to the end and maps the final position's hash to the ECO code.
 * lookupEco replays a game's main line on a fresh Engine over the same tree, at most MAX_PLIES
 * moves, hashing each position and keeping the latest match. load only calls getInstance, so
 * calling it early moves the table read ahead of the first lookup.
 */
package com.dorvinex.common.util;

import android.content.Context;

import chess.game.Engine;

import com.dorvinex.eco.ECOVO;

import galtetix.pgn.PGNReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The ECO classifier: reads the openings table of the assets (eco.tsv: code, name and moves per
 * line, tab-separated) once per process, keyed by the position its moves reach, and names the
 * opening of a game by the last position of its main line found in the table, so that move-order
 * transpositions are classified too.
 */
public class EcoClassifier {
    /**
     * Set only inside the synchronized getInstance; it stays null after a failed read, so the next
     * call tries again.
     */
    private static EcoClassifier instance;

    /**
     * No table line is longer than this, so a game is not walked further.
     */
    private static final int MAX_PLIES = 30;

    /**
     * Keyed by position hash, so two rows reaching the same position share one entry, and the row
     * read later replaces the earlier code.
     */
    private final Map<Long, String> ecoByPosition = new HashMap<Long, String>();

    private EcoClassifier(Context context) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("eco.tsv"), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields, so a row with an empty moves column counts as
                // two fields and is skipped.
                String[] fields = line.split("\t");
                if (fields.length == 3 && !line.startsWith("#")) {
                    // The " *" result token closes the movetext as a complete PGN game.
                    Engine opening = new PGNReader(new ByteArrayInputStream((fields[2] + " *").getBytes("UTF-8")), null).readGame();
                    // goToEnd makes the key the position the opening's moves reach, not the
                    // position they start from.
                    opening.goToEnd();
                    ecoByPosition.put(opening.getPosition().hash(), fields[0]);
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Null when the table can't be read.
     */
    public static synchronized EcoClassifier getInstance(Context context) {
        if (instance == null) {
            try {
                // The application context keeps the singleton from holding on to an activity.
                instance = new EcoClassifier(context.getApplicationContext());
            } catch (IOException e) {
                // The error is only logged; instance stays null and this call returns null.
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Reads the table ahead of the first lookup (at startup, off the main thread).
     */
    public static EcoClassifier load(Context context) {
        return getInstance(context);
    }

    /**
     * Walks the main line on a cursor of its own, so the game's cursor stays where it is. Null
     * when no position of the game is in the table.
     */
    public ECOVO lookupEco(Engine game) {
        Engine walker = new Engine(game.getTree());
        String eco = null;
        int ply = 0;
        // The do-while checks the walker's first position before any move; because ++ply is tested
        // first, goForward runs at most 30 times, so at most 31 positions are checked, and the
        // loop also stops at the end of the main line.
        do {
            String found = ecoByPosition.get(walker.getPosition().hash());
            if (found != null) {
                // A later match replaces an earlier one, e.g. rows matched at ply 4 and ply 10
                // give the ply-10 code, even when plies 5 to 9 match nothing.
                eco = found;
            }
        } while (++ply <= MAX_PLIES && walker.goForward());
        return eco == null ? null : new ECOVO(eco);
    }
}
