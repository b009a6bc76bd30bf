/*
 * Draws a square chessboard view: a border, an 8x8 grid filled with flat colours, a hatched
 * pattern or a drawable, pieces as font glyphs or bitmaps, square highlights, an arrow, file and
 * rank labels and a sliding-piece animation. Each onDraw first refreshes the animation clock and
 * recomputes borderWidth and pieceSize from the view width through updateSizes. It then recolours
 * the paints from the colour index and draws in layers: board and pieces, then highlights, arrow
 * and coordinates. setColor, setFont, setBoard and setHighlight store state that the next onDraw
 * reads; only setBoard, setHighlight and clearHighlight invalidate the view themselves. Piece
 * bytes are codes 11-16 and 21-26; 0 and any other code draw nothing.
 */
package com.dorvinex.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.ExploreByTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import app.chess.util.DrawableResIds;
import app.chess.util.IntegerResIds;
import com.dorvinex.common.util.BoardUtils;

import java.util.Arrays;

public class NewBaseBoardView extends ParentBoardView {
    /**
     * Border colours for image boards, picked by getColorIndex when useIconBoard is set; flat
     * boards read BoardDefaults.borderColors instead.
     */
    public static final String[] borderColors = {"#653615", "#2c8775", "#884c13", "#312c25", "#53463e", "#a9a8a8", "#bd7857",
            "#81686c", "#363f3e", "#6b2529"};
    /**
     * Square-highlight colours for image boards, indexed like borderColors; flat boards use
     * highlightColor.
     */
    public static final String[] highlightColors = {"#ffffff", "#ff0202", "#52d600", "#52d600",
            "#52d600", "#700202", "#52d600",
            "#ff0202", "#9affff", "#a8cecf"};
    /**
     * Highlight colour for flat boards, shared by every instance because it is static.
     */
    protected static String highlightColor = "#700202";
    /**
     * Drawables for image boards, indexed by getColorIndex in drawBoard; it holds one entry.
     */
    public static final int[] boardIconIds = {DrawableResIds.fcwoodmin2};
    /**
     * Moving-piece state; drawBoard hides its destination squares and draws it after the grid.
     */
    protected AnimationState animation;
    /**
     * Divisor in drawHatching: a square's diagonal divided by it gives the gap between hatch
     * lines. Read once from resources.
     */
    private final double strokeLines;
    /**
     * Stroke width of the hatch lines, read once from resources.
     */
    private final int fritzStrokeWidth;
    /**
     * Recomputed by updateSizes on each draw as the space left on each side of the 8x8 squares.
     */
    public int borderWidth;
    public int tinyBorderWidth;
    /**
     * Piece drawing mode: 4 draws bitmaps, any other value picks a typeface from
     * BoardDefaults.pieceFonts. Assigning it directly skips the paint rebuild that setFont does.
     */
    public int fontIndex;
    public boolean showCoordinates;
    /**
     * Gets the first chance at hover events in dispatchHoverEvent; null leaves them to the default
     * handling.
     */
    public ExploreByTouchHelper accessibilityHelper;
    /**
     * Set only by setColor for flat colour indexes; until then both are 0.
     */
    protected int lightColor, darkColor;
    protected Paint whitePaint, blackPaint, whiteLabelPaint, blackLabelPaint;
    protected Paint outlinePaint;
    protected Paint squarePaint = new Paint();
    public Paint coordinatePaint;
    protected Paint borderFillPaint = new Paint();
    protected Paint borderStrokePaint = new Paint();
    /**
     * Square of the first highlight and start of the arrow; X is the column, Y the row.
     */
    public int startX;
    public int startY;
    /**
     * Square of the second highlight, drawn only while highlightVisible and showSecondHighlight
     * are both true.
     */
    public int secondX;
    public int secondY;
    /**
     * End square of the arrow.
     */
    public int destX;
    public int destY;
    public boolean highlightVisible;
    public boolean showSecondHighlight;
    public boolean showArrow;
    public Paint magentaPaint;
    protected Paint highlightPaint, secondHighlightPaint;
    /**
     * True when color is past the flat colour tables. Squares then come from a drawable, and
     * border and highlight colours from this class's tables.
     */
    protected boolean useIconBoard;
    /**
     * Indexes the BoardDefaults color tables. A value at or past BoardDefaults.darkSquareColors.length
     * switches to the image board (see setColor).
     */
    private int color = 2;
    private LinearGradient gradient;
    /**
     * Only changes the order of the coordinate labels; squares and pieces are drawn the same way
     * either way.
     */
    private boolean flipped;
    private Paint arrowPaint;
    /**
     * One-shot flag: the next visible setHighlight starts the fade from alpha 0 and clears it.
     */
    private boolean cursorFade;
    /**
     * Stays null until setFont selects index 4.
     */
    private Bitmap[] pieceBitmaps;
    /**
     * Main-thread handler that drawAnimation posts its next frame task to.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Current alpha of the first highlight; drawHighlight raises it toward 255 while fading in.
     */
    private int fadeAlpha;
    private final Context context;
    private final int yellowColor = 0xffffff00;

    /**
     * fontIndex is still 0 here, so initLabelPaints takes the first entry of
     * BoardDefaults.pieceFonts.
     */
    public NewBaseBoardView(Context context) {
        super(context);
        animation = new AnimationState();
        this.context = context;
        strokeLines = context.getResources().getInteger(IntegerResIds.stroke_lines);
        fritzStrokeWidth = context.getResources().getInteger(IntegerResIds.fritz_stroke_width);
        initPaints();
        squarePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Same setup as the single-argument constructor; this is the form used when the view is
     * inflated from layout XML.
     */
    public NewBaseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = new AnimationState();
        this.context = context;
        strokeLines = context.getResources().getInteger(IntegerResIds.stroke_lines);
        fritzStrokeWidth = context.getResources().getInteger(IntegerResIds.fritz_stroke_width);
        initPaints();
        squarePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Creates every paint once. Border, thin-border and highlight colours are set again on each
     * onDraw; stroke widths are set in updateSizes, drawArrow and the highlight methods.
     */
    private void initPaints() {
        initLabelPaints();

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);

        secondHighlightPaint = new Paint();
        secondHighlightPaint.setStyle(Paint.Style.STROKE);
        secondHighlightPaint.setAntiAlias(true);

        magentaPaint = new Paint();
        magentaPaint.setColor(Color.parseColor("#FFE400E4"));

        magentaPaint.setStyle(Paint.Style.STROKE);
        magentaPaint.setAntiAlias(true);

        arrowPaint = new Paint();
        arrowPaint.setColor(Color.parseColor("#7c4202"));
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setAntiAlias(true);

        coordinatePaint = new Paint();
        coordinatePaint.setColor(Color.WHITE);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setAntiAlias(true);

        borderFillPaint.setStyle(Paint.Style.FILL);
        borderStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Replaces whitePaint with a plain paint that carries no typeface; it draws the bitmaps and
     * the hatched background. BoardDefaults.pieceImageIds must hold at least 12 entries for the
     * indexes 0-11 used by drawPieceBitmap.
     */
    private void initPieceBitmaps() {
        // The previous whitePaint carried the piece typeface and text size; this one only draws
        // bitmaps and the hatched background.
        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));

        // Reapplies the current text sizes to the new paint; skipped before the first layout,
        // while pieceSize is still 0.
        if (pieceSize > 0)
            setPieceSize(pieceSize);

        // Decodes every bitmap on each call, so switching back to index 4 decodes them again.
        pieceBitmaps = new Bitmap[BoardDefaults.pieceImageIds.length];
        for (int i = 0; i < BoardDefaults.pieceImageIds.length; i++) {
            int id = BoardDefaults.pieceImageIds[i];
            Bitmap pb = BitmapFactory.decodeResource(getResources(), id);
            pieceBitmaps[i] = pb;
        }
    }

    /**
     * Rebuilds all five glyph paints with the typeface for fontIndex. They have no text size until
     * the next setPieceSize, which updateSizes calls from onDraw.
     */
    private void initLabelPaints() {
        Typeface typeface = TypefaceCache.getTypeface(getContext(), BoardDefaults.pieceFonts[fontIndex]);

        // Stroke-only paint traced around black glyphs before their fill, in drawLetterPiece.
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setTypeface(typeface);
        outlinePaint.setColor(Color.parseColor("#d7d7d7"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setTypeface(typeface);
        whitePaint.setColor(Color.parseColor("#eceaea"));

        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setTypeface(typeface);
        blackPaint.setColor(Color.parseColor("#FF000000"));

        whiteLabelPaint = new Paint();
        whiteLabelPaint.setAntiAlias(true);
        whiteLabelPaint.setTypeface(typeface);
        whiteLabelPaint.setColor(Color.parseColor("#eceaea"));

        blackLabelPaint = new Paint();
        blackLabelPaint.setAntiAlias(true);
        blackLabelPaint.setTypeface(typeface);
        blackLabelPaint.setColor(Color.parseColor("#FF000000"));
    }

    /**
     * Image boards index this class's borderColors by the offset from getColorIndex; flat boards
     * index BoardDefaults by the raw color.
     */
    private String getBorderColor() {
        if (useIconBoard) {
            return borderColors[getColorIndex()];
        } else {
            return BoardDefaults.borderColors[color];
        }
    }

    private String getSquareHighlightColor() {
        if (useIconBoard) {
            return highlightColors[getColorIndex()];
        } else {
            return highlightColor;
        }
    }

    /**
     * Image boards use one fixed thin-border colour.
     */
    private String getTinyBorderColor() {
        if (useIconBoard) {
            return "#dfc9c9";
        } else {
            return BoardDefaults.tinyBorderColors[color];
        }
    }

    /**
     * Draws a straight line between the centres of the start and destination squares, with no
     * head; draws nothing when both squares are the same.
     */
    protected void drawArrow(Canvas canvas) {
        log("drawArrow x " + startX + " y " + startY + " destX " + destX + " destY " + destY);
        if (startX == destX && startY == destY) return;
        int boardOffset = pieceSize / 2 - borderWidth;

        // Line width is 5% of the square size, e.g. 4.65 px at pieceSize 93.
        arrowPaint.setStrokeWidth((float) (pieceSize * 0.05));
        // Each end is a square's centre, past the border the squares start after: (n + 1) *
        // pieceSize - pieceSize / 2 + borderWidth, e.g. 75 for square 0 at pieceSize 93 and border
        // 28. As in drawHighlight, startX and destX give the horizontal position, startY and destY
        // the vertical one.
        canvas.drawLine((startX + 1) * pieceSize - boardOffset, (startY + 1) * pieceSize - boardOffset, (destX + 1) * pieceSize - boardOffset, (destY + 1)
                * pieceSize - boardOffset, arrowPaint);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the accessibility helper first; only if it does not consume them does
        // the default View handling run.
        if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) return true;
        return super.dispatchHoverEvent(event);
    }

    public int getColor() {
        return color;
    }

    /**
     * Offset into this class's image tables: with N flat colours in BoardDefaults, color N gives 0
     * and N + 1 gives 1. Flat boards use color unchanged.
     */
    protected int getColorIndex() {
        if (useIconBoard) {
            return color - BoardDefaults.darkSquareColors.length;
        } else {
            return color;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clock must be read before drawBoard, which asks the animation for hidden squares and
        // the moving piece's position.
        animation.refresh();

        // Sizes come before the paints and drawing, since every coordinate below derives from
        // pieceSize and borderWidth.
        updateSizes(canvas);

        // Colours are re-read each frame, so a setColor takes effect at the next draw without
        // further calls.
        borderFillPaint.setColor(Color.parseColor(getBorderColor()));
        borderStrokePaint.setColor(Color.parseColor(getTinyBorderColor()));
        highlightPaint.setColor(Color.parseColor(getSquareHighlightColor()));
        // The colour comes opaque; the first highlight keeps the alpha of its fade-in.
        highlightPaint.setAlpha(fadeAlpha);
        secondHighlightPaint.setColor(Color.parseColor(getSquareHighlightColor()));
        // The color index is passed as the third argument, and drawBoard tests it with
        // isHatchedTheme.
        drawBoard(canvas, board, color);

        if (highlightVisible) {
            // The first highlight is left out while a move is sliding; the second is not.
            if (!animation.isRunning())
                drawHighlight(canvas);

            if (showSecondHighlight)
                drawSecondHighlight(canvas);
        }

        if (showArrow) {
            drawArrow(canvas);
        }

        log("baseboardview draw coordinates " + showCoordinates);
        // Labels are drawn last, over the border.
        if (showCoordinates) drawCoordinates(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view on its smaller measured side, e.g. 1080 x 1600 becomes 1080 x 1080.
        // drawBoard uses its horizontal offset for both axes of the squares.
        int w = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(w, w);
    }

    @Override
    public void setBoard(byte[] board) {
        // Keeps the caller's array itself, so later writes to it show at the next redraw. null
        // draws an empty board.
        this.board = board;
        invalidate();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // A flat color sets lightColor and darkColor. An image color leaves them at the last flat
        // choice, and drawHatching still uses darkColor for its lines.
        if (this.color < BoardDefaults.darkSquareColors.length) {
            darkColor = BoardDefaults.darkSquareColors[color];
            lightColor = BoardDefaults.lightSquareColors[color];
            gradient = new LinearGradient(0, 0, 0, getHeight(), darkColor, lightColor, Shader.TileMode.MIRROR);
            useIconBoard = false;
        } else {
            useIconBoard = true;
        }
    }

    @Override
    public void setHighlight(int x, int y) {
        showSecondHighlight = false;
        if (x != -1 && y != -1) {
            startX = x;
            startY = y;
            highlightVisible = true;

            // With cursorFade set, the highlight fades in from alpha 0 over the following draws;
            // otherwise it appears at full alpha.
            if (cursorFade) {
                fadeAlpha = 0;
                cursorFade = false;
            } else
                fadeAlpha = 255;
            highlightPaint.setAlpha(fadeAlpha);
        } else {
            highlightVisible = false;
        }
        invalidate();
    }

    public void setCursorFade(boolean cursorFade) {
        this.cursorFade = cursorFade;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setFont(int fontIndex) {
        // When AppUtils.isCsepieEnabled is true, index 4 is forced whatever the argument. Index 4
        // loads bitmap pieces; any other index rebuilds the glyph paints from
        // BoardDefaults.pieceFonts.
        this.fontIndex = AppUtils.isCsepieEnabled(context) ? 4 : fontIndex;
        if (this.fontIndex == 4) {
            initPieceBitmaps();
        } else {
            initLabelPaints();
        }
    }

    @Override
    public void clearHighlight() {
        highlightVisible = false;
        invalidate();
    }

    /**
     * The parameter shadows the pieceSize field, so the adjustments below change only text sizes,
     * never the field.
     */
    public void setPieceSize(float pieceSize) {

        // Coordinate text is 75% of the border, e.g. 21 px for a 28 px border; borderWidth must
        // already be current, which updateSizes ensures.
        coordinatePaint.setTextSize((float) (borderWidth * 0.75));

        // Font index 1 draws glyphs 2 px smaller.
        if (fontIndex == 1) pieceSize -= 2;
        whitePaint.setTextSize(pieceSize);
        blackPaint.setTextSize(pieceSize);
        // Black pieces and outlines use a size 3 px smaller, e.g. 90 at pieceSize 93, or 88 under
        // font index 1.
        float blackSize = pieceSize - 3;
        whiteLabelPaint.setTextSize(blackSize);
        blackLabelPaint.setTextSize(blackSize);
        outlinePaint.setTextSize(blackSize);

        log("setpiece size " + pieceSize + " blacksize " + blackSize);
    }

    /**
     * Paints the border, squares, pieces and moving piece in that order, so each layer covers the
     * one before. color is only tested for the hatched theme; square colours come from lightColor
     * and darkColor.
     */
    public void drawBoard(Canvas g, byte[] pieces, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Corner radius is borderWidth / 1.8 truncated, e.g. 15 for a 28 px border. The float
            // drawRoundRect overload needs API 21; older systems get square corners.
            g.drawRoundRect(0, 0, getWidth(), getHeight(), (int) (borderWidth / 1.8), (int) (borderWidth / 1.8), borderFillPaint);
        } else {
            g.drawRect(0, 0, getWidth(), getHeight(), borderFillPaint);
        }
        // Thin frame stroked along the inner edge of the border, at the width set in updateSizes.
        g.drawRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, borderStrokePaint);

        // translate and tranY centre the 64 squares horizontally and vertically; squares use
        // translate on both axes, pieces use tranY for their vertical position.
        int squareWidth = pieceSize * 8;
        int translate = (getWidth() - squareWidth) / 2;
        int tranY = (getHeight() - squareWidth) / 2;

        log("msquaresize " + pieceSize + " sqwidth " + squareWidth + " getwidth " + getWidth() + " translate " + translate + " tranY " + tranY
                + " borderwidth " + borderWidth + " tinywidth " + tinyBorderWidth);

        // color is the color index. A value of 5 draws the hatched background, and over it
        // only the light squares are filled white.
        boolean hatched = isHatchedTheme(color);

        if (hatched) {
            drawHatching(g, translate);
        }

        // An image board is one drawable stretched over the whole 8x8 area; the per-square fills
        // below are then skipped.
        if (useIconBoard) {
            int width = getWidth() - translate;
            int height = getHeight() - translate;

            Drawable icon = getResources().getDrawable(boardIconIds[getColorIndex()]);
            icon.setBounds(translate, translate, width, height);
            icon.draw(g);
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                int xcrd = j * pieceSize + translate;
                if (useIconBoard == false) {
                    int ycrd = i * pieceSize + translate;

                    int ex = xcrd + pieceSize;
                    int ey = ycrd + pieceSize;

                    if (hatched) {
                        // Squares whose row and column have the same parity, the top-left one
                        // included, are light.
                        if ((i & 1) == (j & 1)) {
                            squarePaint.setColor(Color.WHITE);
                            g.drawRect(xcrd, ycrd, ex, ey, squarePaint);
                        }
                    } else {
                        int squareColor = (i & 1) == (j & 1) ? lightColor : darkColor;
                        squarePaint.setColor(squareColor);
                        g.drawRect(xcrd, ycrd, ex, ey, squarePaint);
                    }
                }

                // Codes are read row-major with row 0 at the top, at index i * 8 + j.
                if (pieces != null) {

                    // Destination squares of a running animation stay empty, so the sliding piece
                    // is not also drawn at its end.
                    if (animation.isHiddenSquare(j, i) == false) {
                        byte p = pieces[i * 8 + j];
                        // Pieces are placed by the bottom edge of their square: row 0 gives tranY
                        // + pieceSize.
                        int ycrd = (i + 1) * pieceSize + tranY;
                        if (p != 0)
                            drawPieceAt(g, xcrd, ycrd, p);
                    } else {
                        log("hiding square i " + i + " j " + j);
                    }
                } else {
                    log("board is null");
                }
            }
        }

        // Drawn after the grid so the moving piece covers the squares it crosses.
        animation.drawAnimation(g);

    }

    /**
     * Scales the chosen bitmap into the square whose bottom-left corner is (xcrd, ycrd). Codes
     * 11-16 map to bitmaps 5 down to 0 and 21-26 to 11 down to 6, e.g. 13 gives 3 and 24 gives 8;
     * any other code draws nothing.
     */
    private void drawPieceBitmap(Canvas g, int xcrd, int ycrd, int p) {
        Rect tr = new Rect(0, 0, pieceSize, pieceSize);
        tr.offset(xcrd, ycrd - pieceSize);
        int index;
        switch (p) {
            case 11:
                index = 5;
                break;
            case 12:
                index = 4;
                break;
            case 13:
                index = 3;
                break;
            case 14:
                index = 2;
                break;
            case 15:
                index = 1;
                break;
            case 16:
                index = 0;
                break;
            case 21:
                index = 11;
                break;
            case 22:
                index = 10;
                break;
            case 23:
                index = 9;
                break;
            case 24:
                index = 8;
                break;
            case 25:
                index = 7;
                break;
            case 26:
                index = 6;
                break;
            default:
                index = -1;
                break;
        }
        if (index != -1) {
            Bitmap pb = pieceBitmaps[index];

            g.drawBitmap(pb, null, tr, whitePaint);

        }
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Strokes an outline around the first highlighted square and, while fading in, schedules its
     * own redraw.
     */
    protected void drawHighlight(Canvas g) {
        // Offset is border plus thin border, e.g. 30 px with a 28 px border and a 2 px thin
        // border.
        int translate = tinyBorderWidth + borderWidth;

        double highlightStrokeWidth = (pieceSize * 0.05);
        highlightPaint.setStrokeWidth((float) highlightStrokeWidth);
        // E.g. at pieceSize 93, translate 30 and startX 0, the left edge is 30 and the right edge
        // 93 - 1 + 30 - 2.325 = 119.675, truncated to 119.
        int xcrd = startX * pieceSize + translate;
        int ycrd = startY * pieceSize + translate;

        // inset the right and bottom edges by half the stroke width
        double xdoub = (startX + 1) * pieceSize - 1 + translate;
        xdoub -= (highlightStrokeWidth / 2.0);
        int ex = (int) xdoub;
        double ydoub = (startY) * pieceSize + pieceSize - 1 + translate;
        ydoub -= (highlightStrokeWidth / 2.0);
        int ey = (int) ydoub;
        g.drawRect(xcrd, ycrd, ex, ey, highlightPaint);

        // Each pass adds 20 to the alpha and redraws only the square plus a 10 px margin 50 ms
        // later. From 0 the draws run at 0, 20, ..., 240 and finally 255: fourteen draws over
        // about 650 ms.
        if (fadeAlpha < 255) {
            fadeAlpha += 20;
            if (fadeAlpha > 255) fadeAlpha = 255;
            highlightPaint.setAlpha(fadeAlpha);
            int split = 10;
            postInvalidateDelayed(50, xcrd - split, ycrd - split, ex + split, ey + split);
        }
    }

    /**
     * Writes file letters along the bottom border and rank numbers down the left border, in
     * reverse order when flipped.
     */
    public void drawCoordinates(Canvas g) {
        Rect tr = new Rect();
        coordinatePaint.getTextBounds("g", 0, 0, tr);
        float charWidth = coordinatePaint.getTextSize() / 2.0f;

        // Only the horizontal offset is used; it centres the digit's width within the border.
        float[] digitOffset = measureCentered(coordinatePaint, "8", borderWidth, pieceSize);

        float[] ah = measureCentered(coordinatePaint, "h", pieceSize, borderWidth);

        log("borderwidth " + borderWidth + " charwidth " + charWidth + " digitOffset " + Arrays.toString(digitOffset) + " ah " + Arrays.toString(ah)
                + " isflipped " + flipped);

        // A letter starts at the centre of its column, pieceSize * count - pieceSize / 2 +
        // borderWidth, e.g. 74.5 for the first column at pieceSize 93 and border 28. Its baseline
        // sits a quarter border, by integer division, above the bottom.
        double halfSquare = pieceSize * 0.5;
        float bottom = getHeight();
        // Rank baselines sit at the vertical centre of each row, starting borderWidth + pieceSize
        // / 2 from the top.
        float ytop = borderWidth + (float) halfSquare;
        // Flipped gives h to a from the left and 1 to 8 from the top; otherwise a to h and 8 to 1.
        if (flipped) {
            int count = 1;
            for (int i = 'h'; i >= 'a'; i--) {
                char letter = (char) i;
                String letterString = String.valueOf(letter);
                g.drawText(letterString, (float) (pieceSize * count - halfSquare + borderWidth), bottom - borderWidth / 4, coordinatePaint);
                count++;
            }

            int row = 0;
            for (int i = 1; i <= 8; i++) {
                g.drawText(String.valueOf(i), digitOffset[0], ytop + (row * pieceSize), coordinatePaint);
                row++;
            }
        } else {
            int count = 1;
            for (int i = 'a'; i <= 'h'; i++) {
                char letter = (char) i;
                String letterString = String.valueOf(letter);
                g.drawText(letterString, (float) (pieceSize * count - halfSquare + borderWidth), bottom - borderWidth / 4, coordinatePaint);
                count++;
            }
            int row = 0;
            for (int i = 8; i >= 1; i--) {
                g.drawText(String.valueOf(i), digitOffset[0], ytop + (row * pieceSize), coordinatePaint);
                row++;
            }

        }

    }

    /**
     * Same geometry as drawHighlight for secondX and secondY, without a fade; onDraw resets its
     * paint to the opaque highlight colour each frame.
     */
    protected void drawSecondHighlight(Canvas g) {
        int translate = tinyBorderWidth + borderWidth;

        double highlightStrokeWidth = (pieceSize * 0.05);
        secondHighlightPaint.setStrokeWidth((float) highlightStrokeWidth);
        int xcrd = secondX * pieceSize + translate;
        int ycrd = secondY * pieceSize + translate;

        // inset the right and bottom edges by half the stroke width
        double xdoub = (secondX + 1) * pieceSize - 1 + translate;
        xdoub -= (highlightStrokeWidth / 2.0);
        int ex = (int) xdoub;
        double ydoub = (secondY) * pieceSize + pieceSize - 1 + translate;
        ydoub -= (highlightStrokeWidth / 2.0);
        int ey = (int) ydoub;
        g.drawRect(xcrd, ycrd, ex, ey, secondHighlightPaint);
    }

    /**
     * Fills the 8x8 area white, then hatches it with diagonal darkColor lines fritz_stroke_width
     * wide. Each line runs from (lowerX, lowerY) to (upperX, upperY).
     */
    protected void drawHatching(Canvas g, int translate) {
        int upperY = translate;
        // hatch the board area with diagonal lines
        int max = pieceSize * 8 + upperY;
        // Each line runs at 45 degrees. The first joins (translate, translate + pieceSize - 4) to
        // (translate + pieceSize - 4, translate) across the top-left square, and both ends then
        // move by the same gap, so every line stays parallel.
        int lowerX = upperY;
        int lowerY = upperY + pieceSize - 4;
        int upperX = lowerY;
        // Gap is the square's diagonal divided by stroke_lines, truncated; e.g. pieceSize 93 and a
        // divisor of 10 give 131.5 / 10, so 13 px.
        int gap = (int) (Math.sqrt(pieceSize * pieceSize + pieceSize * pieceSize) / strokeLines);

        // squarePaint is borrowed for the lines; drawBoard sets its colour again before filling
        // any square.
        squarePaint.setColor(darkColor);
        squarePaint.setStrokeWidth(fritzStrokeWidth);
        // The background uses whitePaint, whose colour follows the piece mode: #eceaea for glyphs,
        // pure white after initPieceBitmaps.
        g.drawRect(upperY, upperY, upperY + pieceSize * 8, pieceSize * 8 + upperY, whitePaint);

        // At first the lower end moves down and the upper end moves right. Once lowerY passes max,
        // the lower end moves right and the upper end moves down until lowerX and upperY reach max.
        while ((upperY < max) || (lowerX < max)) {
            g.drawLines(new float[]{lowerX, lowerY, upperX, upperY}, squarePaint);
            if (lowerY > max) {
                lowerX = lowerX + gap;
                upperY = upperY + gap;
                continue;
            }
            upperX = upperX + gap;
            lowerY = lowerY + gap;
        }
    }

    /**
     * Works in two passes: a first border of a quarter of the view's eighth yields pieceSize, then
     * the border becomes what the 8 squares leave. E.g. at 800 px: min 100, border 25, thin 2,
     * pieceSize (800 - 50 - 4) / 8 = 93, then border (800 - 744) / 2 = 28 and thin 2.
     */
    public void updateSizes(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        int min = Math.min(w / 8, h / 8);

        borderWidth = (int) (min * 0.25);

        tinyBorderWidth = (int) (borderWidth * 0.1);

        pieceSize = (min * 8 - borderWidth * 2 - tinyBorderWidth * 2) / 8;

        // Uses the width only; onMeasure keeps the view square.
        borderWidth = (getWidth() - (pieceSize * 8)) / 2;

        tinyBorderWidth = (int) (borderWidth * 0.1);
        borderStrokePaint.setStrokeWidth(tinyBorderWidth);

        // Text sizes follow the new pieceSize and border on every draw.
        setPieceSize(pieceSize);
    }

    /**
     * Empty body: every log call in this class does nothing beyond building its string.
     */
    protected void log(String s) {
    }

    /**
     * Bitmap mode needs pieceBitmaps filled, which only setFont with index 4 does.
     */
    protected void drawPieceAt(Canvas g, int xcrd, int ycrd, int p) {
        if (fontIndex == 4) {
            drawPieceBitmap(g, xcrd, ycrd, p);
        } else {
            drawLetterPiece(g, xcrd, ycrd, p);
        }
    }

    /**
     * Pieces that BoardUtils.isWhite accepts are drawn as two glyphs: key filled with whitePaint,
     * then black over it with blackPaint. Other pieces draw only black, stroked with outlinePaint
     * and then filled with blackLabelPaint. Cases that leave key or black unassigned keep the
     * defaults "e" and "o"; codes outside 11-16 and 21-26 draw nothing.
     */
    private void drawLetterPiece(Canvas g, float xcrd, float ycrd, int p) {

        // piece codes 11-16 and 21-26 map to glyphs of the piece font
        String key = "e";
        String black = "o";
        switch (p) {
            case 11:
                key = "o";
                black = "p";
                break;
            case 12:
                black = "n";
                key = "j";
                break;
            case 13:
                black = "b";
                key = "i";
                break;
            case 14:
                black = "r";
                key = "h";
                break;
            case 15:
                black = "q";
                key = "g";
                break;
            case 16:
                black = "k";
                break;
            case 21:
                key = "p";
                break;
            case 22:
                black = "m";
                key = "j";
                break;
            case 23:
                black = "v";
                key = "i";
                break;
            case 24:
                black = "t";
                key = "h";
                break;
            case 25:
                black = "w";
                key = "g";
                break;
            case 26:
                black = "l";
                break;
            default:
                key = null;
                black = null;
                break;
        }

        if (BoardUtils.isWhite(p)) {
            if (key != null) {
                // The glyph is centred horizontally in the square; ycrd is the square's bottom,
                // raised by the vertical margin to place the baseline.
                float[] xy = measureCentered(whitePaint, key, pieceSize, pieceSize);
                g.drawText(key, xy[0] + xcrd, ycrd - xy[1], whitePaint);
            }
            if (black != null) {
                float[] xy = measureCentered(blackPaint, black, pieceSize, pieceSize);
                g.drawText(black, xcrd + xy[0], ycrd - xy[1], blackPaint);
            }
        } else {
            if (black != null) {
                // Black glyphs are measured with the label paint, 3 px smaller, and both outline
                // and fill are drawn at that position.
                float[] xy = measureCentered(blackLabelPaint, black, pieceSize, pieceSize);
                g.drawText(black, xcrd + xy[0], ycrd - xy[1], outlinePaint);

                g.drawText(black, xcrd + xy[0], ycrd - xy[1], blackLabelPaint);
            }
        }

    }

    /**
     * Returns the left and top offsets that centre the first character of letter, by advance width
     * and ascent-to-descent height, in a length by height box. E.g. a 60 px wide glyph in a 93 px
     * square gets left (93 - 60) / 2 = 16.5.
     */
    private float[] measureCentered(Paint paint, String letter, int length, int height) {
        Rect area = new Rect(0, 0, length, height);
        RectF rect = new RectF(area);
        rect.right = paint.measureText(letter, 0, 1);
        rect.bottom = paint.descent() - paint.ascent();
        rect.left += (area.width() - rect.right) / 2.0f;
        rect.top += (area.height() - rect.bottom) / 2.0f;
        return new float[]{rect.left, rect.top};
    }

    /**
     * Only index 5 is hatched.
     */
    public boolean isHatchedTheme(int color) {
        return color == 5;
    }

    /**
     * Holds one or two pieces sliding between squares from startTime to endTime; a startTime below
     * 0 means no animation. currentTime only advances through refresh, which onDraw calls once per
     * frame.
     */
    protected final class AnimationState {
        final NewBaseBoardView boardView = NewBaseBoardView.this;
        long startTime = -1;
        long endTime;
        long currentTime;
        int fromRow;
        int fromCol;
        int pieceCode;
        int toRow;
        int toCol;
        int secondFromRow;
        int secondFromCol;
        int secondPieceCode;
        int secondToRow;
        int secondToCol;

        /**
         * Running means started, with the clock last read by refresh still before endTime.
         */
        private final boolean isRunning() {
            if (startTime < 0) return false;

            if (currentTime < endTime) {
                return true;
            }
            return false;
        }

        /**
         * x is the column and y the row; both destination squares are hidden while running.
         */
        public boolean isHiddenSquare(int x, int y) {
            if (isRunning() == false) return false;
            if ((toCol == x && toRow == y) || (secondToCol == x && secondToRow == y))
                return true;
            return false;
        }

        public final void drawAnimation(Canvas g) {
            if (isRunning() == false)
                return;

            // Fraction of the animation elapsed, from 0 toward 1; e.g. start 1000, end 1300 and
            // current 1150 give 0.5.
            double state = (double) (currentTime - startTime) / (endTime - startTime);
            log("anim draw state " + state + " fromcoord " + fromCol + " to " + toCol + " from2 " + fromRow + " toc2 " + toRow);

            // the second piece is drawn first so the main moving piece ends up on top
            drawMovingPiece(g, state, secondFromCol, secondFromRow, secondToCol, secondToRow, secondPieceCode);

            drawMovingPiece(g, state, fromCol, fromRow, toCol, toRow, pieceCode);

            // Aims at a frame every 20 ms by subtracting the time spent since refresh, but waits
            // at least 1 ms.
            long waitTime = 20 - (System.currentTimeMillis() - currentTime);
            if (waitTime < 1) waitTime = 1;
            // The next frame task goes to the main-thread handler.
            handler.postDelayed(new NewBoardRedrawTask(this), waitTime);
        }

        private void drawMovingPiece(Canvas g, double state, int fromCol, int fromRow, int toCol, int toRow, int pieceCode) {
            // A piece code of -1 means no piece, so the second slot can stay empty.
            if (pieceCode != -1) {
                int squareWidth = pieceSize * 8;
                int translate = (getWidth() - squareWidth) / 2;
                int tranY = (getHeight() - squareWidth) / 2;
                // Start and end points are bottom-left corners, as drawPieceAt expects, and the
                // position is linear in state. E.g. pieceSize 93, translate 28, columns 0 to 2 at
                // state 0.5 give x 28 + round(186 * 0.5) = 121.
                int fromX = fromCol * pieceSize + translate;
                int fromY = tranY + (fromRow + 1) * pieceSize;
                int movingXdist = toCol * pieceSize + translate - fromX;
                int movingYdist = tranY + (toRow + 1) * pieceSize - fromY;
                int movingXcrd = (fromX + (int) Math.round(movingXdist * state));
                int movingYcrd = fromY + (int) Math.round(movingYdist * state);
                log("anim drawpiece xcrd " + movingXcrd + " y " + movingYcrd + " piece " + pieceCode);
                drawPieceAt(g, movingXcrd, movingYcrd, pieceCode);
            } else {
                log("Not drawing piece, -1");
            }
        }

        /**
         * Reads the wall clock into currentTime; onDraw ignores the returned flag.
         */
        public final boolean refresh() {
            currentTime = System.currentTimeMillis();
            return isRunning();
        }
    }
}
