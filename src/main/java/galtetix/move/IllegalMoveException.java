/*
 * Carries either its own message or one built from an encoded move's UCI text, e.g. "Illegal move
 * e2e5".
 */
package galtetix.move;

/**
 * Thrown when a move cannot be played in a position. Unchecked.
 */
public class IllegalMoveException extends RuntimeException {

    /** An illegal encoded move, named in UCI form in the message. */
    public IllegalMoveException(char move) {
        super("Illegal move " + Move.toUci(move));
    }

    /** An illegal move described by the message. */
    public IllegalMoveException(String message) {
        super(message);
    }
}
