/*
 * A list preference for the square highlight style. Its dialog shows, for each entry, a small
 * sample board drawn in that style and in the user's board colour, with the stored choice checked.
 * Choosing a value broadcasts it locally as "intent_sq_high_type_changed" so other components can
 * react.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import app.chess.util.BoardDefaults;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;

import com.dorvinex.common.views.BaseBoardView;

public class SqHighlightPreference extends ListPreference implements Preference.OnPreferenceChangeListener {
	private final LayoutInflater inflater;
	private ListAdapter adapter;
	private String boardColor;

	public SqHighlightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		// The boardcolor attribute is the fallback colour for the samples when no "key_color"
		// preference is stored; the first match wins.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			String val = attrs.getAttributeValue(i);
			if ("boardcolor".equals(name)) {
				boardColor = val;
				break;
			}
		}
		setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Intent intent = new Intent("intent_sq_high_type_changed");
		intent.putExtra("key_sq_highlight",String.valueOf(newValue));
		android.support.v4.content.LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
		// Returning true lets the new value be saved.
		return true;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// findIndexOfValue gives -1 for a stored value that is not among the entry values, and
		// then no row is checked.
		int selectedIndex = findIndexOfValue(getSharedPreferences().getString("key_sq_highlight", "0"));

		adapter = new HighlightColorAdapter(getContext(), LayoutResIds.row_square_highlight, getEntries(), selectedIndex);

		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}

	private class HighlightColorAdapter extends ArrayAdapter<CharSequence> {

		private final int selectedIndex;

		private final int colorInt;

		public HighlightColorAdapter(Context context, int textViewResourceId, CharSequence[] objects, int selectedIndex) {
			super(context, textViewResourceId, objects);
			this.selectedIndex = selectedIndex;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored colour, or failing that the boardcolor attribute, must parse as an int;
			// with neither present, parseInt gets null and throws NumberFormatException.
			colorInt = Integer.parseInt(preferences.getString("key_color", boardColor));
		}

		void drawSample(BaseBoardView boardview, int sqType) {
			byte[] board = new byte[64];
			// Each sample gets its own copy of the 64-square sample position, so the view never
			// holds the shared array.
			System.arraycopy(BoardDefaults.sampleBoard, 0, board, 0, board.length);
			// The row position is used directly as the highlight type, so the entry order must
			// match the view's type numbering.
			boardview.squareHighlightType = sqType;
			boardview.setHoverSquares(4, 6, 4, 4);
			boardview.setColor(colorInt);
			boardview.setBoard(board);
		}

		@Override
		public View getView(final int position, View view, ViewGroup row) {
			view = inflater.inflate(LayoutResIds.row_square_highlight, row, false);
			BaseBoardView boardView = (BaseBoardView) view.findViewById(Id.boardView);
			drawSample(boardView, position);
			CheckedTextView label = (CheckedTextView) view.findViewById(Id.tvColor);
			if (position == selectedIndex) {
				label.setChecked(true);
			}
			return view;
		}
	}

}
