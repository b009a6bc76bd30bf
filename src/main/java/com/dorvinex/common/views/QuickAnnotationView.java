/*
 * Draws a 4x4 grid of move and position annotation symbols as centred black text, with an optional
 * yellow highlight on one chosen cell. onMeasure makes the view a square whose side is a multiple
 * of 8. Each onDraw sets the cell size to a quarter of the shorter side, draws the highlight, and
 * then draws the symbols and grid over it. setHighlight selects or hides the highlighted cell and
 * triggers a redraw.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuickAnnotationView extends View {

    /**
     * Sixteen entries, one per cell in row-major order; the last one is empty, so the bottom-right
     * cell shows only its outline.
     */
    public static final String annotations[] = new String[]
            {"!", "?", "!?", "?!", "!!", "??", "+/=", "+/\u2212", "+\u2212", "=", "\u221E", "=/+", "\u2212/+", "\u2212+", "=/\u221E", ""};

    public int cellSize;
    protected Paint textPaint;
    private int color;
    public boolean highlightVisible;
    public int highlightColumn;
    public int highlightRow;


    protected Paint highlightPaint;
    Paint gridPaint = new Paint();

    private void initPaints() {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xFF000000);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);

        highlightPaint = new Paint();
        highlightPaint.setColor(0xFFFFFF00);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);

    }

    /**
     * Fills the highlighted cell inset by one pixel. Example: cellSize 74, column 1 and row 3 give
     * (75,223)-(147,295).
     */
    protected void drawHighlight(Canvas canvas) {

        int corners = 1;

        int left = highlightColumn * cellSize + corners;
        int top = highlightRow * cellSize + corners;
        int right = (highlightColumn + 1) * cellSize - corners;
        int bottom = (highlightRow * cellSize + cellSize - corners);

        canvas.drawRect(left, top, right, bottom, highlightPaint);

    }


    /**
     * The array must hold at least 16 entries, because every index from 0 to 15 is read without a
     * bounds check. Each cell's baseline sits a third of a cell above its bottom edge.
     */
    public void drawAnnotations(Canvas canvas, String symbols[], int color) {

        int line_y = 0;

        int squareSize = cellSize;
        int squareCenter = squareSize / 2;
        int drawTextOffset = squareSize / 3;

        for (int row = 0; row < 4; row++) {

            line_y += cellSize;

            int line_x = 0;

            for (int column = 0; column < 4; column++) {

                int lineLeft = line_x;
                int lineTop = line_y - cellSize;
                int lineRight = line_x += cellSize;
                int lineBottom = line_y;

                int x_pos = column * squareSize + squareCenter;

                if (symbols == null) {
                    reportMissingAnnotations("symbols is null");
                } else {

                    // Example: row 2, column 3 gives index 11, the fourth cell of the third row.
                    int index = (row * 4) + column;

                    String s = symbols[index];

                    int y_offset = line_y - drawTextOffset;

                    canvas.drawText(s, x_pos, y_offset, textPaint);

                    canvas.drawRect(lineLeft, lineTop, lineRight, lineBottom, gridPaint);
                }
            }
        }
    }

    /**
     * Example: a 296-pixel square gives cells of 74 and a text size of 37.
     */
    public void updateTextSize(Canvas canvas) {
        cellSize = Math.min(getWidth() / 4, getHeight() / 4);
        textPaint.setTextSize(cellSize / 2);
    }

    public QuickAnnotationView(Context context) {
        super(context);
        initPaints();
    }

    public QuickAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void reportMissingAnnotations(String message) {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        updateTextSize(canvas);

        // The highlight is drawn before the annotations, so the text and grid lines stay visible
        // on top of it.
        if (highlightVisible) {
            drawHighlight(canvas);
        }

        drawAnnotations(canvas, annotations, color);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int d = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8) * 8;
        setMeasuredDimension(d, d);
    }

    public void setHighlight(int col, int row) {

        // Passing -1 for either coordinate hides the highlight and leaves the previously stored
        // cell unchanged.
        if (col == -1 || row == -1) {
            highlightVisible = false;
        } else {

            highlightVisible = true;
            highlightColumn = col;
            highlightRow = row;

        }
        invalidate();
    }


    public void redraw() {
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
