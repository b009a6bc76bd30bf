/*
 * Plays the tapped engine suggestion: the list's tag carries the engine id, and the row position
 * selects the move for playEngineMove. In threat mode no move is played; a toast explains why and
 * an analytics reason event is logged.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.resources.StringResources;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.util.AnalyticsConstants;

class EngineMoveItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final BoardActivity activity;

    EngineMoveItemClickListener(BoardActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.threatMode) {
            BoardActivity.uiHandler.removeMessages(12);
            // The list's tag must be an Integer engine id; the unboxing cast fails on anything
            // else.
            int engineId = (Integer)parent.getTag();
            StoreUtils.logToCrashlytics((new StringBuilder()).append("BA oIC enginemove, pos ").append(position).append(" engineid ").append(engineId).toString());
            activity.playEngineMove(position, engineId);
        } else {
            Toast.makeText(activity.getApplicationContext(), StringResources.msg_no_action_threat_mode, Toast.LENGTH_LONG).show();
            StoreUtils.logReasonEvent(activity.getApplicationContext(), AnalyticsConstants.DISAPPOINTMENT_REASON.threat_mode_no_enginemove.name(), null);
        }
    }
}
