/*
 * Click handler for the plus button of an engine row. It calls increaseMultiPv on the engine named
 * by the view tag and refreshes that row and its variation list.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.BaseAdapter;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.store.StoreUtils;

class MoreButtonListener implements View.OnClickListener {
    final BoardActivity activity;
    final int index;

    MoreButtonListener(BoardActivity ctx, int idx) {
        this.activity = ctx;
        this.index = idx;
    }

    @Override
    public void onClick(View v) {
        StoreUtils.logToCrashlytics("btnMore " + index);
        if (BoardController.engines != null) {
            Integer i = (Integer) v.getTag();
            // busy is cleared before the change so the engine accepts the new setting.
            BoardController.engines[i].busy = false;
            BoardController.engines[i].increaseMultiPv();
            activity.refreshEngineRow(i);
            ((BaseAdapter) activity.pvListViews[i].getAdapter())
                    .notifyDataSetChanged();
            activity.setStopIcon(i);
        }
    }

}
