/*
 * Parcelable creator that rebuilds a PuzzleVO through its Parcel constructor and allocates arrays
 * of the requested size.
 */
package com.dorvinex.common.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

final class PuzzleVOCreator implements Parcelable.Creator<PuzzleVO> {
    @Override
    public PuzzleVO createFromParcel(Parcel source) {
        return new PuzzleVO(source);
    }

    @Override
    public PuzzleVO[] newArray(int size) {
        return new PuzzleVO[size];
    }
}
