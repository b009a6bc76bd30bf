/*
 * Sends a feedback report whose subject names the app, then removes dialog 2.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.resources.StringResources;
import app.chess.util.AppUtils;

class FeedbackDialogListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	
	FeedbackDialogListener(BoardActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		final FirebaseAuth mAuth = FirebaseAuth.getInstance();
		// When no one is signed in, the third argument to sendErrorReport is null; otherwise it is
		// the Firebase user's uid.
		final FirebaseUser currentUser = mAuth.getCurrentUser();
		String email = null;
		if (currentUser != null) {
			email = currentUser.getUid();
		}
		String subject = activity.getString(StringResources.feedback_on, activity.getString(StringResources.app_name));
		AppUtils.sendErrorReport(activity, subject, email);
		activity.removeDialog(2);
	}
}
