/*
 * Saves the text from the comment dialog as the current game's comment, then refreshes the
 * notation and board and drops the dialog.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;

class CommentDialogListener implements DialogInterface.OnClickListener {
	final BoardActivity activity;
	final EditText text;
	final int dialogId;
	
	CommentDialogListener(final BoardActivity activity, final EditText text, final int dialogId) {
		this.activity = activity;
		this.text = text;
		this.dialogId = dialogId;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		final String comment = text.getText().toString();
		// TextUtils.isEmpty is true only for null or zero length, so whitespace-only text is
		// stored as a comment rather than removing it.
		if (TextUtils.isEmpty(comment)) {
			PgnGameUtil.currentGame.removeComment();
		} else {
			PgnGameUtil.currentGame.setComment(comment);
		}
		activity.loadNotationHtml();
		activity.updateBoardState();
		// Removing the dialog id discards the managed dialog, so it is built fresh with new text
		// the next time it is shown.
		activity.removeDialog(dialogId);
		StoreUtils.trackScreen("BoardActivity", "Annotate", "addcomm", (MyApplication) activity.getApplication(), "");
	}

}
