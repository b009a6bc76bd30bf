/*
 * Builds a vertical list popup next to an anchor view. addItem inflates one row per ActionItem
 * into itemLayout and gives each row click and touch listeners that carry its index and action id.
 * show measures that list against the anchor's screen rectangle to pick an x position, an
 * above-or-below y position and an animation style, then opens popupWindow from BasePopupWindow.
 * Add items before calling show: show measures only the rows present at that moment, and it caches
 * the first width it measures.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical popup of ActionItem rows, placed next to an anchor view. It passes its own window
 * dismiss on to an optional PopupDismissListener.
 */
public class ActionPopup extends BasePopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Shaped to take the popup, a row index and an action id, the same values each row's
     * CellClickListener is built with in addItem.
     */
    public interface ActionSelectListener {
        void onItemSelected(ActionPopup quickPopup, int pos, int actionId);
    }

    public interface PopupDismissListener {
        void onDismiss();
    }

    /**
     * When true, onDismiss does not forward to dismissListener; show resets it to false on every
     * call, and it is package-visible so other classes in this package can set it.
     */
    boolean suppressDismissListener;
    /**
     * Stays null until setActionListener is called; package-visible so the row listeners in this
     * package can reach it.
     */
    ActionSelectListener actionListener;

    private final List<ActionItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private LinearLayout itemLayout;

    private boolean isInitialized = false;
    /**
     * Both counters start at 0 and grow together in addItem: itemCount supplies the index handed
     * to a row's click listener, and nextRowIndex is the child position where the next row is
     * inserted.
     */
    private int itemCount;
    private int nextRowIndex;
    /**
     * 0 means not yet measured; show fills it from the first measurement and reuses it afterwards,
     * so rows added after the first show do not change the width used for placement.
     */
    private int contentWidth = 0;
    private int orientation;

    private PopupDismissListener dismissListener;

    public ActionPopup(Context context, int attrResId, int orientation) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated right away so that addItem can append rows before show is ever
        // called.
        inflateContent(LayoutResIds.popup_vertical);
        this.orientation = orientation;
        itemCount = 0;
    }

    private void inflateContent(int resId) {
        // Inflated without a parent, so explicit wrap-content params are set before it becomes the
        // window content.
        itemLayout = (LinearLayout) inflater.inflate(resId, null);
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(itemLayout);
    }

    @Override
    public void onDismiss() {
        if (!(suppressDismissListener) && dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void show(View anchor) {
        prepareWindow();
        suppressDismissListener = false;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        itemLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int maxPopupHeight = itemLayout.getMeasuredHeight();
        if (contentWidth == 0) {
            contentWidth = itemLayout.getMeasuredWidth();
        }

        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos, yPos;
        // If the popup, starting at the anchor's left edge, would cross the screen's right edge,
        // it is right-aligned with the anchor and clamped at 0. Example: screen 1080, anchor left
        // 900 and width 100, contentWidth 300 gives 1200 > 1080, so x = 900 - 200 = 700 and the
        // popup ends at 1000 like the anchor.
        if (anchorRect.left + contentWidth > screenWidth) {
            xPos = anchorRect.left - (contentWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;
            anchorRect.centerX();

        } else {
            // A wider anchor centres the popup on it: anchor left 100, width 400 (centre 300) and
            // contentWidth 200 give x = 200; otherwise the left edges line up.
            if (anchor.getWidth() > contentWidth) {
                xPos = anchorRect.centerX() - (contentWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
            anchorRect.centerX();
        }

        // Show above the anchor when there is more room above than below it.
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        boolean onTop = (dyTop > dyBottom);
        if (onTop) {
            // When the list is taller than the space above, the window is placed at y 15 and the
            // layout height is cut to dyTop minus the anchor height.
            if (maxPopupHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams lparams = itemLayout.getLayoutParams();
                lparams.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - maxPopupHeight;
            }
        } else {
            // Below the anchor the list starts at its bottom edge, and its height is capped at the
            // space left down to the screen bottom.
            yPos = anchorRect.bottom;

            if (maxPopupHeight > dyBottom) {
                ViewGroup.LayoutParams lparams = itemLayout.getLayoutParams();
                lparams.height = dyBottom;
            }
        }

        // The animation is picked only after placement because it depends on onTop.
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public ActionItem getItem(int index) {
        return items.get(index);
    }

    public void setActionListener(ActionSelectListener listener) {
        this.actionListener = listener;
    }

    public void addItem(ActionItem action) {
        items.add(action);

        String title = action.getText();
        final int actionId = action.getId();

        TextView container;
        container = (TextView) inflater.inflate(LayoutResIds.action_item_vertical, null);
        TextView tv_title = (TextView) container.findViewById(Id.tv_title);

        // A null title hides the text view instead of showing an empty row.
        if (title != null) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        // Captured before the increment, so the first item gets index 0.
        final int index = itemCount;
        container.setOnClickListener(new CellClickListener(this, index, actionId));
        container.setOnTouchListener(new CellTouchListener(this));

        container.setFocusable(true);
        container.setClickable(true);

        // Inserting at nextRowIndex keeps rows in the order they were added.
        itemLayout.addView(container, nextRowIndex);
        itemCount++;
        nextRowIndex++;
    }

    private void applyAnimationStyle(int screenWidth, int anchorCenterX, boolean onTop) {
        // Orientation 1 picks left-side styles and 2 picks right-side styles, each chosen by
        // onTop; any other value sets no animation style here.
        switch (orientation) {
            case 1:
                final int hortAnim = onTop ? Style.Animations_PopUpMenu_GrowFromLeft : Style.Animations_PopDownMenu_Left;
                popupWindow.setAnimationStyle(hortAnim);
                break;
            case 2:
                final int vertAnim = onTop ? Style.Animations_PopUpMenu_GrowFromRight : Style.Animations_PopDownMenu_Right;
                popupWindow.setAnimationStyle(vertAnim);
                break;
        }
    }

    public void setOnDismissListener(PopupDismissListener listener) {
        // Registers this object as the window's dismiss listener, so window dismissals reach
        // onDismiss, which forwards them to the given listener.
        setDismissListener(this);
        dismissListener = listener;
    }
}
