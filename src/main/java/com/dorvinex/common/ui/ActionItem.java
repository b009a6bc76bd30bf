/*
 * Holds an action's id, label and icon as passed to its constructor; getters expose the id, the
 * label and a checked flag.
 */
package com.dorvinex.common.ui;

import android.graphics.drawable.Drawable;

public class ActionItem {

	/**
	 * -1 marks an item without an id; both constructors overwrite it.
	 */
	private int id = -1;

	public ActionItem(int id, String text, Drawable icon) {
		super();
		this.text = text;
		this.icon = icon;
		this.id = id;
	}

	private String text;
	private Drawable icon;
	private boolean checked;

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Leaves id at -1 and text and icon null.
	 */
	public ActionItem() {
		this(-1, null, null);
	}
}
