package galtetix.pgn;

/**
 * Thrown when PGN text cannot be parsed. Unchecked, and not an IOException.
 */
public class PGNSyntaxError extends RuntimeException {

    /** A syntax error described by the message. */
    public PGNSyntaxError(String message) {
        super(message);
    }
}
