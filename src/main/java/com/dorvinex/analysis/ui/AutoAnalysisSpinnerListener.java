/*
 * Records the spinner's selected position as the activity's engineIndex; when nothing is selected
 * the previous index is left unchanged.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.AdapterView;

class AutoAnalysisSpinnerListener implements AdapterView.OnItemSelectedListener {
	final AutoAnalysisActivity activity;
	
	AutoAnalysisSpinnerListener(final AutoAnalysisActivity activity) {
		this.activity = activity;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.engineIndex = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

}
