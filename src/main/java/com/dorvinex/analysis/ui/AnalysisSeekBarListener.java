/*
 * Keeps the activity's analysis time in step with a seek bar. While the user drags, each change
 * sets seconds to the 0-based progress plus one and refreshes the time labels. When the finger
 * lifts and analysisFlag is set, any value above 5 is cut back to 5 with a toast, and the bar and
 * labels are moved to match.
 */
package com.dorvinex.analysis.ui;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.Toast;

import app.resources.StringResources;

class AnalysisSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final AutoAnalysisActivity activity;
	
	AnalysisSeekBarListener(final AutoAnalysisActivity activity) {
		this.activity = activity;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is 0-based while seconds start at 1, so progress 0 gives 1 second and progress
		// 9 gives 10.
		activity.seconds = (progress + 1);
		activity.updateTimeLabels(activity.seconds);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if(activity.analysisFlag) {
			int seconds = activity.seconds;
			// The limit is checked only on release, so the labels can show more than 5 seconds
			// during the drag.
			if(seconds > 5) {
				final Context applicationContext = activity.getApplicationContext();
				Toast.makeText(applicationContext, StringResources.auto_analysis_free_version, Toast.LENGTH_LONG).show();
				activity.seconds = 5;
				// Progress is one less than seconds, so 5 seconds is progress 4; setProgress may
				// call onProgressChanged again, which computes the same 5.
				seekBar.setProgress(activity.seconds - 1);
				activity.updateTimeLabels(activity.seconds);
			}
		}
	}
}
