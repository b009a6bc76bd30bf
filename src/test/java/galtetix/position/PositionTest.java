package galtetix.position;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rules of Position: legal moves in tricky positions, mate and stalemate, FEN, SAN and hashing.
 */
public class PositionTest {

    private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /** The encoded legal move from-to (squares by name), '\u0001' when illegal. */
    private static char move(Position p, String uci) {
        int promo = uci.length() == 5 ? " nbrq".indexOf(uci.charAt(4)) : 0;
        return p.findMove(sq(uci.substring(0, 2)), sq(uci.substring(2, 4)), promo);
    }

    private static int sq(String name) {
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    /** Plays UCI moves and returns the SAN of the last. */
    private static String play(Position p, String... ucis) {
        for (String uci : ucis) p.playMove(move(p, uci));
        return p.getLastMove().toString();
    }

    @Test
    public void castlingNeverThroughOrOutOfCheck() {
        Position free = new Position("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        assertTrue(Move.isShortCastle(move(free, "e1g1")));
        assertTrue(Move.isLongCastle(move(free, "e1c1")));
        // f1 attacked: no short castle; b1 attacked does not stop the long one
        Position through = new Position("1r2kr2/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        assertFalse(Move.isRealMove(move(through, "e1g1")));
        assertTrue(Move.isRealMove(move(through, "e1c1")));
        Position inCheck = new Position("4r1k1/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        assertFalse(Move.isRealMove(move(inCheck, "e1g1")));
        assertFalse(Move.isRealMove(move(inCheck, "e1c1")));
        // no right, or rook gone: no castle
        assertFalse(Move.isRealMove(move(new Position("4k3/8/8/8/8/8/8/R3K2R w Q - 0 1"), "e1g1")));
        assertFalse(Move.isRealMove(move(new Position("4k3/8/8/8/8/8/8/4K2R w K - 0 1"), "e1c1")));

        assertEquals("O-O", play(free, "e1g1"));
        assertEquals("r3k2r/8/8/8/8/8/8/R4RK1 b kq - 1 1", free.toFen());
        assertEquals(12, free.getCastlingRights());
        // a rook move or capture removes its own right only
        play(free, "h8h1");
        assertEquals(4, free.getCastlingRights());
        free.undoMove();
        free.undoMove();
        assertEquals("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1", free.toFen());
    }

    @Test
    public void enPassantOnlyRightAfterTheDoubleStepAndNotWhenPinned() {
        Position p = new Position("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1");
        play(p, "d7d5");
        assertEquals("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2", p.toFen());
        char ep = move(p, "e5d6");
        assertTrue(Move.isCapture(ep));
        assertEquals("exd6", play(p, "e5d6"));
        assertEquals("4k3/8/3P4/8/8/8/8/4K3 b - - 0 2", p.toFen());
        p.undoMove();
        assertEquals("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2", p.toFen());
        // one move later the capture is gone
        play(p, "e1e2", "e8e7");
        assertFalse(Move.isRealMove(move(p, "e5d6")));
        // taking en passant would open the rank to the king
        assertFalse(Move.isRealMove(move(new Position("8/8/8/KPp4r/8/8/8/4k3 w - c6 0 2"), "b5c6")));
    }

    @Test
    public void promotionOffersFourPiecesAndPromotes() {
        Position p = new Position("1n5k/P7/8/8/8/8/8/K7 w - - 0 1");
        int count = 0;
        for (char m : p.getLegalMoves()) {
            if (Move.fromSquare(m) == sq("a7") && Move.toSquare(m) == sq("a8")) count++;
        }
        assertEquals(4, count);
        assertTrue(Move.isPromotion(move(p, "a7b8n")));
        assertEquals(1, Move.promotionPiece(move(p, "a7b8n")));
        assertEquals("axb8=Q+", play(p, "a7b8q"));
        assertEquals(4, p.getPiece(sq("b8")));
        assertEquals(4, p.getLastMove().getPromotionPiece());
        p.undoMove();
        assertEquals(5, p.getPiece(sq("a7")));
        assertEquals(1, p.getPiece(sq("b8")));
        assertEquals('\u0001', move(p, "a7a8"));
    }

    @Test
    public void pinnedPieceAndKingInCheckHaveOnlyLegalMoves() {
        Position pinned = new Position("4k3/4r3/8/8/8/8/4N3/4K3 w - - 0 1");
        char knightMove = '\0';
        for (char m : pinned.getPseudoLegalMoves()) {
            if (Move.fromSquare(m) == sq("e2")) knightMove = m;
        }
        assertTrue(Move.isRealMove(knightMove));
        for (char m : pinned.getLegalMoves()) assertNotEquals(sq("e2"), Move.fromSquare(m));
        try {
            pinned.playMove(knightMove);
            fail("a pinned knight must not move");
        } catch (IllegalMoveException expected) {
        }
        // in check: only the moves that answer it
        Position check = new Position("4r1k1/8/8/8/8/8/3P1P2/3QKB2 w - - 0 1");
        char[] answers = check.getLegalMoves();
        Arrays.sort(answers);
        char[] blocks = {move(check, "d1e2"), move(check, "f1e2")};
        Arrays.sort(blocks);
        assertArrayEquals(blocks, answers);
    }

    @Test
    public void mateAndStalemate() {
        Position fool = new Position(START);
        play(fool, "f2f3", "e7e5", "g2g4");
        assertEquals("Qh4#", play(fool, "d8h4"));
        assertTrue(fool.isMate());
        assertTrue(fool.hasNoLegalMoves());
        assertFalse(fool.isStalemate());
        Position stale = new Position("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        assertTrue(stale.isStalemate());
        assertTrue(stale.hasNoLegalMoves());
        assertFalse(stale.isMate());
        assertFalse(new Position(START).hasNoLegalMoves());
    }

    @Test
    public void fenRoundTripAndValidation() {
        String[] fens = {START, "r1bqk2r/pp2bppp/2n1pn2/3p4/2PP4/2N2N2/PP3PPP/R2QKB1R b Kq c3 3 17",
                "8/8/8/8/8/8/8/8 w - - 0 1", "4k3/8/8/8/8/8/8/4K3 b - - 99 120"};
        for (String fen : fens) assertEquals(fen, new Position(fen).toFen());
        Position sample = new Position(fens[1]);
        assertEquals(33, sample.getPly());
        assertEquals(1, sample.getToPlay());
        assertEquals(2 | 4, sample.getCastlingRights());
        assertTrue(new Position(START).isStartPosition());
        assertFalse(sample.isStartPosition());
        assertEquals("8/8/8/8/8/8/8/8 w - - 0 1", new Position().toFen());
        for (String bad : new String[]{"8/8/8/8/8/8/8 w - - 0 1", "rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w", "x w - - 0 1"}) {
            try {
                new Position(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        for (String illegal : new String[]{"8/8/8/8/8/8/8/8 w - - 0 1", "P3k3/8/8/8/8/8/8/4K3 w - - 0 1", "4k3/8/8/8/8/8/8/4K2r b - - 0 1"}) {
            try {
                new Position(illegal, true);
                fail(illegal);
            } catch (IllegalArgumentException expected) {
            }
            try {
                new Position(illegal).validate();
                fail(illegal);
            } catch (IllegalPositionException expected) {
            }
        }
    }

    @Test
    public void sanNamesMovesUnambiguously() {
        Position knights = new Position("4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1");
        assertEquals("Nbd2", play(new Position(knights), "b1d2"));
        assertEquals("Nfd2", play(new Position(knights), "f3d2"));
        Position rooks = new Position("4k3/8/8/R7/8/8/8/R3K3 w - - 0 1");
        assertEquals("R1a3", play(new Position(rooks), "a1a3"));
        Position queens = new Position("4k3/8/8/8/8/Q1Q5/8/Q3K3 w - - 0 1");
        Position q = new Position(queens);
        play(q, "a3b2");
        assertEquals("Qa3b2", q.getLastMove().toString());
        assertEquals(16 + sq("a3"), q.getLastMove().getDisambiguation());
        assertEquals("\u2655a3b2", q.getLastMove().getSan(0));
        assertEquals("Qa3b2", q.getLastMove().getSan(1));
        assertEquals("e7e8q", Move.toUci(move(new Position("8/4P3/8/8/8/8/8/k1K5 w - - 0 1"), "e7e8q")));
    }

    @Test
    public void equalPositionsHashEqualWhateverTheMoveOrder() {
        Position a = new Position(START);
        Position b = new Position(START);
        play(a, "g1f3", "g8f6", "b1c3");
        play(b, "b1c3", "g8f6", "g1f3");
        assertEquals(a.hash(), b.hash());
        assertNotEquals(a.hash(), new Position(START).hash());
        // the games browser treats this value as "the start position, no filter"
        assertEquals(6186144174769381545L, new Position(START).getHashCode());
        // an en passant square that no pawn can use does not change the hash
        assertEquals(new Position("4k3/8/8/8/3P4/8/8/4K3 b - d3 0 1").hash(), new Position("4k3/8/8/8/3P4/8/8/4K3 b - - 0 1").hash());
    }
}
