/*
 * Replaces the plain list dialog of a colour preference with rows that show a colour swatch beside
 * a name. onPrepareDialogBuilder finds the stored "key_color" value's index among the entry
 * values. It passes the entries, the drawable names and that index to ColorAdapter, which marks
 * the matching row checked.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MiscResIds;

public class ColorPreference extends ListPreference  {

    private final LayoutInflater inflater;
    private ListAdapter adapter;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // The stored value, default "0", is looked up among the entry values; if it is not there,
        // findIndexOfValue gives -1 and no row is checked.
        String entryValue = getSharedPreferences().getString("key_color", "0");
        int index = this.findIndexOfValue(entryValue);

        adapter = new ColorAdapter(getContext(), LayoutResIds.color_row, this.getEntries(),
                getContext().getResources().getStringArray(MiscResIds.drawable_colors_old), index);

        // The preference itself is the dialog click listener, so a tapped row goes through the
        // normal ListPreference click handling.
        builder.setAdapter(adapter, this);

        super.onPrepareDialogBuilder(builder);
    }


    private class ColorAdapter extends ArrayAdapter<CharSequence> {

        private final int selectedIndex;
        private final String[] drawableNames;

        public ColorAdapter(Context context, int rowResId, CharSequence[] entries, String[] drawables, int index) {
            super(context, rowResId, entries);
            drawableNames = drawables;
            selectedIndex = index;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view is ignored, so each row
            // starts unchecked and only the selected position needs setChecked.
            view = inflater.inflate(LayoutResIds.color_row, parent, false);
            ImageView imageView = (ImageView) view.findViewById(Id.colorImage);

            // drawableNames must line up with the entries by position; each name is resolved at
            // run time to a drawable in the app package, and a name with no drawable resolves to
            // 0.
            imageView.setBackgroundResource(getContext().getResources().
                    getIdentifier(drawableNames[position],
                            "drawable", getContext().getPackageName()));

            CheckedTextView text = (CheckedTextView) view.findViewById(Id.tvColor);

            // The label comes from the colors_old array at the same position, not from the entries
            // passed to the adapter.
            text.setText(getContext().getResources().getStringArray(MiscResIds.colors_old) [position]);
            if (position == selectedIndex) text.setChecked(true);
            return view;
        }
    }
}
