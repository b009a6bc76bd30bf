/*
 * Text view that applies the typeface named in its custom typeface XML attribute, loading it
 * through the shared cache. Layout previews skip this setup, and without the attribute the default
 * typeface stays.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.chess.util.StyleableIds;

public class TypefacedTextView extends TextView {
	public TypefacedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.TypefacedTextView);
		
		String typeface = a.getString(StyleableIds.TypefacedTextView_typeface);
		a.recycle();
		
		if (typeface != null) {
			Typeface tf = TypefaceCache.getTypeface(context, typeface);
			setTypeface(tf);
		}
	}
}
