/*
 * Abstract View base for board views: it holds the piece bytes and square size that subclasses
 * draw from, and declares the calls that set the board, colour index and highlight.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ParentBoardView extends View {

    public byte[] board;

    public int pieceSize;

    public ParentBoardView(Context context) {
        super(context);
    }

    public ParentBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setBoard(byte[] pieces);

    public abstract void setColor(int color);

    public abstract void setHighlight(int x, int y);

    public abstract void clearHighlight();
}
