/*
 * Draws a grid of promotion piece choices: as bitmaps when the font index selects an image style,
 * and as text glyphs otherwise, with an optional yellow highlight on one cell. onMeasure makes the
 * view a square whose side is a multiple of 8. Each onDraw recomputes the cell size as a quarter
 * of that side before drawing. The side field picks between two sets of piece codes, and flipped
 * turns the whole drawing by 180 degrees around the view's centre. Hover events go first to an
 * optional accessibility helper.
 */
package com.dorvinex.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.ExploreByTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.chess.util.BoardDefaults;
import com.dorvinex.common.util.BoardUtils;

public class PromotionPieceView extends View {

    // Piece codes offered for promotion, one set per side
    public static final int defaultSymbolIds[] = new int[]{15, 14, 13, 12};
    public static final int alternateSymbolIds[] = new int[]{25, 24, 23, 22};

    /**
     * column and row locate the cell that drawHighlight fills while highlightVisible is true.
     */
    public int column;
    public int row;
    public boolean highlightVisible;
    public int cellSize;
    public boolean flipped;
    public ExploreByTouchHelper hoverHelper;
    public int fontIndex;


    protected Paint textPaint;
    protected Paint shadowTextPaint;
    private Bitmap pieceBitmaps[];
    protected Paint highlightPaint;
    Paint gridPaint = new Paint();
    private int side;

    /**
     * Both text paints share the first piece font and centre alignment, so the x positions passed
     * to drawText are cell centres; the black shadow glyph is drawn over the white main glyph.
     */
    private void initPaints() {

        Typeface typeface = TypefaceCache.getTypeface(
                getContext(), BoardDefaults.pieceFonts[0]);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        shadowTextPaint = new Paint();
        shadowTextPaint.setAntiAlias(true);
        shadowTextPaint.setTypeface(typeface);
        shadowTextPaint.setColor(Color.parseColor("#000000"));
        shadowTextPaint.setTextAlign(Paint.Align.CENTER);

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
     * Draws one bitmap in a square as wide as the current text size, with its bottom edge on yPos;
     * for image styles it is also centred on xPos. Example: text size 37, xPos 111 and yPos 87
     * give rect (93,50)-(130,87). A symbol with image index -1 draws nothing.
     */
    private void drawBitmapSymbol(Canvas canvas, int xPos, int yPos, int symbol) {

        int index = BaseBoardView.getPieceImageIndex(symbol);

        if (index != -1) {

            int vx = (int) textPaint.getTextSize();
            int vy = (int) textPaint.getTextSize();

            Rect rect = new Rect(0, 0, vx, vy);

            if (BoardUtils.isImagePieceStyle(fontIndex)) {
                xPos = xPos - vx / 2;
            }

            rect.offset(xPos, yPos - vy);

            canvas.drawBitmap(pieceBitmaps[index], null, rect, textPaint);
        }

    }

    /**
     * Each symbol maps to a pair of labels, the main glyph and a shadow glyph, and each one is
     * skipped when null.
     */
    protected void drawTextSymbol(Canvas canvas, int xPos, int yPos, int symbol) {

        String[] labels = BaseBoardView.getPieceLabels(symbol);

        String mainChar = labels[0];
        String shadowChar = labels[1];

        if (mainChar != null) {
            canvas.drawText(mainChar, xPos, yPos, textPaint);
        }

        if (shadowChar != null) {
            canvas.drawText(shadowChar, xPos, yPos, shadowTextPaint);
        }

    }

    /**
     * Replaces textPaint with a plain paint and decodes one bitmap per resource id, stored in the
     * same order as the ids. The text size set here is overwritten by updateTextSize, which onDraw
     * calls right after.
     */
    private void setImagePieceStyle(int symbolIds[]) {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));

        if (cellSize > 0) {
            textPaint.setTextSize(cellSize / 3);
        }

        pieceBitmaps = new Bitmap[symbolIds.length];

        for (int i = 0; i < symbolIds.length; i++) {
            int r = symbolIds[i];
            Bitmap b = BitmapFactory.decodeResource(getResources(), r);
            pieceBitmaps[i] = b;
        }

    }


    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean dispatchHoverEvent(MotionEvent event) {

        // The helper gets the event first; the default dispatch runs only when there is no helper
        // or the helper does not handle the event.
        if (hoverHelper == null || !hoverHelper.dispatchHoverEvent(event)) {
            return super.dispatchHoverEvent(event);
        }
        return true;
    }

    /**
     * Cells are row-major. Example: cellSize 50, index 6 is row 1,
     * column 2, cell (100,50)-(150,100), centre x 125, baseline 100 - 16 = 84.
     */
    public void drawSymbols(Canvas canvas, int symbols[]) {

        // line_y is the bottom edge of the current row, and it is advanced by one cell before that
        // row is drawn.
        int line_y = 0;

        int squareSize = cellSize;
        int squareCenter = squareSize / 2;
        int drawTextOffset = squareSize / 3;

        for (int cellRow = 0; cellRow < 4; cellRow++) {

            line_y += cellSize;

            int line_x = 0;

            for (int cellColumn = 0; cellColumn < 4; cellColumn++) {

                int lineLeft = line_x;
                int lineTop = line_y - cellSize;
                // Advances line_x to this cell's right edge, which becomes the next cell's left
                // edge.
                int lineRight = line_x += cellSize;
                int lineBottom = line_y;

                int x_pos = cellColumn * squareSize + squareCenter;

                if (symbols == null) {
                    reportMissingSymbols("symbols is null");
                } else {

                    int index = (cellRow * 4) + cellColumn;

                    // Cells past the end of the array stay blank with no outline, so a four-entry
                    // code array fills only the top row.
                    if (index < symbols.length) {

                        int symbol = symbols[index];

                        // The text baseline sits a third of a cell above the cell's bottom edge.
                        int y_offset = line_y - drawTextOffset;

                        if (BoardUtils.isImagePieceStyle(fontIndex)) {
                            drawBitmapSymbol(canvas, x_pos, y_offset, symbol);
                        } else {
                            drawTextSymbol(canvas, x_pos, y_offset, symbol);
                        }

                        canvas.drawRect(lineLeft, lineTop, lineRight, lineBottom, gridPaint);
                    }
                }
            }
        }
    }

    /**
     * cellSize is a quarter of the shorter side, and glyphs are half a cell high. Example: a
     * 296x296 view gives cells of 74 and a text size of 37.
     */
    public void updateTextSize(Canvas canvas) {
        cellSize = Math.min(getWidth() / 4, getHeight() / 4);
        textPaint.setTextSize(cellSize / 2);
        shadowTextPaint.setTextSize(cellSize / 2);
    }

    public PromotionPieceView(Context context) {
        super(context);
        initPaints();
    }

    public PromotionPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Fills the cell inset by one pixel on each side. Example: cellSize 50, column 2 and row 0
     * give (101,1)-(149,49).
     */
    protected void drawHighlight(Canvas canvas) {

        int corners = 1;

        int left = column * cellSize + corners;
        int top = row * cellSize + corners;
        int right = (column + 1) * cellSize - corners;
        int bottom = (row * cellSize + cellSize - corners);

        canvas.drawRect(left, top, right, bottom, highlightPaint);

    }

    private void reportMissingSymbols(String message) {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The rotation is saved here and restored at the end of onDraw, so every drawing step in
        // between is turned.
        if (flipped) {
            canvas.save();
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }

        super.onDraw(canvas);

        // The piece images are loaded once, for the first draw of an image style.
        if (BoardUtils.isImagePieceStyle(fontIndex) && pieceBitmaps == null) {
            setImagePieceStyle(BoardDefaults.pieceImageIds);
        }

        updateTextSize(canvas);

        if (highlightVisible) {
            drawHighlight(canvas);
        }

        // A side of 1 selects the alternate codes; any other value keeps the default ones.
        int symbols[] = defaultSymbolIds;

        if (side == 1) {
            symbols = alternateSymbolIds;
        }

        drawSymbols(canvas, symbols);

        if (flipped) {
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions become the smaller measured side, rounded down to a multiple of 8.
        // Example: 405x300 gives min(50,37)*8 = 296.
        int d = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8) * 8;
        setMeasuredDimension(d, d);
    }

    public void setSide(int side) {
        this.side = side;
    }
}
