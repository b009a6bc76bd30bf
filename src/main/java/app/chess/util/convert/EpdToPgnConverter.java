/*
 * Builds the whole PGN text in memory and opens the output only after the input is fully read, so
 * a bad line throws PGNSyntaxError and leaves pgnOut untouched. convert hands each non-blank line
 * to appendGame, which splits off the four FEN fields, sorts the operations that splitOperations
 * returns, checks the completed FEN by building a Position and appends the tags and a comment.
 * appendGame throws PGNSyntaxError without a throws clause, so that exception is unchecked.
 */
package app.chess.util.convert;

import galtetix.pgn.PGNSyntaxError;
import galtetix.position.Position;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an EPD file (one position a line: four FEN fields, then operations such as
 * bm Nf3; id "test 1";) into a PGN file with one game per position, set up by its FEN tag. The
 * "id" operation names the event, "hmvc" and "fmvn" complete the FEN, and the other operations
 * become the game comment. The PGN file is written only when every line could be read.
 */
public class EpdToPgnConverter {

    public void convert(String epdPath, File pgnOut) throws IOException, PGNSyntaxError {
        // The file name is the Event tag for any line without an id operation.
        String name = new File(epdPath).getName();
        StringBuilder pgn = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(epdPath), "UTF-8"));
        try {
            String line;
            int lineNo = 0;
            int round = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.length() > 0) {
                    appendGame(pgn, line, lineNo, ++round, name);
                }
            }
        } finally {
            reader.close();
        }
        // Opened only after reading finished, so an exception above leaves an existing output file
        // as it was.
        Writer writer = new OutputStreamWriter(new FileOutputStream(pgnOut), "UTF-8");
        try {
            writer.write(pgn.toString());
        } finally {
            writer.close();
        }
    }

    private void appendGame(StringBuilder pgn, String line, int lineNo, int round, String fileName) {
        // A limit of 5 keeps all operations in one field with their inner spaces. Example:
        // "8/8/8/8/8/8/8/K6k w - - bm Kb2; id "t1";" gives four FEN fields and "bm Kb2; id "t1";",
        // so the event becomes t1 and the comment "bm Kb2".
        String[] fields = line.split("\\s+", 5);
        if (fields.length < 4) {
            throw new PGNSyntaxError("EPD line " + lineNo + ": fewer than four FEN fields");
        }
        String event = fileName;
        String halfMoves = "0";
        String moveNumber = "1";
        StringBuilder comment = new StringBuilder();
        // With no fifth field an empty list is used, so the game gets no comment and the defaults
        // above stay.
        for (String operation : fields.length == 5 ? splitOperations(fields[4]) : new ArrayList<String>()) {
            String[] parts = operation.split("\\s+", 2);
            // An operation with no operand, such as a bare "id", gives an empty value.
            String operand = parts.length > 1 ? unquote(parts[1]) : "";
            if ("id".equals(parts[0])) {
                event = operand;
            } else if ("hmvc".equals(parts[0])) {
                halfMoves = operand;
            } else if ("fmvn".equals(parts[0])) {
                moveNumber = operand;
            } else {
                // Other operations are kept whole with their opcode and joined by "; ", e.g. "bm
                // Kb2; ce 120".
                comment.append(comment.length() > 0 ? "; " : "").append(operation);
            }
        }
        // hmvc and fmvn fill the last two FEN fields, 0 and 1 when absent; their text is checked
        // only through Position.
        String fen = fields[0] + " " + fields[1] + " " + fields[2] + " " + fields[3] + " " + halfMoves + " " + moveNumber;
        try {
            // The Position is built only to validate the FEN and then dropped; its argument errors
            // come back as PGNSyntaxError naming the line.
            new Position(fen, true);
        } catch (IllegalArgumentException e) {
            throw new PGNSyntaxError("EPD line " + lineNo + ": " + e.getMessage());
        }
        // The seven standard PGN tags come first, then SetUp and FEN so a reader starts the game
        // from this position.
        tag(pgn, "Event", event);
        tag(pgn, "Site", "?");
        tag(pgn, "Date", "????.??.??");
        tag(pgn, "Round", String.valueOf(round));
        tag(pgn, "White", "?");
        tag(pgn, "Black", "?");
        tag(pgn, "Result", "*");
        tag(pgn, "SetUp", "1");
        tag(pgn, "FEN", fen);
        pgn.append('\n');
        if (comment.length() > 0) {
            // A '}' would end the PGN comment early, so it becomes ')'.
            pgn.append('{').append(comment.toString().replace('}', ')')).append("} ");
        }
        // The game has no moves; "*" is the unknown result in the movetext, matching the Result
        // tag, and the blank line separates games.
        pgn.append("*\n\n");
    }

    /**
     * Operations end with ';', which may also stand inside a quoted operand.
     */
    private static List<String> splitOperations(String text) {
        List<String> operations = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            // Quote marks toggle the quoted state and stay in the text, so an unbalanced quote
            // makes the rest of the line one operation. Example: id "a;b"; bm e4 gives id "a;b"
            // and bm e4.
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                // Empty pieces, as between ";;", are dropped.
                if (current.toString().trim().length() > 0) {
                    operations.add(current.toString().trim());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // A last operation without a closing ';' is still kept.
        if (current.toString().trim().length() > 0) {
            operations.add(current.toString().trim());
        }
        return operations;
    }

    private static String unquote(String operand) {
        operand = operand.trim();
        // The length check keeps a lone quote mark from being cut to a negative range; only one
        // outer pair is removed.
        if (operand.length() >= 2 && operand.startsWith("\"") && operand.endsWith("\"")) {
            return operand.substring(1, operand.length() - 1);
        }
        return operand;
    }

    private static void tag(StringBuilder pgn, String name, String value) {
        // A double quote inside a value would end the PGN tag string, so it becomes an apostrophe.
        pgn.append('[').append(name).append(" \"").append(value.replace("\"", "'")).append("\"]\n");
    }
}
