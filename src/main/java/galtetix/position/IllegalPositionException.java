/*
 * Checked exception whose message is the reason Position.validate() rejects a position, such as a
 * side without exactly one king.
 */
package galtetix.position;

/**
 * Thrown by Position.validate() for a position that cannot arise in a game.
 */
public class IllegalPositionException extends Exception {

    /** An illegal position described by the message. */
    public IllegalPositionException(String message) {
        super(message);
    }
}
