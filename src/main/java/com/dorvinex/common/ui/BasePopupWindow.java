/*
 * Wraps an Android PopupWindow that installs a DismissTouchListener as its touch interceptor and
 * looks up the WindowManager at construction. Subclasses give it a content view and optionally a
 * background, then call prepareWindow, which sizes the window to its content, makes it touchable,
 * focusable and closable by outside touches, and sets the content view again.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow {

	protected PopupWindow popupWindow;

	protected Context context;
	protected WindowManager windowManager;

	protected View contentView;
	/**
	 * Stays null unless a subclass assigns it; prepareWindow then installs an empty BitmapDrawable
	 * instead.
	 */
	protected Drawable background = null;

	public BasePopupWindow(Context context) {
		this.context = context;

		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new DismissTouchListener(this));

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	protected void prepareWindow() {
		// Throws until setContentView has run, so callers must set the view before preparing the
		// window.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		if (background == null)
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			popupWindow.setBackgroundDrawable(background);

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	public void setContentView(View root) {
		contentView = root;
		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

}
