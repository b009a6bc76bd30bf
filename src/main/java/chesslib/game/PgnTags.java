package chesslib.game;

/**
 * Names of the standard PGN tags (the Seven Tag Roster, in PGN order).
 */
public class PgnTags {

    /** Event, Site, Date, Round, White, Black, Result. */
    public static final String[] names = {"Event", "Site", "Date", "Round", "White", "Black", "Result"};
}
