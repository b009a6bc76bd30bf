package com.dorvinex.common.util;

public class MoveParser {

    public static char parseMove(String moveStr, galtetix.position.Position position) {
        // value returned for input that cannot be parsed
        char move = '\u0001';

        if (moveStr.length() < 4 || moveStr.length() > 5) {
            return move;
        } else {
            int startSquare = parseSquare(moveStr.substring(0, 2));
            int endSquare = parseSquare(moveStr.substring(2, 4));
            if (startSquare < 0 || endSquare < 0) {
                return move;
            } else {
                char promot = ' ';

                if (moveStr.length() == 5) {
                    promot = moveStr.charAt(4);
                }

                int prom;
                switch (promot) {
                    case ' ':
                        prom = 0;
                        break;
                    case 'b':
                        prom = 2;
                        break;
                    case 'n':
                        prom = 1;
                        break;
                    case 'q':
                        prom = 4;
                        break;
                    case 'r':
                        prom = 3;
                        break;
                    default:
                        return move;
                }

                return position.findMove(startSquare, endSquare, prom);
            }
        }
    }

    public final static int parseSquare(String square) {
        int file = square.charAt(0) - 97;
        int rank = square.charAt(1) - 49;
        return file >= 0 && file <= 7 && rank >= 0 && rank <= 7?squareIndex(file, rank):-1;
    }

    /** Returns the index [0..63] of a square. A1 = 0, B1 = 1, H8 = 63.*/
    public final static int squareIndex(int file, int rank) {
        return rank * 8 + file;
    }
}
