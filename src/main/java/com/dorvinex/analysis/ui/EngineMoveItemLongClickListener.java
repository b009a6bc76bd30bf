/*
 * Long press on an engine line hands the row position and the Integer engine id from the list's
 * tag to onThreatLineClicked, after cancelling pending uiHandler message 12; returning true
 * consumes the press.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dorvinex.analysis.store.StoreUtils;

class EngineMoveItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final BoardActivity activity;

    EngineMoveItemLongClickListener(BoardActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BoardActivity.uiHandler.removeMessages(12);
        int engineId = (Integer)parent.getTag();
        activity.onThreatLineClicked(position, engineId);
        StoreUtils.logToCrashlytics("BA oILC enginemove");
        return true;
    }
}
