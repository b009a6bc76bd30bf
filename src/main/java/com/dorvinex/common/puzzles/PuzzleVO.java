/*
 * Parcelable value for one puzzle: writeToParcel and the Parcel constructor move the six strings
 * in one fixed order, and CREATOR is the field Android looks up to rebuild the object from a
 * parcel.
 */
package com.dorvinex.common.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One puzzle as PuzzleGameActivity receives it in the extra key_pz_vo: its id, the title, the
 * subtitle, the start FEN, the solution movetext from that position and the URL of the game.
 */
public class PuzzleVO implements Parcelable {

    public String id;
    public String title;
    public String subtitle;
    public String fen;
    public String moves;
    public String url;

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<PuzzleVO> CREATOR = new PuzzleVOCreator();

    /**
     * Leaves every field null; writeString and readString carry nulls across a parcel.
     */
    public PuzzleVO() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public PuzzleVO(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        fen = in.readString();
        moves = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A new field must go at the same place here and in PuzzleVO(Parcel); a mismatch shifts
        // every later field.
        out.writeString(id);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(fen);
        out.writeString(moves);
        out.writeString(url);
    }
}
