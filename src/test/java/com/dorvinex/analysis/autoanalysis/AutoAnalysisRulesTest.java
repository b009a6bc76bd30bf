/*
 * Unit tests of static rule functions of AutoAnalysisController, with no Android involved.
 * classifyDrop returns -1 for no mark and 1, 2 or 3 for rising severity. isLosingAdvantage and
 * isMissedEval decide the other marks, and formatScore prints a score from the side named by its
 * flag.
 */
package com.dorvinex.analysis.autoanalysis;

import org.junit.Test;

import static com.dorvinex.analysis.autoanalysis.AutoAnalysisController.classifyDrop;
import static com.dorvinex.analysis.autoanalysis.AutoAnalysisController.formatScore;
import static com.dorvinex.analysis.autoanalysis.AutoAnalysisController.isLosingAdvantage;
import static com.dorvinex.analysis.autoanalysis.AutoAnalysisController.isMissedEval;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that choose a move's symbol from the scores before and after it (White's view, in
 * pawns): a drop over 0.6 is a slip ("?!" when the mover could do better), over 2.5 a blunder
 * ("??", or "?" when already lost), a mate given away is the worst; a big lead that shrinks by
 * more than 1.5 is a lost advantage ("?").
 */
public class AutoAnalysisRulesTest {

    @Test
    public void theDropDecidesTheSeverity() {
        // A score difference of 0.5 leaves no mark (-1), whichever way the flag is set.
        assertEquals(-1, classifyDrop(0, 0, 0.5f, 1.0f, true));
        assertEquals(-1, classifyDrop(0, 0, 1.5f, 1.0f, false));
        // A difference of 0.7 passes the 0.6 threshold and gives 1. A difference of exactly 2.5
        // (1.0 against -1.5) is still 1, because the limit is over 2.5, while 2.6 gives 2.
        assertEquals(1, classifyDrop(0, 0, 0.3f, 1.0f, true));
        assertEquals(1, classifyDrop(0, 0, -1.5f, 1.0f, true));
        assertEquals(2, classifyDrop(0, 0, -1.6f, 1.0f, true));
        assertEquals(2, classifyDrop(0, 0, 4.0f, -1.0f, false));
        // Black had a mate (negative count) and White is to move after Black's move: it is gone
        assertEquals(3, classifyDrop(0, -2, 0.2f, Float.NaN, true));
        assertEquals(3, classifyDrop(0, 3, -0.2f, Float.NaN, false));
        // the mate is still there
        assertEquals(-1, classifyDrop(-1, -2, Float.NaN, Float.NaN, true));
    }

    @Test
    public void aShrinkingLeadIsALostAdvantage() {
        // 4.0 and 2.0 are 2.0 apart, over 1.5, so the result is true; 4.0 and 3.0 are only 1.0
        // apart, so it is false.
        assertTrue(isLosingAdvantage(2.0f, 4.0f, true, 0, 0));
        assertFalse(isLosingAdvantage(3.0f, 4.0f, true, 0, 0));
        assertTrue(isLosingAdvantage(-2.0f, -4.0f, false, 0, 0));
        // a mate of the mover's side that changed
        assertTrue(isLosingAdvantage(0f, 0f, true, 3, 2));
        // With the same flag, counts of 3 and 2 give true but -3 and -2 give false, so the sign of
        // the mate count decides.
        assertFalse(isLosingAdvantage(0f, 0f, true, -3, -2));
    }

    @Test
    public void theEnginesLineShowsAMissedChance() {
        AutoEngineMove line = new AutoEngineMove(2);
        line.centiPawns[0] = 1.2f;
        line.centiPawns[1] = 0.1f;
        // White to move: best line +1.2 against a last score of 0.0
        assertTrue(isMissedEval(true, line, 1.0, 0.0f, 0));
        // within the margin of the last score
        assertFalse(isMissedEval(true, line, 1.0, 0.5f, 0));
        // Black to move: the engine's +1.2 is -1.2 in White's view, better for Black than 0.0
        assertTrue(isMissedEval(false, line, 1.0, 0.0f, 0));
        // -1.2 and -1.0 are 0.2 apart, inside the margin of 1.0, so nothing counts as missed.
        assertFalse(isMissedEval(false, line, 1.0, -1.0f, 0));
        // With false, formatScore negates the value: 1.2 prints as -1.2, and -1.2 prints as 1.2.
        assertEquals("-1.2", formatScore(1.2f, false));
        assertEquals("1.2", formatScore(-1.2f, false));
    }
}
