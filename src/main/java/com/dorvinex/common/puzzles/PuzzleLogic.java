/*
 * Empty marker interface implemented by PuzzleController; it declares no methods.
 */
package com.dorvinex.common.puzzles;

public interface PuzzleLogic {
}
