package com.dorvinex.common.util;

import galtetix.move.Move;
import galtetix.position.Position;

/**
 * Utility class for detecting if there is possible tactic in a position.
 */
public class TacticDetector {

    /**
     * Each check parses the FEN into a Position of its own.
     */
    public static boolean hasTactic(String fen, char pseudoLegalMove) {
        return hasDirectTactic(fen, pseudoLegalMove) || hasLaterTactic(fen, pseudoLegalMove);
    }

    /**
     * Returns false without searching unless the moving piece is worth more than the piece on the
     * target square, by BoardUtils.pieceValue.
     */
    public static boolean hasDirectTactic(String fen, char pseudoLegalMove) {
        boolean isTactic = false;
        // any capture of a piece less valuable than the one making the capture is a tempting target
        Position pos = new Position(fen);
        int sideToMove = pos.getToPlay();

        int capturedPiece = pos.getPiece(Move.toSquare(pseudoLegalMove));
        int capturingPiece = pos.getPiece(Move.fromSquare(pseudoLegalMove));

        boolean isHangingPieceMove = BoardUtils.pieceValue((short) capturingPiece) > BoardUtils.pieceValue((short) capturedPiece);
        if (isHangingPieceMove) {
            searchTactic(pos, pseudoLegalMove);
            isTactic = sideToMove == (pos.getToPlay() == 0 ? 1 : 0);
            isTactic = !isTactic;
        }

        return isTactic;
    }

    public static boolean hasLaterTactic(String fen, char pseudoLegalMove) {
        Position pos = new Position(fen);
        boolean isTactic = canWinMaterial(pos, pseudoLegalMove);
        searchTactic(pos, pseudoLegalMove);
        return isTactic;
    }

    /**
     * Recurses on the first move from pos.getPseudoLegalMoves() whose target matches that of the move passed in,
     * always on the same pos object; every return path yields false.
     */
    static boolean searchTactic(Position pos, char move) {
        pos.playMove(move);

        int recaptureSquare = Move.toSquare(move);

        char[] pseudoLegalMoves = pos.getPseudoLegalMoves();
        if (pseudoLegalMoves.length > 0) {

            for (int i = 0; i < pseudoLegalMoves.length; i++) {
                char pseudoLegalMove = pseudoLegalMoves[i];
                // opponent must be taking the piece that made the last move
                int to = Move.toSquare(pseudoLegalMove);
                boolean isBestResponse = to == recaptureSquare;
                if (to == recaptureSquare && isBestResponse) {
                    return searchTactic(pos, pseudoLegalMove);
                }
            }
        }

        return false;
    }

    /**
     * True only when the mover outvalues its target, e.g. type 1 (3) onto type 5 (1), and some
     * move from newPos.getRecaptures() has a cheaper piece taking a pricier one.
     */
    private static boolean canWinMaterial(Position pos, char pseudoLegalMove) {
        int capturedPiece = pos.getPiece(Move.toSquare(pseudoLegalMove));
        int capturingPiece = pos.getPiece(Move.fromSquare(pseudoLegalMove));

        boolean canWinMaterial = false;
        boolean isHangingPieceMove = BoardUtils.pieceValue((short) capturingPiece) > BoardUtils.pieceValue((short) capturedPiece);
        if (isHangingPieceMove) {
            Position newPos = new Position(pos);
            newPos.playMove(pseudoLegalMove);

            char[] pseudoLegalMoves = newPos.getRecaptures(pseudoLegalMove);
            for (int i = 0; i < pseudoLegalMoves.length; i++) {
                char recapture = pseudoLegalMoves[i];
                int recapturingPiece = newPos.getPiece(Move.fromSquare(recapture));
                int recaptureVictim = newPos.getPiece(Move.toSquare(recapture));
                newPos.playMove(recapture);

                // a cheaper piece takes a more valuable one
                boolean recapturesVictor = BoardUtils.pieceValue((short)recapturingPiece) < BoardUtils.pieceValue((short)recaptureVictim);
                newPos.undoMove();
                if (recapturesVictor) {
                    canWinMaterial = true;
                    break;
                }
            }
        }

        return canWinMaterial;
    }
}
