/*
 * Builds the piece style dialog: a checkbox bound to the "csepie" preference and a list of piece
 * styles with the stored "key_piece" choice checked. CannotSeePiecesListener saves checkbox
 * changes, and list clicks go to PieceStyleItemClickListener.
 */
package com.dorvinex.common.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MiscResIds;

public class PieceStyleDialogFragment extends android.support.v4.app.DialogFragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());


        final boolean isCannotSeePiece = preferences.getBoolean("csepie", false);
        View view = inflater.inflate(LayoutResIds.piece_style_dialog, container, false);

        // Can't see pieces checkbox.
        CheckBox cannotSeePiecesCB = (CheckBox) view.findViewById(Id.cbCannotSeePieces);
        cannotSeePiecesCB.setChecked(isCannotSeePiece);

        cannotSeePiecesCB.setOnCheckedChangeListener(new CannotSeePiecesListener(this, preferences));
        ListView pieceListview = (ListView) view.findViewById(Id.lstPieceStyle);


        // The style index is stored as a string; e.g. "2" checks the third row, and a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        int selectedIndex = Integer.parseInt(preferences.getString("key_piece", "0"));

        final String[] styleNames = getContext().getResources().getStringArray(MiscResIds.array_piece_styles);
        // The style names come from array_piece_styles while the adapter reads fonts by the same
        // position, so the two arrays must line up index for index.
        PieceStyleAdapter pieceStyleAdapter = new PieceStyleAdapter(getContext(), LayoutResIds.piece_row, styleNames, selectedIndex);

        pieceListview.setAdapter(pieceStyleAdapter);
        pieceListview.setOnItemClickListener(new PieceStyleItemClickListener(this));


        return view;

    }
}
