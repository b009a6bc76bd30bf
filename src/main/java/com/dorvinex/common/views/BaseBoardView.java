/*
 * Renders a chess board as an Android view and animates moves on it. The squares are drawn once
 * into a board bitmap: flat light and dark colours, a hatched variant, or a scaled theme image,
 * cached by key in a BitmapCache. Each frame draws that bitmap, then the pieces from a 64-byte
 * board array (as font glyphs, symbol strings or bitmaps), then highlights, legal-move dots, an
 * optional arrow and any animated piece. postMove passes a move through a Handler message to
 * animateMove. animateMove skips a FEN it has already seen, resolves squares and the moved piece,
 * and has AnimInfo start a ValueAnimator between the start and end pixel positions. Sizing runs
 * onMeasure (snap to a multiple of eight), then onSizeChanged, then updateSquareSize, which also
 * rescales the piece fonts.
 */
package com.dorvinex.common.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.ExploreByTouchHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.cache.BitmapCache;

import com.dorvinex.common.imageutil.ScalingUtilities;
import com.dorvinex.common.imageutil.ScalingUtilities.ScalingLogic;

import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import app.chess.util.DimenResIds;
import app.chess.util.DrawableResIds;
import app.chess.util.IntegerResIds;

import galtetix.move.Move;

import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BaseBoardView extends ParentBoardView {

	/**
	 * Used by getSquareHighlightColor for every flat-colour board; theme boards take their entry
	 * from squareHighlightColors instead.
	 */
	protected static String defaultHighlightColor = "#700202";

	/**
	 * Theme images, chosen when the colour index is at or past
	 * BoardDefaults.darkSquareColors.length; getColorIndex maps the colour back to a position in
	 * this array.
	 */
	public static final int[] boardThemeResIds = {
			DrawableResIds.fcwoodmin2, DrawableResIds.apgrwood3min,
			DrawableResIds.apwood3min, DrawableResIds.darkstonemin,
			DrawableResIds.chocolate, DrawableResIds.paper,
			DrawableResIds.canvas, DrawableResIds.galaxy,
			DrawableResIds.bumblebee, DrawableResIds.ironman2,
			DrawableResIds.woodmono, DrawableResIds.sombre };

	/**
	 * Parallel to boardThemeResIds: entry i belongs to theme i. All four theme arrays have twelve
	 * entries and are read with the same index.
	 */
	public static final String[] borderColors = { "#653615", "#2c8775",
			"#884c13", "#312c25", "#53463e", "#a9a8a8", "#bd7857", "#81686c",
			"#363f3e", "#6b2529", "#312c25", "#34484b" };

	public static final String[] veryLightColors = { "#f8cca9", "#e0fff4",
			"#fde5e5", "#cecac5", "#efd7ce", "#efefef", "#fbd9c8", "#abbaab",
			"#f9f2d3", "#efdfc5", "#dcdedc", "#e0e8cc" };

	public static final String[] squareHighlightColors = { "#00BCD4", "#FF5252",
			"#424242","#ff5252", "#ff5252",
			"#700202", "#03a9f4", "#FF5252","#9affff", "#03a9f4","#FF5252","#eeeeee"};

	private Paint arrowPaint;

	/**
	 * Outlines the selected square; secondHighlightPaint outlines the hover square. Both get the
	 * same colour in updateHighlightColors.
	 */
	protected Paint highlightPaint;
	protected Paint secondHighlightPaint;

	public boolean highlightEnabled;
	public boolean secondHighlightEnabled;
	public boolean arrowEnabled;

	private boolean drawCoordinates;
	private boolean flipped;

	/**
	 * Board colour index: below BoardDefaults.darkSquareColors.length it picks flat square
	 * colours, above that a theme image (see setColor).
	 */
	private int color;

	public int borderWidth;

	public int squareSize;

	/**
	 * Divisor of the square's diagonal that gives the spacing between hatch lines in drawGrid;
	 * read from an integer resource in init.
	 */
	private double strokeScale;
	private Context context;

	public int fontIndex;

	protected int lightSquareColor;
	protected int darkSquareColor;

	private int strokeWidthBase;

	/**
	 * One-shot flag: the next setHighlight starts the highlight at alpha 0 so it fades in, then
	 * clears the flag.
	 */
	private boolean cursorFade;

	private boolean animationActive;
	private byte animPiece;
	private int animFromX;
	private int animFromY;

	private boolean customColors;

	MoveListener moveListener;

	/**
	 * 0 outlines the source and hover squares, 1 draws an arrow between them (see drawHighlight).
	 */
	public int squareHighlightType;

	/**
	 * FEN of the last position animated; animateMove ignores a repeated FEN until clearFen resets
	 * this.
	 */
	private String lastFen;
	private MoveHandler handler;
	private BitmapDrawable boardDrawable;

	boolean animationRequested;

	public Bitmap boardBitmap;
	private Bitmap[] pieceBitmaps;

	protected Paint bitmapPaint;

	private int viewWidth;
	private int viewHeight;

	protected Paint pieceTextPaint;
	protected Paint blackPiecePaint;

	public boolean legalMovesEnabled;

	protected Paint outlinePaint;

	private BitmapCache bitmapCache;

	protected Paint whitePieceStrokePaint;

	/**
	 * Square numbers in the encoding PgnGameUtil.squareToCoords accepts; each becomes a dot in
	 * drawLegalMoves.
	 */
	private int[] legalMoves;

	/**
	 * Selected square, despite the names: drawSquareHighlight uses fromRank as the column and
	 * fromFile as the row.
	 */
	public int fromRank;
	public int fromFile;

	private Paint dotPaint;

	public ExploreByTouchHelper hoverHelper;

	private boolean sizeInitialized;
	private boolean labelsInitialized;

	public int toRank;
	public int toFile;

	DimensionListener dimensionListener;

	public Paint markPaint;
	public Paint coordinatePaint;

	private int pieceAnimationDuration = 350;
	/**
	 * Current alpha of highlightPaint; below 255 means a fade-in is still running in
	 * drawSquareHighlight.
	 */
	private int highlightAlpha = 255;

	/**
	 * Hover or target square, with -1 meaning none; hoverFile is the column and hoverRank the row.
	 */
	public int hoverFile = -1;
	public int hoverRank = -1;

	protected Paint fillPaint = new Paint();

	Paint strokePaint = new Paint();

	private final int yellowColor = -256;

	/**
	 * Holds the squares and pieces of the move being animated; reset() swaps in a fresh instance
	 * whose piece is -1, so nothing extra is drawn.
	 */
	protected AnimInfo animInfo = new AnimInfo();

	boolean moveInProgress = false;

	// piece type drawn in blue
	protected int specialPieceType = -1;
	/**
	 * Filter passed to shouldDrawPiece; with the default 1, pieces of both colours are drawn.
	 */
	protected int pieceDrawType = 1;
	private Path arrowPath = new Path();
	int strokeWidth = 3;
	/**
	 * When true, onDraw turns the whole canvas 180 degrees about the view's centre before drawing.
	 */
	public boolean rotated = false;

	public interface DimensionListener {
		void onBoardSizeChanged(int h, int w);
	}

	public BaseBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseBoardView(Context context) {
		super(context);
		init(context);
	}

	public void setSquareHighlightType(int type) {
		this.squareHighlightType = type;
		invalidate();
	}

	/**
	 * Inner class, so it reads squareSize, pieceAnimationDuration and the outer animInfo field
	 * directly. The fields ending in 2 carry the rook that moves with a castling king.
	 */
	protected final class AnimInfo {
		final BaseBoardView boardView = BaseBoardView.this;
		long frameTime; // timestamp of last frame
		int fromX, mToX, fromY, mToY; // squares
		int fromX2, mToX2, fromY2, mToY2; // castling rook
		long startTime = -1;
		int piece = -1;
		int piece2 = -1;

		private void startAnimation() {
			// The x values run from column times square size, and the y values from (row + 1)
			// times square size. That matches drawPiece, which takes y as the bottom edge of the
			// square: for a 100 px square, row 2 animates from y = 300.
			int size = squareSize;
			final PropertyValuesHolder holder1 = PropertyValuesHolder.ofInt("x1",
					new int[] { animInfo.fromX * size, animInfo.mToX * size });
			final PropertyValuesHolder holder2 = PropertyValuesHolder.ofInt("y1",
					new int[] { (animInfo.fromY + 1) * size, (animInfo.mToY + 1) * size });

			ValueAnimator animator = new ValueAnimator();
			// The rook's x2/y2 channels are added only when piece2 was set to a rook code, i.e.
			// for castling; otherwise only the king's or moved piece's two channels run.
			if (animInfo.piece2 > 0) {
				PropertyValuesHolder holder3 = PropertyValuesHolder.ofInt("x2",
						new int[] { animInfo.fromX2 * size, animInfo.mToX2 * size });
				PropertyValuesHolder holder4 = PropertyValuesHolder.ofInt("y2",
						new int[] { (animInfo.fromY2 + 1) * size, (animInfo.mToY2 + 1) * size });

				animator.setValues(new PropertyValuesHolder[] { holder1, holder2, holder3, holder4 });

			} else {
				animator.setValues(new PropertyValuesHolder[] { holder1, holder2 });

			}

			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(pieceAnimationDuration);
			animator.addUpdateListener(new BoardPositionListener(this));
			animator.addListener(new BoardEventAdapter(this));
			animator.start();
		}

		/**
		 * Called at the start of every onDraw to record when the last frame was drawn.
		 */
		public final void resetAnimTime() {
			frameTime = System.currentTimeMillis();
		}

		@Override
		public String toString() {
			return "AnimInfo{" +
					"piece=" + piece +
					", fromX=" + fromX +
					", mToX=" + mToX +
					", fromY=" + fromY +
					", mToY=" + mToY +
					", piece2=" + piece2 +
					", fromX2=" + fromX2 +
					", mToX2=" + mToX2 +
					", fromY2=" + fromY2 +
					", mToY2=" + mToY2 +
					'}';
		}

		/**
		 * Hands mToX/mToY straight to drawPiece, which treats them as pixel positions. The rook is
		 * drawn only when piece2 is positive.
		 */
		public final void drawAnim(Canvas canvas) {
			drawAnimPiece(canvas, mToX, mToY, piece);
			int secondPiece = piece2;
			if (secondPiece > 0) {
				drawAnimPiece(canvas, mToX2, mToY2, secondPiece);
			}
		}

		private void drawAnimPiece(Canvas canvas, int xLoc, int yLoc, int piece) {
			if (piece != -1) {
				drawPiece(canvas, xLoc, yLoc, piece);
			}
		}

		void reset() {
			BaseBoardView.this.animInfo = BaseBoardView.this.new AnimInfo();
		}
	}

	/**
	 * Holds the view through a WeakReference, so a queued message does not keep a discarded view
	 * alive. If the view is gone by delivery time, the message is dropped.
	 */
	static class MoveHandler extends Handler {

		private final WeakReference<BaseBoardView> boardRef;

		MoveHandler(Looper mainLooper, BaseBoardView board) {
			boardRef = new WeakReference<BaseBoardView>(board);
		}

		@Override
		public void handleMessage(Message m) {
			BaseBoardView boardView = boardRef.get();
			if (boardView != null) {
				Bundle data = m.getData();
				boolean fwd = data.getBoolean("isfwd");
				Move move = (Move) m.obj;
				String fen = data.getString("fen");
				boardView.animateMove(fwd, move, fen);
			}
		}

	}

	public interface MoveListener {
		void onMoveDone(boolean fwd);
	}

	public void setMoveListener(MoveListener listener) {
		this.moveListener = listener;
	}

	public void setDimensionChangeListener(DimensionListener listener) {
		this.dimensionListener = listener;
	}

	public void setDrawPiecesType(int drawType) {
		this.pieceDrawType = drawType;
	}

	/**
	 * Order matters: resources and the handler are set up first, then initPaints creates every
	 * Paint that setColor and the draw methods later use.
	 */
	private void init(Context context) {
		this.context = context;
		this.handler = new MoveHandler(Looper.getMainLooper(), this);
		this.borderWidth = (int) context.getResources().getDimension(
				DimenResIds.board_border);
		this.strokeScale = context.getResources().getInteger(
				IntegerResIds.stroke_lines);
		strokeWidthBase = context.getResources().getInteger(
				IntegerResIds.fritz_stroke_width);

		initPaints();
		fillPaint.setStyle(Style.FILL);
		strokePaint.setStyle(Style.STROKE);
	}

	/**
	 * The cache key is the colour index plus the width. On a miss, a fresh square RGB_565 bitmap
	 * is sized to the shorter display side. If the cached bitmap has been recycled, the previous
	 * boardBitmap is kept. Either way the board is redrawn into it and stored under the same key.
	 * Widths or heights of zero or less return without touching anything.
	 */
	protected void updateBoardBitmap(int width, int height) {
		if(width<=0 || height <=0) return;
		String colorKey = String.valueOf(color);
		final long t1 = System.currentTimeMillis();
		String key = String.valueOf(colorKey + "-" + width);


		BitmapDrawable cachedDrawable = getCachedDrawable(key);
		Bitmap cachedBitmap=null;
		if (cachedDrawable != null) {
			cachedBitmap = cachedDrawable.getBitmap();
			if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
				boardBitmap = cachedBitmap;
			}
		} else {
			int windowSize = getWindowSize();
			boardBitmap = Bitmap.createBitmap(windowSize,
					windowSize, Config.RGB_565);
		}
		Canvas boardctx = new Canvas(boardBitmap);
		updateSquareSize();
		loadBoardBackground(width, height);
		drawBoard(boardctx, this.color);
		if (drawCoordinates) {
			drawCoordinates(boardctx);

		}

		if (null != bitmapCache) {
			bitmapCache.putCachedBitmap(String.valueOf(colorKey + "-"
					+ width), new BitmapDrawable(getContext()
					.getResources(), boardBitmap));
		}
	}

	public void refreshBoard(){
		updateBoardBitmap(viewWidth,viewHeight);
	}

	/**
	 * Offers hover events to the accessibility helper first; only if it does not consume them does
	 * normal view handling run.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	public boolean dispatchHoverEvent(MotionEvent event) {
		if (this.hoverHelper != null && this.hoverHelper.dispatchHoverEvent(event)) {
			return true;
		}
		return super.dispatchHoverEvent(event);
	}

	/**
	 * Every highlight, arrow and dot paint takes the single colour from getSquareHighlightColor.
	 * The arrow is made partly transparent (alpha 160) with round caps.
	 */
	public void updateHighlightColors() {

		String color = getSquareHighlightColor();
		highlightPaint.setColor(Color.parseColor(color));
		secondHighlightPaint.setColor(Color.parseColor(color));

		arrowPaint.setColor(Color.parseColor(color));
		arrowPaint.setAlpha(160);
		arrowPaint.setStrokeCap(Cap.ROUND);

		dotPaint.setColor(Color.parseColor(color));
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	/**
	 * Colours past the last theme wrap to 0. For example, with N flat colours, colour N selects
	 * boardThemeResIds[0] and colour N + 12 becomes 0. The board bitmap and highlight colours are
	 * rebuilt on every call, changed or not.
	 */
	@Override
	public void setColor(int color) {
		if(boardBitmap!=null){
			if(this.color!=color){
				invalidateBoard();
			}
		}
		if (color >= BoardDefaults.darkSquareColors.length + boardThemeResIds.length) {
			color = 0;
		}

		this.color = color;

		if (this.color < BoardDefaults.darkSquareColors.length) {
			darkSquareColor = BoardDefaults.darkSquareColors[color];
			lightSquareColor = BoardDefaults.lightSquareColors[color];
			customColors = false;
		}  else {
			customColors = true;
		}

		updateBoardBitmap(viewWidth, viewHeight);
		updateHighlightColors();
	}

	public void setFont(int fontIdx) {
		// When AppUtils.isCsepieEnabled is true, font 4 is forced whatever index is passed.
		this.fontIndex = AppUtils.isCsepieEnabled(context) ? 4 : fontIdx;

		if (BoardUtils.isImagePieceStyle(fontIndex)) {
			setImagePieceStyle(BoardDefaults.pieceImageIds);
		} else {
			initTextPaints();
		}


	}

	/**
	 * For glyph fonts, coordinates get a quarter of the size, fonts from index 1 shrink by 6 px,
	 * and the outline stroke is 4.5% of that. Example: size 100 with font 1 gives 94 px glyphs, a
	 * stroke of (int) 4.23 = 4, and 90 px outline text.
	 */
	public void setPieceSize(float size) {

		if (BoardUtils.isImagePieceStyle(fontIndex)) {
			pieceTextPaint.setTextSize(size);
		} else {
			coordinatePaint.setTextSize(size / 4);
			if (fontIndex >= 1) {
				size -= 6;
			}
			pieceTextPaint.setTextSize(size);
			blackPiecePaint.setTextSize(size);

			strokeWidth = (int) (0.045 * size);

			whitePieceStrokePaint.setStrokeWidth(strokeWidth);

			size -= strokeWidth;
			outlinePaint.setTextSize(size);
			whitePieceStrokePaint.setTextSize(size);
		}
	}

    /**
     * In arrow mode the hover square is the tail and the selected square is the head of the arrow.
     */
    protected void drawHighlight(Canvas canvas) {
		if (highlightEnabled) {
			if (squareHighlightType == 0) {
				drawSquareHighlight(canvas);
				if (secondHighlightEnabled) {
					drawSecondHighlight(canvas);
				}

			} else

				if (squareHighlightType == 1) {
				drawMove(canvas, hoverFile, hoverRank,fromRank, fromFile);
			}
		}

	}


	/**
	 * Inset by one pixel so the outline stays inside its square. With a 100 px square and the
	 * selection at column 2, row 3, the rectangle is 201,301 to 299,399.
	 */
	protected void drawSquareHighlight(Canvas canvas) {

		highlightPaint.setStrokeWidth((float) (0.05 * squareSize));
		int x = fromRank * squareSize + 1;
		int y = fromFile * squareSize + 1;
		int right = (fromRank + 1) * squareSize - 1;
		int bottom = fromFile * squareSize + squareSize - 1;

		canvas.drawRect(x, y, right, bottom, highlightPaint);
		// fade the highlight in step by step
		if (highlightAlpha < 255) {
			// Each step adds 20 and redraws only the padded square 50 ms later, so a fade from 0
			// takes 13 steps (0, 20 … 240, then capped at 255), about 650 ms.
			highlightAlpha += 20;
			highlightAlpha = Math.min(highlightAlpha, 255);
			highlightPaint.setAlpha(highlightAlpha);
			postInvalidateDelayed(50, x - 10, y - 10, right + 10, bottom + 10);
		}

	}


	protected void drawSecondHighlight(Canvas canvas) {

		secondHighlightPaint.setStrokeWidth((float) (0.05 * squareSize));
		int x =  hoverFile*squareSize + 1;
		int y =  hoverRank*squareSize + 1;
		int right = (hoverFile + 1) * squareSize - 1;
		int bottom = hoverRank * squareSize + squareSize - 1;


		canvas.drawRect(x, y, right, bottom, secondHighlightPaint);

	}




	void drawAnimatedPiece(Canvas canvas, int xLoc, int yLoc, int piece) {
		drawPiece(canvas, xLoc, yLoc,
                piece);
	}

    public boolean isFlipped() {
		return flipped;

	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;

	}




	/**
	 * When the tail is unset (-1, -1) or equals the head, a square outline is drawn instead of an
	 * arrow.
	 */
	private void drawMove(Canvas c, int fromRank, int fromFile, int toRank,
			int toFile) {
		if ((fromRank != -1 || fromFile != -1)
				&& (fromRank != toRank || fromFile != toFile)) {
			arrowPath.reset();
			// Points are square centres. baseX/baseY are +1 or -1 pointing from the head back
			// toward the tail, and the head moves back by a quarter square along each axis that
			// changes. Example: with 80 px squares, a diagonal arrow's tip moves 20 px in both x
			// and y.
			int halfSize = squareSize >> 1;
			arrowPaint.setStrokeWidth((float) (0.15 * squareSize));
			int fromX = (fromRank + 1) * squareSize - halfSize;
			int fromY = (fromFile + 1) * squareSize - halfSize;
			int destX = (toRank + 1) * squareSize - halfSize;
			int destY = (toFile + 1) * squareSize - halfSize;

			int baseX = 0, baseY = 0;
			if (fromY > destY) {
				baseY = 1;
			} else {
				baseY = -1;
			}
			if (fromX > destX) {
				baseX = 1;
			} else {
				baseX = -1;
			}
			// pull the arrow tip back from the centre of the target square
			if (fromX != destX && fromY != destY) {
				destX += baseX * (halfSize / 2);
				destY += baseY * (halfSize / 2);
			} else {
				if (fromX == destX) {
					destY += baseY * (halfSize / 2);
				}
				if (fromY == destY) {
					destX += baseX * (halfSize / 2);
				}
			}
			arrowPath.moveTo(fromX, fromY);
			arrowPath.lineTo(destX, destY);

			drawArrowHead(arrowPath, destX, destY, fromX, fromY);
			c.drawPath(arrowPath, arrowPaint);


		} else {
			drawSquareHighlight(c);

		}

	}

	/**
	 * Thinner than the arrow in drawMove (5% of a square against 15%) and without an arrowhead; it
	 * runs from centre to centre of the fromRank/fromFile and toRank/toFile squares.
	 */
	private void drawArrow(Canvas c) {
		log("drawArrow x " + fromRank + " y " + fromFile + " destX "
				+ toRank + " destY " + toFile);
		if (fromRank == toRank && fromFile == toFile) {
			// same square else not valid
			return;
		}
		int halfSize = squareSize / 2;
		arrowPaint.setStrokeWidth((float) (0.05 * squareSize));
		int fromX = (fromRank + 1) * squareSize - halfSize;
		int fromY = (fromFile + 1) * squareSize - halfSize;
		int destX = (toRank + 1) * squareSize - halfSize;
		int destY = (toFile + 1) * squareSize - halfSize;
		c.drawLine(fromX, fromY, destX, destY, arrowPaint);

	}

	/**
	 * Selecting a square clears the hover square and the second highlight. Passing -1 for either
	 * argument turns the highlight off. The first argument becomes the column (fromRank).
	 */
	@Override
	public void setHighlight(int sourceFile, int sourceRank) {
		secondHighlightEnabled=false;
		if (sourceFile != -1 && sourceRank != -1) {
			hoverFile=-1;
			hoverRank=-1;
			this.fromRank = sourceFile;
			this.fromFile = sourceRank;
			highlightEnabled = true;
			if (cursorFade) {
				highlightAlpha = 0;
				cursorFade = false;
			} else {
				highlightAlpha = 255;
			}
			highlightPaint.setAlpha(highlightAlpha);

		} else {
			highlightEnabled = false;
		}
		invalidate();
	}

	@Override
	public void setBoard(byte[] board) {
		this.board = board;
		invalidate();

	}

	/**
	 * Destination and source are each enabled on their own; a -1 in either coordinate turns that
	 * highlight off. The destination's first argument becomes the hover column.
	 */
	public void setHoverSquares(int destRank, int destFile, int sourceRank, int sourceFile) {

		if (sourceFile != -1 && sourceRank != -1) {
			fromRank = sourceFile;
			fromFile = sourceRank;

			highlightEnabled = true;
		} else {
			highlightEnabled = false;
		}
		if (destRank != -1 && destFile != -1) {
			hoverFile = destRank;
			hoverRank = destFile;

			secondHighlightEnabled = true;
		} else {
			secondHighlightEnabled = false;
		}
		invalidate();
	}

	/**
	 * Forward moves run from → to; backward moves play the same move in reverse. A king (piece %
	 * 10 == 6) that moves two columns also moves a rook. Example, forward, king 4 → 6: rook 7 → 5;
	 * king 4 → 2: rook 0 → 3. Backward, king 4 → 6: rook 5 → 7.
	 */
	private void setAnimSquares(int fromX, int fromY, int toX, int toY,
			byte piece, boolean isfwd,byte toPiece) {
        animInfo.startTime = System.currentTimeMillis();

        animInfo.piece = piece;

		// Cleared first so a move that is not castling leaves piece2 at -1 and no rook is
		// animated.
		animInfo.piece2 = -1;
		animInfo.fromX2 = -1;
        animInfo.mToX2 = -1;
        animInfo.fromY2 = -1;
        animInfo.mToY2 = -1;

		if (isfwd) {

            animInfo.fromX = fromX;
            animInfo.mToX = toX;
            animInfo.fromY = fromY;
            animInfo.mToY = toY;
			if (piece % 10 == 6 && toX - fromX == 2) {
				// castle

                animInfo.fromX2 = toX + 1;
                animInfo.mToX2 = toX - 1;
                animInfo.fromY2 = toY;
                animInfo.mToY2 = toY;
                animInfo.piece2 = !BoardUtils.isWhite(piece) ? 24 : 14;

			} else if (piece % 10 == 6 && fromX - toX == 2) {
				// castle

                animInfo.fromX2 = toX - 2;
                animInfo.mToX2 = toX + 1;
                animInfo.fromY2 = toY;
                animInfo.mToY2 = toY;
                animInfo.piece2 = !BoardUtils.isWhite(piece) ? 24 : 14;
			} else {
				// regular
                animInfo.fromX2 = toX;
                animInfo.mToX2 = toX;
                animInfo.fromY2 = toY;
                animInfo.mToY2 = toY;
			}
		} else {

            animInfo.fromX = toX;
            animInfo.mToX = fromX;
            animInfo.fromY = toY;
            animInfo.mToY = fromY;
			if (piece % 10 == 6 && toX - fromX == 2) {
				// castle

                animInfo.fromX2 = toX - 1;
                animInfo.mToX2 = toX + 1;
                animInfo.fromY2 = toY;
                animInfo.mToY2 = toY;
                animInfo.piece2 = !BoardUtils.isWhite(piece) ? 24 : 14;

			} else if (piece % 10 == 6 && fromX - toX == 2) {

                animInfo.fromX2 = toX + 1;
                animInfo.mToX2 = toX - 2;
                animInfo.fromY2 = toY;
                animInfo.mToY2 = toY;
                animInfo.piece2 = !BoardUtils.isWhite(piece) ? 24 : 14;
			}

		}

        animInfo.startAnimation();

	}

	/**
	 * Sends message code 1 through the handler so animateMove runs when the handler processes it,
	 * not inside this call. The animate flag is only stored in animationRequested.
	 */
	public void postMove(boolean fwd, Move move, String fen, boolean animate) {
		this.animationRequested = animate;
		Message message = Message.obtain(handler, 1);
		message.obj = move;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfwd", fwd);
		bundle.putString("fen", fen);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Returns early on a null FEN, board or move. The board is turned 180 degrees when flipped so
	 * its indices match the flipped coordinates from squareToCoords. The piece drawn is the one
	 * standing on the target square in the new position; index = x + y * 8.
	 */
	private void animateMove(boolean fwd, Move move, String fen) {
		if (fen == null || board == null || move == null) {
			return;
		}

		if (fen.equals(this.lastFen)) {
			return;
		}

		this.lastFen = fen;

		byte[] boardCurr = PgnGameUtil.fenToPieceBytes(fen);
		log("setaniminfo board " + Arrays.toString(boardCurr));
		if (flipped) {
			boardCurr = BoardUtils.rotate180(boardCurr);
		}
		int[] from = PgnGameUtil.squareToCoords(move.getFrom(),
				flipped);
		int[] to = PgnGameUtil.squareToCoords(move.getTo(), flipped);

		byte piece2 = board[to[0] + to[1] * 8];
		setAnimSquares(from[0], from[1], to[0], to[1],
				boardCurr[to[0] + to[1] * 8], fwd,piece2);
	}

	@Override
	public void clearHighlight() {
		highlightEnabled = false;
		invalidate();
	}

	public int getSquareHighlightType() {
		return squareHighlightType;
	}

	public void setCursorFade(boolean fade) {
		this.cursorFade = fade;
	}

	/**
	 * Reads the stored preference as text and defaults to "0"; a stored value that is not a number
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	protected int readHighlightType(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String highlightSpec = prefs.getString(
				"key_sq_highlight",
				String.valueOf(0));
		int highlightType = Integer.parseInt(highlightSpec);
		return highlightType;
	}

	/**
	 * Draws in fixed layers: board bitmap, pieces, highlight, legal-move dots, arrow, then the
	 * dragged piece. Later layers cover earlier ones. boardBitmap must already exist, normally
	 * created by onSizeChanged through updateBoardBitmap. save and restore run only when rotated
	 * is true, so the pair stays balanced.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(rotated){
			canvas.save();
			canvas.rotate(180,getWidth()/2,getHeight()/2);
		}
		super.onDraw(canvas);
		animInfo.resetAnimTime();
		canvas.drawBitmap(boardBitmap, 0,0, bitmapPaint);
		drawPieces(canvas,
				board);
		drawHighlight(canvas);
		if(legalMovesEnabled){
			drawLegalMoves(canvas,legalMoves);
		}

        if(arrowEnabled){
            drawArrow(canvas);
        }
		if(animationActive){
			drawAnimatedPiece(canvas, animFromX, animFromY, animPiece);
		}
        if(rotated){
            canvas.restore();
        }
	}

	private void drawLegalMoves(Canvas canvas, int[] legalMoves) {
		if(legalMoves!=null){
			int length = legalMoves.length;

			// Each dot sits at the centre of its square with a radius of 12% of a square; for 100
			// px squares, that is radius 12 at offset 50.
			int radius = (int)(squareSize*0.12);
			int offset = squareSize / 2;
			for(int i=0;i<length;i++){
				int[] coords = PgnGameUtil.squareToCoords(legalMoves[i], flipped);
				canvas.drawCircle(
						coords[0]*squareSize+(offset)
								, coords[1]*squareSize+(offset)
						,radius,dotPaint);
			}
		}
	}

	private void initPaints() {
		initTextPaints();

		highlightPaint = new Paint();
		highlightPaint.setStyle(Style.STROKE);
		highlightPaint.setAntiAlias(true);
		secondHighlightPaint = new Paint();
		secondHighlightPaint.setStyle(Style.STROKE);
		secondHighlightPaint.setAntiAlias(true);
		markPaint = new Paint();
		markPaint.setColor(Color.parseColor("#FFE400E4"));
		markPaint.setStyle(Style.STROKE);
		markPaint.setAntiAlias(true);


		arrowPaint = new Paint();

		arrowPaint.setStyle(Style.STROKE);
		arrowPaint.setAntiAlias(true);
		coordinatePaint = new Paint();
		coordinatePaint.setColor(Color.BLACK);
		coordinatePaint.setStyle(Style.FILL);
		coordinatePaint.setAntiAlias(true);
		dotPaint = new Paint();
		dotPaint.setStyle(Style.FILL);
		dotPaint.setAntiAlias(true);


	}

	/**
	 * Called again from setFont, so it rebuilds every glyph paint with the typeface for the
	 * current fontIndex. Fresh paints have the default text size, so the size is applied again
	 * when squareSize is already known.
	 */
	private void initTextPaints() {
		final Typeface typeface = TypefaceCache.getTypeface(getContext(),
				BoardDefaults.pieceFonts[fontIndex]);

		whitePieceStrokePaint = new Paint();
		whitePieceStrokePaint.setAntiAlias(true);
		whitePieceStrokePaint.setTypeface(typeface);
		whitePieceStrokePaint.setColor(Color.parseColor("#bab9b9"));
		whitePieceStrokePaint.setStyle(Style.STROKE);

		pieceTextPaint = new Paint();
		pieceTextPaint.setAntiAlias(true);
		pieceTextPaint.setTypeface(typeface);
		pieceTextPaint.setColor(Color.parseColor("#FFFFFFFF"));

		blackPiecePaint = new Paint();
		blackPiecePaint.setAntiAlias(true);
		blackPiecePaint.setTypeface(typeface);
		blackPiecePaint.setColor(Color.parseColor("#FF000000"));

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setTypeface(typeface);
		outlinePaint.setColor(Color.parseColor("#FF000000"));
		if (squareSize > 0) {
            setPieceSize(squareSize);
        }
	}

	/**
	 * Decodes every image in the given array on each call. Positions must follow the order
	 * getPieceImageIndex assumes.
	 */
	private void setImagePieceStyle(int[] pieceImageIds) {
		pieceTextPaint = new Paint();
		pieceTextPaint.setAntiAlias(true);
		pieceTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
		if (squareSize > 0) {
            setPieceSize(squareSize);
        }

		pieceBitmaps = new Bitmap[pieceImageIds.length];
		for (int i = 0; i < pieceImageIds.length; i++) {
			int pieceImageId = pieceImageIds[i];

			final Bitmap piece = BitmapFactory.decodeResource(getResources(),
					pieceImageId);
			pieceBitmaps[i] = piece;
		}

	}

	/**
	 * When the context is not an Activity, the ClassCastException is caught and 300 is returned;
	 * otherwise the shorter side of the display in pixels.
	 */
	private int getWindowSize(){
		 DisplayMetrics displaymetrics = new DisplayMetrics();
		try{
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		}catch(ClassCastException x){
			return 300;
		}
		int windowHeight = displaymetrics.heightPixels;
		int windowWidth = displaymetrics.widthPixels;

		return Math.min(windowWidth, windowHeight);

	}


	/**
	 * Snaps the view to a square whose side is a multiple of 8. Example: 1083 x 1500 gives
	 * min(135, 187) * 8 = 1080. The listener gets the height plus a border on each side, then the
	 * width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int sz = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8) * 8;
		this.setMeasuredDimension(sz, sz);
		 viewWidth = getMeasuredWidth();
		 viewHeight = getMeasuredHeight();

		if(dimensionListener!=null){
			dimensionListener.onBoardSizeChanged(  viewHeight
					+ borderWidth*2, viewWidth);
		}

	}


	/**
	 * File letters sit on the bottom pixel row, each ending about half a text size plus 2 px
	 * before its square's right edge. Rank numbers sit at the left edge, a quarter square into
	 * each row. When flipped, both sequences run in reverse: h to a, and 1 to 8 from the top.
	 */
	public void drawCoordinates(Canvas canvas) {
		int height = getHeight();
		Rect textBounds = new Rect();
		coordinatePaint.getTextBounds("h", 0, 0, textBounds);
		float textSize = coordinatePaint.getTextSize();
		float avgWidth = textSize / 2;
		if(flipped){
			for (int i = 'h', j = 1;i >= 'a'; i--,j++) {
				canvas.drawText(String.valueOf((char)i),
						j * squareSize - avgWidth - 2, height - 1, coordinatePaint);
			}

			for (int i = 1, j = 0; i <= 8; j++, i++) {
				canvas.
						drawText(String.valueOf(i), 0,
						(float) (j * squareSize + squareSize * 0.25), coordinatePaint);
			}
		}else{
			for (int i = 'a', j = 1;i <= 'h'; i++,j++) {
				canvas.drawText(String.valueOf((char)i),
						j * squareSize - avgWidth - 2, height - 1, coordinatePaint);
			}

			for (int i = 8, j = 0; i >= 1; j++, i--) {
				canvas.
						drawText(String.valueOf(i), 0,
						(float) (j * squareSize + squareSize * 0.25), coordinatePaint);
			}
		}

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.viewWidth = w;
		this.viewHeight = h;

		// Only the first size change allocates the bitmap and loads the theme. Later changes
		// recompute squareSize and repaint into the existing bitmap at its current size.
		if(!sizeInitialized){
			updateBoardBitmap(w, h);
			sizeInitialized = true;

		} else{
			Canvas boardDrawContext = new Canvas(
					boardBitmap);
			updateSquareSize();
			drawBoard(boardDrawContext, color);
			if (drawCoordinates) {
				drawCoordinates(boardDrawContext);

			}

		}



	}

	/**
	 * Theme boards draw the scaled image across the whole view and stop there. Flat boards fill 64
	 * squares, with (0,0) and every square of equal row and column parity in the light colour. The
	 * hatched theme (colour 5) draws the lines first, then paints light squares white so the lines
	 * show only on dark squares.
	 */
	public void drawBoard(Canvas canvas, int color) {
		final boolean gridEnabled = isHatchedTheme(color);

		if (customColors ) {
			boardDrawable.setBounds(0, 0, viewWidth, viewHeight);
			boardDrawable.draw(canvas);
		} else {
			if (gridEnabled) {
				drawGrid(canvas);
			}
		}
		if (customColors ) {
			return;
		}
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				int left = x * squareSize;
				int top = y * squareSize;
				int right = left + squareSize;
				int bottom = top + squareSize;

				if (gridEnabled) {
					if (((y & 0x01) == (x & 0x01))) {
						fillPaint.setColor(Color.WHITE);
						canvas.drawRect(left, top, right, bottom, fillPaint);
					}
				} else {
					// paint it with the dark or light color, alternating
					// with each step.
					int boardSquareColor = (y & 0x01) == (x & 0x01) ? lightSquareColor
							: darkSquareColor;

					fillPaint.setColor(boardSquareColor);
					canvas.drawRect(left, top, right, bottom, fillPaint);

				}
			}
		}

	}


	// font glyphs for a piece: the first is drawn filled, the second on top of it
	public static String[] getPieceLabels(int pieceType) {
		// Cases that set only one label keep the default for the other; any type outside 0, 11–16
		// and 21–26 gives two nulls, so nothing is drawn.
		String label1="e",label2="o";
		switch (pieceType) {
			case 0:
				label1="";label2="";break;
			case 11:
				label1 = "o"; label2 = "p";break;
			case 12:
				label1 = "j"; label2 = "n";break;
			case 13:
				label1 = "i"; label2 = "b";break;
			case 14:
				label1 = "h"; label2 = "r";break;
			case 15:
				label1 = "g"; label2 = "q";break;
			case 16:
				label2 = "k";break;
			case 21:
				label1 = "p";break;
			case 22:
				label1 = "j"; label2 = "m";break;
			case 23:
				label1 = "i"; label2 = "v";break;
			case 24:
				label1 = "h"; label2 = "t";break;
			case 25:
				label1 = "g"; label2 = "w";break;
			case 26:
				label2 = "l";break;
			default:
				label1 = null; label2 = null;
		}
		return new String[]{label1,label2};
	}


	// fills the board white and covers it with diagonal lines
	private void drawGrid(Canvas canvas) {
		// Lines start as a diagonal from the left edge to the top edge and step by the diagonal
		// length divided by strokeScale. Example: 100 px squares and strokeScale 4 give
		// (int)(141.42 / 4) = 35 px. Once the start passes the bottom, the start slides right and
		// the end slides down until both reach the board edge.
		fillPaint.setColor(Color.WHITE);

		canvas.drawRect(0, 0, 8*squareSize, 8* squareSize, fillPaint);
		int startY = squareSize;
		int boardSize = 8 * startY;
		int strokeLength = (int) (Math.sqrt(startY*startY+startY*startY) / strokeScale);
		fillPaint.setColor(darkSquareColor);
		fillPaint.setStrokeWidth(strokeWidthBase);
		int endX = startY;
		int endY = 0;
		int startX = 0;
		while (endY < boardSize || startX < boardSize) {

			float[] pts = { startX, startY, endX, endY };
			canvas.drawLines(pts, fillPaint);
			if (startY > boardSize) {
				startX += strokeLength;
				endY += strokeLength;
			} else {
				endX += strokeLength;
				startY += strokeLength;
			}
		}

	}


	/**
	 * Row-major: index rank * 8 + file, with y at the bottom of each square. The animation is
	 * drawn after all 64 squares so a moving piece passes over the others.
	 */
	public void drawPieces(Canvas canvas, byte[] board) {
		for (int rank = 0; rank < 8; rank++) {
			for (int file = 0; file < 8; file++) {
				int pieceImageX = squareSize*file;
				if (board!= null) {
					drawPiece(canvas, pieceImageX, squareSize*(rank+1),
							board[(rank * 8) + file]);
				} else {
					log("board is null");
				}
			}

		}
		animInfo.drawAnim(canvas);

	}

	/**
	 * Image style wins first; otherwise font index 3 uses symbol strings and any other font uses
	 * glyph labels.
	 */
	protected void drawPiece(Canvas canvas, int x, int y, int pieceType) {
		if (shouldDrawPiece(pieceType, pieceDrawType)) {
			if (BoardUtils.isImagePieceStyle(fontIndex)) {
				drawImagePiece(canvas, x, y, pieceType);
			} else if (fontIndex == 3) {
				drawSymbolPiece(canvas, x, y, pieceType);
			} else {
				drawTextPiece(canvas, x, y, pieceType);
			}
		}
	}

	private void drawImagePiece(Canvas canvas, int x, int y, int pieceType) {
		int imageIndex = getPieceImageIndex(pieceType);
		if (imageIndex != -1) {
			Rect rect = new Rect(0, 0, squareSize, squareSize);
			rect.offset(x, y - squareSize);
			canvas.drawBitmap(pieceBitmaps[imageIndex], null, rect, pieceTextPaint);
		}
	}

	// draw type 0 draws all pieces, 1 none, 2 only white and 3 only black ones
	private boolean shouldDrawPiece(int pieceType, int drawType) {
		// Empty squares (type 0) pass every mode. drawType 0 rejects every piece, 2 keeps white
		// only, 3 keeps black only, and any other value, such as the default 1, keeps both.
		if (pieceType == 0) {
			return true;
		}
		if (drawType == 0) {
			return false;
		}
		boolean white = BoardUtils.isWhite(pieceType);
		if (drawType == 2 && !white) {
			return false;
		}
		return drawType != 3 || !white;
	}

	private void drawTextPiece(Canvas canvas, int x, int y, int pieceType) {
		String[] labels = getPieceLabels(pieceType);
		String label1 = labels[0];
		String label2 = labels[1];
		// The special piece draws both labels, the second in blue, and restores blackPiecePaint's
		// colour afterwards so later pieces are unaffected.
		if (pieceType == specialPieceType) {
			if (label1 != null) {
				canvas.drawText(label1, x, y, pieceTextPaint);
			}
			if (label2 != null) {
				int oldColor = blackPiecePaint.getColor();
				blackPiecePaint.setColor(Color.BLUE);
				canvas.drawText(label2, x, y, blackPiecePaint);
				blackPiecePaint.setColor(oldColor);
			}
		} else {
			// Black pieces draw only the second label, a stroke under an outline. White pieces
			// draw the first label filled, then the second over it. Both are centred in the square
			// by measureTextOffset.
			boolean black = !BoardUtils.isWhite(pieceType);
			Paint paint = black ? outlinePaint : blackPiecePaint;
			if (label2 != null && label2.length() > 0) {
				float[] offset = measureTextOffset(paint, label2, squareSize, squareSize);
				x = (int) (x + offset[0]);
				y = (int) (y - offset[1]);
			}
			if (black) {
				if (label2 != null && label2.length() > 0) {
					canvas.drawText(label2, x, y, whitePieceStrokePaint);
					canvas.drawText(label2, x, y, outlinePaint);
				}
			} else {
				if (label1 != null) {
					canvas.drawText(label1, x, y, pieceTextPaint);
				}
				if (label2 != null) {
					canvas.drawText(label2, x, y, blackPiecePaint);
				}
			}
		}
	}

	/**
	 * Same layering and centring as drawTextPiece, but the labels come from
	 * BoardUtils.pieceSymbols. Black types set only the second label, and unknown types leave it
	 * null so nothing is drawn.
	 */
	protected void drawSymbolPiece(Canvas canvas, int x, int y, int pieceType) {
		String label2 = "";
		String label1 = null;
		switch (pieceType) {
			case 0:
				label1 = "";break;
			case 11:
				label1 = BoardUtils.pieceSymbols[6]; label2 = BoardUtils.pieceSymbols[7];break;
			case 12:
				label1 = BoardUtils.pieceSymbols[2]; label2 = BoardUtils.pieceSymbols[3];break;
			case 13:
				label1 = BoardUtils.pieceSymbols[0]; label2 = BoardUtils.pieceSymbols[1];break;
			case 14:
				label1 = BoardUtils.pieceSymbols[10]; label2 = BoardUtils.pieceSymbols[11];break;
			case 15:
				label1 = BoardUtils.pieceSymbols[8]; label2 = BoardUtils.pieceSymbols[9];break;
			case 16:
				label1 = BoardUtils.pieceSymbols[4]; label2 = BoardUtils.pieceSymbols[5];break;
			case 21:
				label2 = BoardUtils.pieceSymbols[6];break;
			case 22:
				label2 = BoardUtils.pieceSymbols[2];break;
			case 23:
				label2 = BoardUtils.pieceSymbols[0];break;
			case 24:
				label2 = BoardUtils.pieceSymbols[10];break;
			case 25:
				label2 = BoardUtils.pieceSymbols[8];break;
			case 26:
				label2 = BoardUtils.pieceSymbols[4];break;
			default:
				label2 = null;
		}
		if (!labelsInitialized) {
			labelsInitialized = true;
		}
		if (pieceType == specialPieceType) {
			if (label1 != null) {
				canvas.drawText(label1, x, y, pieceTextPaint);
			}
			if (label2 != null) {
				int oldColor = blackPiecePaint.getColor();
				blackPiecePaint.setColor(Color.BLUE);
				canvas.drawText(label2, x, y, blackPiecePaint);
				blackPiecePaint.setColor(oldColor);
			}
		} else {
			boolean black = !BoardUtils.isWhite(pieceType);
			Paint paint = black ? outlinePaint : blackPiecePaint;
			if (label2 != null && label2.length() > 0) {
				float[] offset = measureTextOffset(paint, label2, squareSize, squareSize);
				x = (int) (x + offset[0]);
				y = (int) (y - offset[1]);
			}
			if (black) {
				if (label2 != null && label2.length() > 0) {
					canvas.drawText(label2, x, y, whitePieceStrokePaint);
					canvas.drawText(label2, x, y, outlinePaint);
				}
			} else {
				if (label1 != null) {
					canvas.drawText(label1, x, y, pieceTextPaint);
				}
				if (label2 != null) {
					canvas.drawText(label2, x, y, blackPiecePaint);
				}
			}
		}
	}

	/**
	 * Maps the types 16…11 to 0…5 and 26…21 to 6…11; anything else gives -1, which drawImagePiece
	 * skips.
	 */
	public static int getPieceImageIndex(int pieceType) {
		int index;
		switch (pieceType) {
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
		return index;
	}

	public boolean isHatchedTheme(int colorType){
		return colorType == 5;
	}

	private BitmapDrawable getCachedDrawable(String id) {
		if (null != bitmapCache) {
			return bitmapCache.getCachedBitmap(String.valueOf(id));
		}
		return null;

	}

	protected void log(String msg) {
	}

	/**
	 * Centres the width of the first character and the font's full height within the given box.
	 * Example: a 100 px box, a 60 px glyph and 80 px height give offsets 20 and 10; x moves right
	 * by the first and the baseline moves up by the second.
	 */
	private float[] measureTextOffset(Paint paint, String text, int availableWidth,
			int availableHeight) {
		float[] dimensions = new float[] { 0, 0 };
		Rect bounds = new Rect(0, 0, availableWidth, availableHeight);

		RectF rect = new RectF(bounds);
		rect.right = paint.measureText(text, 0, 1);
		rect.bottom = paint.descent() - paint.ascent();
		float offsetX = (bounds.width() - rect.right) / 2.0f;
		float offsetY = (bounds.height() - rect.bottom) / 2.0f;
		dimensions[0] = offsetX;
		dimensions[1] = offsetY;
		return dimensions;
	}

	/**
	 * Keyed by the image resource id plus the width. On a miss the image is decoded near the
	 * target size, scaled to fit, cached, and the intermediate bitmap is recycled when scaling
	 * produced a new object.
	 */
	protected void loadBoardBackground(int width, int height) {
		if(width<=0 || height<=0){
			return;
		}

		int boardColor = boardThemeResIds[getColorIndex()];
		final String key = String.valueOf(boardColor + "-" + width);
		BitmapDrawable result = getCachedDrawable(key);
		if (null != result) {
			boardDrawable = result;


		} else {
			Bitmap bitmap = ScalingUtilities.decodeResource(
					getResources(), boardColor, width, height,
					ScalingLogic.FIT);
			Bitmap dest = ScalingUtilities.createScaledBitmap(
					bitmap, width, height, ScalingLogic.FIT, true);
			boardDrawable = new BitmapDrawable(getResources(), dest);
			if (null != bitmapCache) {
				bitmapCache.putCachedBitmap(key, boardDrawable);
			}

			if (bitmap != dest) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

		}

	}

	/**
	 * Integer division, so squares are whole pixels: a 1080 px view gives 135. Piece fonts are
	 * resized to match each time.
	 */
	protected void updateSquareSize() {
			squareSize = Math.min(viewWidth / 8,
					viewHeight / 8);

			setPieceSize(squareSize);
			log("msquaresize "+squareSize+" width "+viewWidth+" height "+viewHeight);

	}

	public int getColor() {
		return color;
	}

	/**
	 * For theme colours this gives the position in boardThemeResIds and its parallel colour
	 * arrays; for flat colours it is the colour unchanged.
	 */
	protected int getColorIndex() {
		if (customColors) {
			return color - BoardDefaults.darkSquareColors.length;
		} else {
			return color;
		}
	}

	public String getBorderColor() {
		if (customColors) {
			return borderColors[getColorIndex()];
		} else {
			return BoardDefaults.borderColors[color];
		}
	}

	public String getVeryLightColor() {
		if (customColors) {
			return veryLightColors[getColorIndex()];
		} else {
			return BoardDefaults.veryLightColors[color];
		}

	}

	public boolean getDrawCoordinates() {
		return drawCoordinates;
	}

	public void setDrawCoordinates(boolean drawSquareCoordinatesEnabled) {
		// Compares before assigning so invalidateBoard is called only on a real change; the flag
		// affects the next board bitmap redraw.
		if(this.drawCoordinates!=drawSquareCoordinatesEnabled){
			invalidateBoard();
		}

		this.drawCoordinates = drawSquareCoordinatesEnabled;
	}

	public void invalidateBoard() {
	}

	public void setPieceAnimationDuration(int durationMillis) {
		// Negative values become 100, values from 1 to 250 are kept, and 0 or anything above 250
		// becomes 250. For example, 300 gives 250 and -5 gives 100.
		if (durationMillis < 0) {
			durationMillis = 100;
		} else if (durationMillis > 0 && durationMillis <= 250) {

		} else {
			durationMillis = 250;
		}
		pieceAnimationDuration = durationMillis;
	}

	protected String getSquareHighlightColor() {

		if (customColors) {
			return squareHighlightColors[getColorIndex()];
		} else {
			return defaultHighlightColor;

		}
	}

	public void clearFen() {
		this.lastFen = null;
	}

	/**
	 * Each barb is a third of a square long, set on either side of the back direction at the same
	 * angle. The path goes to the first barb, jumps back to the tip, then draws the second.
	 */
	public void drawArrowHead(Path path, int destX, int destY, int fromX,
			int fromY) {
		int  arrowSize = squareSize/3;
		// angle of the line pointing back from the tip
		double a = Math.atan2(destY - fromY, destX - fromX) + Math.PI;

		double A1 = a + 0.4487989505128276;
		double X1 = Math.cos(A1) * arrowSize + destX;
		double Y1 = Math.sin(A1) * arrowSize + destY;

		double A2 = a - 0.4487989505128276;
		double X2 = destX + Math.cos(A2) * arrowSize;
		double Y2 = destY + Math.sin(A2) * arrowSize;
		path.lineTo((float)X1,(float)Y1);
		path.moveTo(destX, destY);
		path.lineTo((float)X2 ,(float)Y2);


	}

	/**
	 * Turns dot drawing on and keeps the array as given; a null array draws no dots in
	 * drawLegalMoves.
	 */
	public void setLegalMoves(int[] legalMoves) {

		this.legalMovesEnabled = true;
		this.legalMoves = legalMoves;
		invalidate();
	}
}
