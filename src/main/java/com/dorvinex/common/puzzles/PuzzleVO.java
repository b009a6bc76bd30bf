package com.dorvinex.common.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One puzzle as PuzzleGameActivity receives it in the extra key_pz_vo: a is its id, b the title,
 * d the subtitle, e the start FEN, g the solution movetext from that position and i the URL of
 * the game.
 */
public class PuzzleVO implements Parcelable {

    public String a;
    public String b;
    public String d;
    public String e;
    public String g;
    public String i;

    public static final Parcelable.Creator<PuzzleVO> CREATOR = new PuzzleVOCreator();

    public PuzzleVO() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public PuzzleVO(Parcel in) {
        a = in.readString();
        b = in.readString();
        d = in.readString();
        e = in.readString();
        g = in.readString();
        i = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(a);
        out.writeString(b);
        out.writeString(d);
        out.writeString(e);
        out.writeString(g);
        out.writeString(i);
    }
}
