/*
 * Keeps one Typeface per asset path for the whole process, and lookups and loads are serialized on
 * the shared table. On API 16 and later, a path containing "chesscases" in any letter case loads
 * the bundled font resource instead of the asset.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import app.chess.util.IdResIds;

import java.util.Hashtable;

public class TypefaceCache {
	
	
	private static final Hashtable<String, Typeface> cache = new Hashtable<>();

	public static Typeface getTypeface(Context context, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t;
					
					if (Build.VERSION.SDK_INT >= 16 && assetPath.toLowerCase().contains("chesscases")) {
						t = ResourcesCompat.getFont(context, IdResIds.chesscases);
					}
					else {
						t = Typeface.createFromAsset(context.getAssets(), assetPath);
					}
					
					cache.put(assetPath, t);
				}
				catch (Exception e) {
					Log.e("Typefaces", "Could not get typeface '" + assetPath
							+ "' because " + e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
	
	
	
}
