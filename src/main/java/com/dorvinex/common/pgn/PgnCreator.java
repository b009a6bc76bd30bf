/*
 * Parcelable.Creator for PGN that rebuilds instances through PGN's Parcel constructor and
 * allocates typed arrays.
 */
package com.dorvinex.common.pgn;

import android.os.Parcel;
import android.os.Parcelable;

final class PgnCreator implements Parcelable.Creator<PGN> {
	
	@Override
	public PGN createFromParcel(Parcel in) {
		return new PGN(in);
	}

	@Override
	public PGN[] newArray(int size) {
		return new PGN[size];
	}
}
