/*
 * TextView that, in each of its three constructors, switches its typeface to ChessCases.ttf loaded
 * through TypefaceCache, so any text set on it is drawn in that font.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PieceTextView extends TextView {
	
	public PieceTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public PieceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	public PieceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}
	
	private void applyFont(Context context) {
		Typeface font = TypefaceCache.getTypeface(context, "ChessCases.ttf");
		setTypeface(font);
	}
}
