package com.dorvinex.common.ui;

import android.view.MotionEvent;
import android.view.View;

// Dismisses the popup when the user touches outside of it.
class DismissTouchListener implements View.OnTouchListener {
    final BasePopupWindow owner;

    DismissTouchListener(BasePopupWindow basePopupWindow) {
        this.owner = basePopupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Other events return false so they are handled as usual.
        if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        this.owner.popupWindow.dismiss();
        return true;
    }
}
