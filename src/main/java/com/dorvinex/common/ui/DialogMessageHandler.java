/*
 * Shows dialog 1 on the most recent board activity when message 10 arrives.
 */
package com.dorvinex.common.ui;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10) {
			ParentBoardActivity.instance.showDialog(1);
		}
	};
}
