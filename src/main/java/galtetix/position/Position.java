package galtetix.position;

import chesslib.Squares;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;

import java.util.ArrayList;
import java.util.List;

/**
 * A chess position with legal move generation, play and undo, FEN in and out and a 64-bit hash.
 * Squares run a1=0 .. h8=63. Piece types: 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn, 6 king.
 * A stone is a signed piece: White negative, Black positive. Colours: 0 White, 1 Black.
 * Castling bits: 1 White long, 2 White short, 4 Black long, 8 Black short.
 */
public class Position {

    /** FEN of the standard initial position. */
    public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    private static final String PIECE_CHARS = ".nbrqpk";
    private static final int KNIGHT = 1, BISHOP = 2, ROOK = 3, QUEEN = 4, PAWN = 5, KING = 6;
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK_DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[][] BISHOP_DIRS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private static final long[] ZOBRIST = new long[13 * 64 + 16 + 8 + 1];
    /** Added to every hash so that the start position hashes to the value callers compare with. */
    private static final long HASH_OFFSET;

    static {
        long seed = 0x9E3779B97F4A7C15L;
        for (int i = 0; i < ZOBRIST.length; i++) {
            seed += 0x9E3779B97F4A7C15L;
            long z = seed;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            ZOBRIST[i] = z ^ (z >>> 31);
        }
        HASH_OFFSET = 6186144174769381545L ^ new Position(START_FEN).rawHash();
    }

    private final int[] board = new int[64];
    private int toPlay;
    private int castles;
    private int ep = -1;
    private int halfMoves;
    private int ply;
    private final List<Undo> history = new ArrayList<>();

    /** What undoMove() needs to take a move back. */
    private static final class Undo {
        final char move;
        final int captured, castles, ep, halfMoves;
        final Move played;

        Undo(char move, int captured, int castles, int ep, int halfMoves, Move played) {
            this.move = move;
            this.captured = captured;
            this.castles = castles;
            this.ep = ep;
            this.halfMoves = halfMoves;
            this.played = played;
        }
    }

    /** An empty board, White to move, no castling, ply 0. */
    public Position() {
    }

    /** Parses a FEN; throws IllegalArgumentException if it cannot be parsed. Illegal set-ups are accepted. */
    public Position(String fen) {
        this(fen, false);
    }

    /** Parses a FEN; with strict set, also throws IllegalArgumentException for an illegal position. */
    public Position(String fen, boolean strict) {
        parse(fen);
        if (strict) {
            String problem = problem();
            if (problem != null) throw new IllegalArgumentException(problem);
        }
    }

    /** An independent copy, history included. */
    public Position(Position other) {
        System.arraycopy(other.board, 0, board, 0, 64);
        toPlay = other.toPlay;
        castles = other.castles;
        ep = other.ep;
        halfMoves = other.halfMoves;
        ply = other.ply;
        history.addAll(other.history);
    }

    /** Reads the six FEN fields; missing trailing fields take their defaults. */
    private void parse(String fen) {
        if (fen == null) throw new IllegalArgumentException("No FEN");
        String[] f = fen.trim().split("\\s+");
        String[] ranks = f[0].split("/", -1);
        if (ranks.length != 8) throw new IllegalArgumentException("FEN needs 8 ranks: " + fen);
        for (int r = 0; r < 8; r++) {
            int file = 0;
            for (char c : ranks[7 - r].toCharArray()) {
                if (c >= '1' && c <= '8') {
                    file += c - '0';
                } else {
                    int type = PIECE_CHARS.indexOf(Character.toLowerCase(c));
                    if (type <= 0 || file > 7) throw new IllegalArgumentException("Bad FEN board: " + fen);
                    board[r * 8 + file++] = Character.isUpperCase(c) ? -type : type;
                }
            }
            if (file != 8) throw new IllegalArgumentException("Bad FEN rank: " + fen);
        }
        try {
            if (f.length > 1) {
                if (!f[1].equals("w") && !f[1].equals("b")) throw new IllegalArgumentException("Bad side to move: " + fen);
                toPlay = f[1].equals("b") ? 1 : 0;
            }
            if (f.length > 2 && !f[2].equals("-")) {
                for (char c : f[2].toCharArray()) {
                    int bit = "QKqk".indexOf(c);
                    if (bit < 0) throw new IllegalArgumentException("Bad castling field: " + fen);
                    castles |= 1 << bit;
                }
            }
            if (f.length > 3 && !f[3].equals("-")) {
                ep = Squares.toSquareIndex(f[3]);
                if (ep < 0) throw new IllegalArgumentException("Bad en passant square: " + fen);
            }
            halfMoves = f.length > 4 ? Integer.parseInt(f[4]) : 0;
            int fullMoves = f.length > 5 ? Integer.parseInt(f[5]) : 1;
            ply = Math.max(0, fullMoves - 1) * 2 + toPlay;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad move counter: " + fen);
        }
    }

    /** What makes the position illegal, or null. */
    private String problem() {
        int[] kings = new int[2];
        for (int sq = 0; sq < 64; sq++) {
            int s = board[sq];
            if (Math.abs(s) == KING) kings[s < 0 ? 0 : 1]++;
            if (Math.abs(s) == PAWN && (sq < 8 || sq >= 56)) return "Pawn on the first or last rank";
        }
        if (kings[0] != 1 || kings[1] != 1) return "Each side needs exactly one king";
        if (inCheck(1 - toPlay)) return "The side not to move is in check";
        return null;
    }

    /** 64-bit hash of the position (pieces, side, castling, usable en passant square). */
    public long hash() {
        return rawHash() ^ HASH_OFFSET;
    }

    /** Same as hash(). */
    public long getHashCode() {
        return hash();
    }

    /** Zobrist hash before the offset. */
    private long rawHash() {
        long h = 0;
        for (int sq = 0; sq < 64; sq++) {
            if (board[sq] != 0) h ^= ZOBRIST[(board[sq] + 6) * 64 + sq];
        }
        h ^= ZOBRIST[13 * 64 + castles];
        if (ep >= 0 && epCapturePossible()) h ^= ZOBRIST[13 * 64 + 16 + (ep & 7)];
        if (toPlay == 1) h ^= ZOBRIST[ZOBRIST.length - 1];
        return h;
    }

    /** A pawn of the side to move stands next to the en passant square's pawn. */
    private boolean epCapturePossible() {
        int pawn = toPlay == 0 ? -PAWN : PAWN;
        int from = ep + (toPlay == 0 ? -8 : 8);
        return ((ep & 7) > 0 && board[from - 1] == pawn) || ((ep & 7) < 7 && board[from + 1] == pawn);
    }

    /** Plays an encoded legal move, or the null move when not in check; throws IllegalMoveException otherwise. */
    public void playMove(char move) {
        char[] legal = getLegalMoves();
        if (!contains(legal, move) && (move != Move.NULL_MOVE || inCheck(toPlay))) throw new IllegalMoveException(move);
        play(move, legal);
    }

    /** Plays a move object, the same as playMove(move.getCode()). */
    public void playMove(Move move) {
        playMove(move.getCode());
    }

    /** The encoded legal move from-to with the promotion piece (0 none), or '\u0001' if there is none. */
    public char findMove(int from, int to, int promoPiece) {
        for (char m : getLegalMoves()) {
            if (Move.fromSquare(m) == from && Move.toSquare(m) == to && Move.promotionPiece(m) == promoPiece) return m;
        }
        return '\u0001';
    }

    /** Square of the lowest set bit of a bitboard. */
    public static int lowestSquare(long bitboard) {
        return Long.numberOfTrailingZeros(bitboard);
    }

    /** The last move played to reach this position, or null. */
    public Move getLastMove() {
        return history.isEmpty() ? null : history.get(history.size() - 1).played;
    }

    /** Castling rights bits. */
    public int getCastlingRights() {
        return castles;
    }

    /** Legal captures on the to-square of the given move: the replies that win the piece back. */
    public char[] getRecaptures(char move) {
        int to = Move.toSquare(move);
        StringBuilder sb = new StringBuilder();
        for (char m : getLegalMoves()) {
            if (Move.toSquare(m) == to && Move.isCapture(m)) sb.append(m);
        }
        return sb.toString().toCharArray();
    }

    /** The side to move is checkmated. */
    public boolean isMate() {
        return inCheck(toPlay) && getLegalMoves().length == 0;
    }

    /** The side to move is stalemated. */
    public boolean isStalemate() {
        return !inCheck(toPlay) && getLegalMoves().length == 0;
    }

    /** The side to move has no legal move (mate or stalemate). */
    public boolean hasNoLegalMoves() {
        return getLegalMoves().length == 0;
    }

    /** Number of pieces of a type (1-6) for a colour (0 White, 1 Black). */
    public int countPieces(int pieceType, int color) {
        int stone = color == 0 ? -pieceType : pieceType, n = 0;
        for (int s : board) {
            if (s == stone) n++;
        }
        return n;
    }

    /** Side to move, 0 White, 1 Black. */
    public int getToPlay() {
        return toPlay;
    }

    /** Ply number: (full move - 1) * 2, plus 1 when Black is to move. */
    public int getPly() {
        return ply;
    }

    /** The position as a six-field FEN. */
    public String toFen() {
        StringBuilder sb = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int s = board[r * 8 + file];
                if (s == 0) {
                    empty++;
                    continue;
                }
                if (empty > 0) sb.append(empty);
                empty = 0;
                char c = PIECE_CHARS.charAt(Math.abs(s));
                sb.append(s < 0 ? Character.toUpperCase(c) : c);
            }
            if (empty > 0) sb.append(empty);
            if (r > 0) sb.append('/');
        }
        sb.append(toPlay == 0 ? " w " : " b ");
        if (castles == 0) sb.append('-');
        if ((castles & 2) != 0) sb.append('K');
        if ((castles & 1) != 0) sb.append('Q');
        if ((castles & 8) != 0) sb.append('k');
        if ((castles & 4) != 0) sb.append('q');
        sb.append(' ').append(ep < 0 ? "-" : Squares.toSquareName(ep));
        sb.append(' ').append(halfMoves).append(' ').append(ply / 2 + 1);
        return sb.toString();
    }

    /** Takes back the last move played on this position; does nothing without one. */
    public void undoMove() {
        if (history.isEmpty()) return;
        Undo u = history.remove(history.size() - 1);
        int from = Move.fromSquare(u.move), to = Move.toSquare(u.move), kind = (u.move >> 12) & 7;
        int mover = board[to];
        if (u.move != Move.NULL_MOVE) {
            board[from] = (kind >= 2 && kind <= 5) ? (mover < 0 ? -PAWN : PAWN) : mover;
            board[to] = kind == 6 ? 0 : u.captured;
        }
        if (kind == 6) board[to + (mover < 0 ? -8 : 8)] = u.captured;
        if (kind == 7) {
            int rank = from & 56;
            boolean shortSide = (to & 7) == 6;
            board[rank + (shortSide ? 7 : 0)] = board[rank + (shortSide ? 5 : 3)];
            board[rank + (shortSide ? 5 : 3)] = 0;
        }
        castles = u.castles;
        ep = u.ep;
        halfMoves = u.halfMoves;
        toPlay = 1 - toPlay;
        ply--;
    }

    /** Piece type (0 none, 1-6) on a square. */
    public int getPiece(int square) {
        return Math.abs(board[square]);
    }

    /** This is the standard initial position. */
    public boolean isStartPosition() {
        return toFen().startsWith(START_FEN.substring(0, START_FEN.length() - 4));
    }

    /** Bitboard of the squares holding a stone (White negative, Black positive). */
    public long getBitboard(int stone) {
        long bits = 0;
        for (int sq = 0; sq < 64; sq++) {
            if (board[sq] == stone) bits |= 1L << sq;
        }
        return bits;
    }

    /** Castling rights bits, the same as getCastlingRights(). */
    public int t() {
        return castles;
    }

    /** Side to move, the same as getToPlay(). */
    public int u() {
        return toPlay;
    }

    /** Ply number, the same as getPly(). */
    public int v() {
        return ply;
    }

    /** Throws IllegalPositionException for a position that cannot arise in a game. */
    public void validate() throws IllegalPositionException {
        String problem = problem();
        if (problem != null) throw new IllegalPositionException(problem);
    }

    /** Pseudo-legal moves of the side to move (castling already checked for attacked squares). */
    public char[] getPseudoLegalMoves() {
        StringBuilder sb = new StringBuilder();
        int sign = toPlay == 0 ? -1 : 1;
        for (int from = 0; from < 64; from++) {
            int s = board[from] * sign;
            if (s <= 0) continue;
            switch (s) {
                case PAWN:
                    pawnMoves(from, sb);
                    break;
                case KNIGHT:
                    steps(from, KNIGHT_STEPS, sb);
                    break;
                case BISHOP:
                    slides(from, BISHOP_DIRS, sb);
                    break;
                case ROOK:
                    slides(from, ROOK_DIRS, sb);
                    break;
                case QUEEN:
                    slides(from, BISHOP_DIRS, sb);
                    slides(from, ROOK_DIRS, sb);
                    break;
                default:
                    steps(from, KING_STEPS, sb);
                    castling(from, sb);
            }
        }
        return sb.toString().toCharArray();
    }

    /** All legal moves of the side to move. */
    public char[] getLegalMoves() {
        StringBuilder sb = new StringBuilder();
        for (char m : getPseudoLegalMoves()) {
            int mover = toPlay;
            make(m);
            if (!inCheck(mover)) sb.append(m);
            undoMove();
        }
        return sb.toString().toCharArray();
    }

    /** Plays a legal move and records it with its SAN facts for getLastMove() and undoMove(). */
    private void play(char m, char[] legal) {
        int from = Move.fromSquare(m), to = Move.toSquare(m), piece = Math.abs(board[from]);
        boolean white = toPlay == 0;
        int disambiguation = -1;
        if (piece != PAWN && piece != KING) {
            boolean other = false, sameFile = false, sameRank = false;
            for (char o : legal) {
                int oFrom = Move.fromSquare(o);
                if (Move.toSquare(o) == to && oFrom != from && Math.abs(board[oFrom]) == piece) {
                    other = true;
                    sameFile |= (oFrom & 7) == (from & 7);
                    sameRank |= (oFrom >> 3) == (from >> 3);
                }
            }
            if (other) disambiguation = !sameFile ? from & 7 : !sameRank ? 8 + (from >> 3) : 16 + from;
        }
        make(m);
        boolean check = inCheck(toPlay);
        boolean mate = check && getLegalMoves().length == 0;
        Undo u = history.remove(history.size() - 1);
        history.add(new Undo(u.move, u.captured, u.castles, u.ep, u.halfMoves,
                new Move(m, piece, white, check, mate, disambiguation)));
    }

    /** Makes a pseudo-legal move on the board and pushes an undo record without a Move object. */
    private void make(char m) {
        int from = Move.fromSquare(m), to = Move.toSquare(m), kind = (m >> 12) & 7;
        int mover = board[from], captured = board[to];
        int epBefore = ep;
        if (m == Move.NULL_MOVE) {
            history.add(new Undo(m, 0, castles, epBefore, halfMoves, null));
            ep = -1;
            halfMoves++;
            toPlay = 1 - toPlay;
            ply++;
            return;
        }
        if (kind == 6) {
            int victim = to + (mover < 0 ? -8 : 8);
            captured = board[victim];
            board[victim] = 0;
        }
        history.add(new Undo(m, captured, castles, epBefore, halfMoves, null));
        board[to] = (kind >= 2 && kind <= 5) ? (mover < 0 ? -(kind - 1) : kind - 1) : mover;
        board[from] = 0;
        if (kind == 7) {
            int rank = from & 56;
            boolean shortSide = (to & 7) == 6;
            board[rank + (shortSide ? 5 : 3)] = board[rank + (shortSide ? 7 : 0)];
            board[rank + (shortSide ? 7 : 0)] = 0;
        }
        castles &= castleMask(from) & castleMask(to);
        ep = (Math.abs(mover) == PAWN && Math.abs(to - from) == 16) ? (from + to) / 2 : -1;
        halfMoves = (Math.abs(mover) == PAWN || captured != 0) ? 0 : halfMoves + 1;
        toPlay = 1 - toPlay;
        ply++;
    }

    /** Castling rights kept when a piece leaves or enters the square. */
    private static int castleMask(int sq) {
        switch (sq) {
            case 0: return ~1;
            case 4: return ~3;
            case 7: return ~2;
            case 56: return ~4;
            case 60: return ~12;
            case 63: return ~8;
            default: return ~0;
        }
    }

    /** Encodes a move; kind 1 normal, 2-5 promotion, 6 en passant, 7 castling. */
    private static char encode(int from, int to, int kind, boolean capture) {
        return (char) (from | to << 6 | kind << 12 | (capture ? 0x8000 : 0));
    }

    /** Pawn pushes, captures, en passant and promotions from a square. */
    private void pawnMoves(int from, StringBuilder sb) {
        int dir = toPlay == 0 ? 8 : -8, file = from & 7, rank = from >> 3;
        int to = from + dir;
        if (to >= 0 && to < 64 && board[to] == 0) {
            pawnMove(from, to, false, sb);
            boolean home = toPlay == 0 ? rank == 1 : rank == 6;
            if (home && board[to + dir] == 0) sb.append(encode(from, to + dir, 1, false));
        }
        for (int df = -1; df <= 1; df += 2) {
            if (file + df < 0 || file + df > 7 || to < 0 || to > 63) continue;
            int target = to + df;
            if (board[target] != 0 && (board[target] < 0) != (toPlay == 0)) {
                pawnMove(from, target, true, sb);
            } else if (target == ep) {
                sb.append(encode(from, target, 6, true));
            }
        }
    }

    /** A pawn move, split into the four promotions (Q, R, B, N) on the last rank. */
    private void pawnMove(int from, int to, boolean capture, StringBuilder sb) {
        if (to < 8 || to >= 56) {
            for (int piece = QUEEN; piece >= KNIGHT; piece--) sb.append(encode(from, to, piece + 1, capture));
        } else {
            sb.append(encode(from, to, 1, capture));
        }
    }

    /** Single-step moves (knight or king) from a square. */
    private void steps(int from, int[][] deltas, StringBuilder sb) {
        for (int[] d : deltas) {
            int file = (from & 7) + d[0], rank = (from >> 3) + d[1];
            if (file < 0 || file > 7 || rank < 0 || rank > 7) continue;
            int to = rank * 8 + file;
            if (board[to] == 0) sb.append(encode(from, to, 1, false));
            else if ((board[to] < 0) != (toPlay == 0)) sb.append(encode(from, to, 1, true));
        }
    }

    /** Sliding moves along the given directions from a square. */
    private void slides(int from, int[][] dirs, StringBuilder sb) {
        for (int[] d : dirs) {
            int file = from & 7, rank = from >> 3;
            while (true) {
                file += d[0];
                rank += d[1];
                if (file < 0 || file > 7 || rank < 0 || rank > 7) break;
                int to = rank * 8 + file;
                if (board[to] == 0) {
                    sb.append(encode(from, to, 1, false));
                    continue;
                }
                if ((board[to] < 0) != (toPlay == 0)) sb.append(encode(from, to, 1, true));
                break;
            }
        }
    }

    /** Castling moves of a king on its home square: not out of, through or into an attacked square. */
    private void castling(int from, StringBuilder sb) {
        int home = toPlay == 0 ? 4 : 60, rook = toPlay == 0 ? -ROOK : ROOK, them = 1 - toPlay;
        if (from != home || attacked(home, them)) return;
        int shortBit = toPlay == 0 ? 2 : 8, longBit = toPlay == 0 ? 1 : 4;
        if ((castles & shortBit) != 0 && board[home + 3] == rook && board[home + 1] == 0 && board[home + 2] == 0
                && !attacked(home + 1, them) && !attacked(home + 2, them)) {
            sb.append(encode(home, home + 2, 7, false));
        }
        if ((castles & longBit) != 0 && board[home - 4] == rook && board[home - 1] == 0 && board[home - 2] == 0
                && board[home - 3] == 0 && !attacked(home - 1, them) && !attacked(home - 2, them)) {
            sb.append(encode(home, home - 2, 7, false));
        }
    }

    /** The king of the colour stands attacked. */
    private boolean inCheck(int color) {
        int king = color == 0 ? -KING : KING;
        for (int sq = 0; sq < 64; sq++) {
            if (board[sq] == king) return attacked(sq, 1 - color);
        }
        return false;
    }

    /** A piece of colour by attacks the square. */
    private boolean attacked(int sq, int by) {
        int sign = by == 0 ? -1 : 1, file = sq & 7, rank = sq >> 3;
        int pawnRank = rank - (by == 0 ? 1 : -1);
        for (int df = -1; df <= 1; df += 2) {
            if (pawnRank >= 0 && pawnRank < 8 && file + df >= 0 && file + df < 8
                    && board[pawnRank * 8 + file + df] == sign * PAWN) return true;
        }
        return stepAttack(file, rank, KNIGHT_STEPS, sign * KNIGHT) || stepAttack(file, rank, KING_STEPS, sign * KING)
                || slideAttack(file, rank, ROOK_DIRS, sign * ROOK, sign * QUEEN)
                || slideAttack(file, rank, BISHOP_DIRS, sign * BISHOP, sign * QUEEN);
    }

    /** One of the steps from the square reaches the stone. */
    private boolean stepAttack(int file, int rank, int[][] deltas, int stone) {
        for (int[] d : deltas) {
            int f = file + d[0], r = rank + d[1];
            if (f >= 0 && f < 8 && r >= 0 && r < 8 && board[r * 8 + f] == stone) return true;
        }
        return false;
    }

    /** The first piece along one of the directions is one of the two stones. */
    private boolean slideAttack(int file, int rank, int[][] dirs, int stone, int queen) {
        for (int[] d : dirs) {
            int f = file + d[0], r = rank + d[1];
            while (f >= 0 && f < 8 && r >= 0 && r < 8) {
                int s = board[r * 8 + f];
                if (s != 0) {
                    if (s == stone || s == queen) return true;
                    break;
                }
                f += d[0];
                r += d[1];
            }
        }
        return false;
    }

    /** The move list holds the move. */
    private static boolean contains(char[] moves, char m) {
        for (char c : moves) {
            if (c == m) return true;
        }
        return false;
    }
}
