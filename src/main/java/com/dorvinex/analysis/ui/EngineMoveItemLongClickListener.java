package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dorvinex.analysis.store.StoreUtils;

class EngineMoveItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final BoardActivity activity;

    EngineMoveItemLongClickListener(BoardActivity activity) {
        this.activity = activity;
    }

    /**
     * Message 12 is removed before the threat line opens. Returning true consumes the event, so no
     * item click follows.
     */
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
        BoardActivity.uiHandler.removeMessages(12);
        int engineId = (Integer)adapterview.getTag();
        activity.onThreatLineClicked(i, engineId);
        StoreUtils.logToCrashlytics("BA oILC enginemove");
        return true;
    }
}
