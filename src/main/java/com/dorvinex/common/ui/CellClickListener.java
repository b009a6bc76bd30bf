/*
 * Handles a tap on one cell of an ActionPopup: reports its row and column to the popup's listener,
 * if there is one, then closes the popup unless that row's item is checked.
 */
package com.dorvinex.common.ui;

import android.view.View;

class CellClickListener implements View.OnClickListener {
	final ActionPopup owner;
	final int row, column;

	CellClickListener(ActionPopup owner, int row, int column) {
		this.owner = owner;
		this.row = row;
		this.column = column;
	}

	@Override
	public void onClick(View v) {
		if (owner.actionListener != null) {
			owner.actionListener.onItemSelected(owner, row, column);
		}
		if (!owner.getItem(row).isChecked()) {
			owner.suppressDismissListener = true;
			owner.dismiss();
		}
	}
}
