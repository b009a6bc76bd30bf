/*
 * Tests the game tree behind Engine by driving it only through its live Position. A legal move
 * played at the cursor either follows an existing child or adds a new one, and the cursor moves
 * with it. The sample tree is rebuilt for each test, and its nodes are numbered in PGN order,
 * which the index, walk and delete assertions all rely on. Walks must leave the cursor where it
 * was, and a second Engine over the same tree keeps a cursor of its own.
 */
package chess.game;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The game tree: building it through the live position, node numbering, walks, deleting and
 * promoting.
 */
public class EngineTest {

    /** Plays UCI moves on the game's live position. */
    private static void play(Engine g, String... ucis) {
        for (String uci : ucis) {
            Position p = g.getPosition();
            // Turns UCI squares into 0..63 indices as rank times 8 plus file, with a1 = 0: e2e4
            // gives from 1*8+4 = 12 and to 3*8+4 = 28. Only the first four characters are read, so
            // a promotion suffix would be ignored.
            int from = (uci.charAt(1) - '1') * 8 + uci.charAt(0) - 'a', to = (uci.charAt(3) - '1') * 8 + uci.charAt(2) - 'a';
            // Playing on the Position from getPosition is what grows the tree, so the helper needs
            // nothing else from Engine; an illegal pair ends in IllegalMoveException, as the first
            // test expects.
            p.playMove(p.findMove(from, to, 0));
        }
    }

    /** 1. e4 e5 (1... c5 2. Nf3) 2. Nf3, cursor at the root. */
    private static Engine sample() {
        Engine g = new Engine();
        play(g, "e2e4", "e7e5", "g1f3");
        // Index 1 is e4, so the next move played from here becomes a sibling of e5 rather than a
        // continuation of it.
        g.goToIndex(1);
        play(g, "c7c5", "g1f3");
        // Going back to the root makes every test start from index 0 with both lines already
        // present.
        g.goToRoot();
        return g;
    }

    @Test
    public void playingAtTheCursorAddsMovesAndVariationsWithoutDuplicates() {
        Engine g = sample();
        g.goForward();
        assertEquals("e5 c5", g.getNextMove(0) + " " + g.getNextMove(1));
        // e5 already follows e4, so playing it again only moves the cursor to index 2 instead of
        // adding a third variation, as the variation count afterwards shows.
        play(g, "e7e5");
        assertEquals(2, g.getIndex());
        g.goBack();
        assertEquals(2, g.getVariationCount());
        // After e4 it is Black to move, so e2e4 is illegal; the failed move must leave both the
        // tree and the side to move (1, the value seen after e4) untouched.
        try {
            play(g, "e2e4");
            fail("illegal move accepted");
        } catch (IllegalMoveException expected) {
        }
        assertEquals(2, g.getVariationCount());
        assertEquals(1, g.getPosition().getToPlay());
        // PGN order: e4 1, e5 2, c5 3, Nf3 (after c5) 4, Nf3 (after e5) 5
        g.goToIndex(4);
        // Node 4 is the Nf3 that follows c5, the third half-move of its line, so its ply is 3.
        assertEquals(3, g.getCurrentPly());
        assertEquals("Nf3", g.getLastMove().toString());
        assertEquals("c5", moveBefore(g));
        assertEquals(5, g.lastIndex());
        assertEquals(3, g.getTotalPlies());
        // goToNode and goToIndex number the nodes differently: node 3 here lands on PGN index 5,
        // the Nf3 after e5, which is move 2 with nothing after it.
        g.goToNode(3);
        assertEquals(5, g.getIndex());
        assertEquals(2, g.getMoveNumber());
        assertFalse(g.canGoForward());
        // a second cursor over the same tree starts at the root and leaves the first alone
        Engine other = new Engine(g.getTree());
        assertEquals(0, other.getIndex());
        assertTrue(other.getPosition().isStartPosition());
        other.goToEnd();
        assertEquals(5, g.getIndex());
    }

    /** The move before the cursor's one. */
    private static String moveBefore(Engine g) {
        g.goBack();
        String san = g.getLastMove().toString();
        g.goForward();
        return san;
    }

    @Test
    public void walksVisitInPgnOrderWithBothMethodSetsAndRestoreTheCursor() {
        Engine g = sample();
        g.goToIndex(3);
        final StringBuilder onMove = new StringBuilder();
        g.traverse(new MoveVisitor() {
            @Override
            public void onMove(Move move, char[] nags, String before, String after, int ply, int depth) {
                onMove.append(move).append('/').append(ply).append('/').append(depth).append(' ');
            }

            @Override
            public void onVariationStart(int depth) {
                onMove.append("(").append(depth).append(' ');
            }

            @Override
            public void onVariationEnd(int depth) {
                onMove.append(")").append(depth).append(' ');
            }
        }, true);
        assertEquals("e4/0/0 e5/1/0 (0 c5/1/1 Nf3/2/1 )0 Nf3/2/0 ", onMove.toString());
        // The walk started from index 3 and must put the cursor back there.
        assertEquals(3, g.getIndex());

        final StringBuilder appendMove = new StringBuilder();
        // With false as the flag, no side line is visited and startVariation never fires; during
        // each call the cursor stands on the visited move, as the node index and side to move
        // show.
        g.traverse(new MoveVisitor() {
            @Override
            public void appendMove(Move move, char[] nags, String before, String after, int ply, int depth) {
                appendMove.append(move).append(':').append(g.getCurrentNodeIndex()).append(':').append(g.getPosition().getToPlay()).append(' ');
            }

            @Override
            public void startVariation(int depth) {
                appendMove.append("( ");
            }
        }, false);
        assertEquals("e4:1:1 e5:2:0 Nf3:5:1 ", appendMove.toString());
    }

    @Test
    public void deletingAndPromotingVariations() {
        Engine g = sample();
        g.goToIndex(4);
        // The Nf3 after c5 lies in the second branch from e4 (index 1); promoting it swaps that
        // branch into first place, which reorders the children of e4 without changing the node
        // count.
        assertEquals(1, g.getVariationIndex());
        g.promoteVariation();
        assertEquals(0, g.getVariationIndex());
        g.goToRoot();
        g.goForward();
        assertEquals("c5", g.getNextMove(0).toString());
        assertEquals(5, g.lastIndex());
        assertTrue(g.hasVariations());

        // delete the move at the cursor and what follows it: the e5 line goes
        g.goToVariation(1);
        // With the cursor on e5, stop removes e5 and everything after it, and the cursor falls
        // back to e4 at index 1.
        g.stop();
        assertEquals(1, g.getIndex());
        assertEquals(1, g.getVariationCount());
        assertFalse(g.hasVariations());

        // delete what follows the cursor
        g.halt();
        // halt cut everything after e4, so only one ply is left.
        assertFalse(g.canGoForward());
        assertEquals(1, g.getTotalPlies());

        // removeVariations keeps the main line and takes the cursor back onto it
        Engine h = sample();
        h.goToIndex(4);
        // The cursor starts inside the c5 line, which is removed, so it has to move back onto the
        // main line at e4.
        h.removeVariations();
        assertEquals(1, h.getIndex());
        // A single entry in getVariationMoves means e4 now has only e5 after it.
        assertArrayEquals(new char[]{h.getVariationMoves()[0]}, h.getVariationMoves());
        assertEquals(3, h.getTotalPlies());
        // Asking for a second next move when there is only one gives null rather than an
        // exception.
        assertNull(h.getNextMove(1));
    }
}
