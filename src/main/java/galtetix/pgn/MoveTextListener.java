/*
 * Writes each move of a game as PGN movetext tokens through the shared PGNWriter, and brackets
 * variations in parentheses. Per move it emits an optional comment, a move number when one is
 * needed, the SAN, NAG codes, annotation commands and the cleaned annotation text. The
 * needMoveNumber flag carries between calls and decides whether the next move is numbered.
 */
package galtetix.pgn;

import galtetix.move.Move;
import game.MoveNumbers;
import game.listener.MoveListener;

class MoveTextListener implements MoveListener {

    final PGNWriter output;
    /**
     * True when the next move must carry its number; it starts true so the first move is numbered.
     */
    private boolean needMoveNumber;

    MoveTextListener(PGNWriter _output) {
        super();
        this.output = _output;
        this.needMoveNumber = true;
    }

    @Override
    public void onMove(Move move, char[] nags, String comment, String annotation, int moveNo, int ply) {
        if (move != null) {
            // output comment before move number
            if (comment != null && !this.output.omitAnnotations) this.output.writeToken(("{" + comment + "}"), true);

            // output move number
            if (this.needMoveNumber) {
                if (move.isWhite()) {
                    this.output.writeToken(MoveNumbers.format(moveNo) + ".", true);
                } else {
                    // A move with isWhite() false gets the ellipsis form, e.g. moveNo 12 writes
                    // "12...".
                    this.output.writeToken(MoveNumbers.format(moveNo) + "...", true);
                }
            }
            this.output.writeToken(move.getSan(this.output.notation), true);

            // output NAGs
            if (nags != null && !this.output.omitAnnotations) {
                for (int idx = 0; idx < nags.length; idx++) {
                    // Each NAG char is written as its numeric code, e.g. a char of value 14 writes
                    // "$14".
                    this.output.writeToken(('$' + "") + (int) nags[idx], true);
                }
            }

            // if necessary split off terminal annotations
            if (annotation != null && !this.output.omitAnnotations) {
                if (this.output.withCommands) this.output.writeCommands(annotation);
                String cleansedComment  = PgnCommentUtils.stripAnnotations(annotation);
                // Skipped when the annotation held only clock, arrow or elapsed-time tags and
                // blanks.
                if (cleansedComment.length() > 0) this.output.writeToken(("{" + cleansedComment + "}"), true);
            }


            // The next move needs a number after a move for which isWhite() is false,
            // or after a written comment that is not a clock annotation.
            this.needMoveNumber = !move.isWhite() || (annotation != null && !annotation.startsWith("[%clk ") && !this.output.omitAnnotations);
        }
    }

    @Override
    public void onVariationStart(int depth) {
        this.output.writeToken("(", false);
        // The first move inside the variation repeats its number.
        this.needMoveNumber = true;
    }

    @Override
    public void onVariationEnd(int depth) {
        this.output.writeToken(")", true);
        // The move after a variation repeats its number.
        this.needMoveNumber = true;
    }
}
