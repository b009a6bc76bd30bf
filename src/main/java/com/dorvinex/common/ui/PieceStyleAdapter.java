/*
 * Lists the piece font choices for the style dialog. Each row draws the six letters "kqrbnp" in
 * that font's typeface, and the row of the current choice is checked.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.chess.util.BoardDefaults;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MiscResIds;

import com.dorvinex.common.views.TypefaceCache;

/**
 * Custom adapter used to display available Fonts
 */
public class PieceStyleAdapter extends ArrayAdapter<CharSequence> {

	private final LayoutInflater inflater;

	private int selectedIndex;
	private final String[] contentDescriptions;

	/**
	 * The row position indexes BoardDefaults.pieceFonts and the accessibility description array,
	 * so both need at least as many entries as objects.
	 */
	public PieceStyleAdapter(Context context, int textViewResourceId, CharSequence[] objects, int selectedIndex) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		this.selectedIndex = selectedIndex;
		contentDescriptions = context.getResources().getStringArray(MiscResIds.acc_array_piece_font);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a checked state never carries over from a
		// recycled view.
		View row = inflater.inflate(LayoutResIds.piece_row, parent, false);

		CheckedTextView label = (CheckedTextView) row.findViewById(Id.tvPiece);
		label.setText("kqrbnp");
		label.setTypeface(TypefaceCache.getTypeface(getContext(), BoardDefaults.pieceFonts[position]));
		if (position == selectedIndex) {
			label.setChecked(true);
		}
		row.setContentDescription(contentDescriptions[position]);
		return row;
	}

}
