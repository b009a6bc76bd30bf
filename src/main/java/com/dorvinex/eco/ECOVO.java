/*
 * Holds the ECO code as a public field that callers may reassign.
 */
package com.dorvinex.eco;

/**
 * The opening found for a game: its ECO code, such as "C42".
 */
public class ECOVO {
    public String eco;

    public ECOVO(String eco) {
        this.eco = eco;
    }
}
