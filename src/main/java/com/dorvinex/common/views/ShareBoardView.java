/*
 * Lets the user mark up a board image by touch. A tap fills the touched square, and a drag of more
 * than half a square draws an arrow from the start square's centre to the centre of the end
 * square. The board is rendered into an off-screen bitmap when the size changes or when initPaints
 * runs, and finished marks are painted into that same bitmap, so they last until the bitmap is
 * rebuilt. onDraw copies the bitmap and draws the stroke still in progress.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.chess.util.ColorRes;

public class ShareBoardView extends BaseBoardView {
	
	private Canvas bitmapCanvas;
    private Path path;
    private Paint markFillPaint;
    private Paint markStrokePaint;
    
    private int startX;
    private int startY;

    private int currentX;
    private int currentY;

    private int canvasWidth;
    private int canvasHeight;

    private boolean hasMoved;
	
	public ShareBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		squareHighlightType = 0;
		applyColor(getResources().getColor(ColorRes.share_board_color_red));
		
		path = new Path();
		
	}
	
    /**
     * Snaps the stroke start to the centre of the touched square. Example: squareSize 60 and a
     * touch at (130,70) give square (2,1) and start point (150,90).
     */
    private void startStroke(float x, float y) {
        path.reset();
        int xs = (int) Math.floor(x / squareSize);
        int ys = (int) Math.floor(y / squareSize); 
        float sx = xs * squareSize + (squareSize / 2);
        float sy = ys * squareSize + (squareSize / 2);
        path.moveTo(sx, sy);
        startX = currentX = (int) sx;
        startY = currentY = (int) sy;
    }
    
    /**
     * Commits the stroke into the bitmap, so it needs the bitmapCanvas that onSizeChanged or
     * initPaints creates. Without a drag it fills the square of the last recorded point, inset by
     * one pixel. With a drag it snaps the end to that square's centre, adds an arrow head and
     * strokes the line. Resetting the path stops onDraw from drawing it again.
     */
    private void finishStroke() {
        int xs = (int) Math.floor(currentX / squareSize);
        int ys = (int) Math.floor(currentY / squareSize); 
        if (!hasMoved) {      	
            path.addRect(squareSize * xs+1, squareSize * ys+ 1, squareSize * xs + squareSize - 1, squareSize * ys + squareSize - 1,
                        Path.Direction.CW);
            bitmapCanvas.drawPath(path, markFillPaint);
            path.reset();
        }
        else {
            currentX = (xs * squareSize) + squareSize/2;
            currentY = (ys * squareSize) + squareSize/2;
        	path.lineTo(currentX, currentY);
            drawArrowHead(path, currentX, currentY, startX, startY);
            bitmapCanvas.drawPath(path, markStrokePaint);
            path.reset();
        }
    }
    
    
    /**
     * Only clears the flag; onDraw shows the cached bitmap, so a highlight already drawn there
     * stays until the bitmap is rebuilt.
     */
    @Override
	public void clearHighlight() {
		highlightEnabled = false;
		invalidate();
	}
    
	 /**
	  * Rebuilds both mark paints in the given colour: translucent 8-pixel round strokes for arrows
	  * and a translucent fill for squares. Marks already in the bitmap keep their colour.
	  */
	 public void applyColor(int color) {
	    	
	    	markStrokePaint = new Paint();	    	
	        markStrokePaint.setAntiAlias(true);
	        markStrokePaint.setDither(true);	        
	        markStrokePaint.setColor(color);
	        markStrokePaint.setStyle(Paint.Style.STROKE);
	        markStrokePaint.setStrokeJoin(Paint.Join.ROUND);
	        markStrokePaint.setStrokeCap(Paint.Cap.ROUND);
	        markStrokePaint.setAlpha(150);
	        markStrokePaint.setStrokeWidth(8);

	        
	        markFillPaint = new Paint();
	        markFillPaint.setAntiAlias(true);
	        markFillPaint.setDither(true);
	        markFillPaint.setColor(color);	
	        markFillPaint.setAlpha(125);
	        markFillPaint.setStyle(Paint.Style.FILL);
	       
	        bitmapPaint = new Paint(Paint.DITHER_FLAG);
	        
	    }
	 
	 
	/**
	 * Rebuilds the bitmap from the size last seen in onSizeChanged, which discards all marks. It
	 * therefore needs onSizeChanged to have run with a non-zero size.
	 */
	public void initPaints() {
		path = new Path();
		boardBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(boardBitmap);

        updateSquareSize();

        loadBoardBackground(canvasWidth, canvasHeight);
        drawBoard(bitmapCanvas, getColor());
        drawPieces(bitmapCanvas, board);
        drawHighlight(bitmapCanvas);
        drawCoordinates(bitmapCanvas);
        invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(boardBitmap, 0, 0, bitmapPaint);
	        canvas.drawPath(path, markStrokePaint);
	}

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }

	    @Override
	    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
	    	
	    	canvasWidth = w;
			canvasHeight = h;
			
	        boardBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        bitmapCanvas = new Canvas(boardBitmap);

	        updateSquareSize();
	        loadBoardBackground(w, h);
	        drawBoard(bitmapCanvas, getColor());
	        drawPieces(bitmapCanvas, board);
	        drawHighlight(bitmapCanvas);
	        drawCoordinates(bitmapCanvas);
	    }


	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float touchX = event.getX();
	        float touchY = event.getY();
	        // Returning true keeps the whole gesture coming to this view. Cancel only clears the
	        // drag flag, so nothing is committed to the bitmap.
	        switch (event.getAction()) {

	            case MotionEvent.ACTION_DOWN:
	                startStroke(touchX, touchY);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                moveStroke(touchX, touchY);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                finishStroke();
	                invalidate();
	                hasMoved = false;
	                break;
	            case MotionEvent.ACTION_CANCEL:
	                hasMoved = false;
	                break;
	            default:
	                break;
	        }
	        return true;
	    }

	    public void setHighlightColor(int color) {
	    	applyColor(color);
	    }


	    /**
	     * The live end point follows the finger only after it moves at least 4 pixels on one axis.
	     * The drag flag is set once the finger is more than half a square from the start centre,
	     * for example beyond 30 pixels for squareSize 60, and it stays set until up or cancel.
	     */
	    private void moveStroke(float x, float y) {
	        float dx = Math.abs(x - currentX);
	        float dy = Math.abs(y - currentY);
	        if (dx >= 4 || dy >= 4) {
	            currentX = (int) x;
	            currentY = (int) y;
	        }
	        
	        dx = Math.abs(x - startX);
	        dy = Math.abs(y - startY);	          
	        
	        if (dx > squareSize/2 || dy > squareSize/2 ){
	        	hasMoved = true;
	        }
	       
	    }
	    
	    @Override
		protected void drawSquareHighlight(Canvas canvas) {

			
			// The outline is 5% of a square wide, for example 3 pixels for squareSize 60. fromRank
			// gives the column and fromFile gives the row.
			highlightPaint.setStrokeWidth((float)(squareSize*0.05));


			int corners = 1;

			int left = fromRank * squareSize + corners;
			int top = fromFile * squareSize + corners;
			int right = (fromRank + 1) * squareSize - corners;
			int bottom = (fromFile * squareSize + squareSize - corners);

			canvas.drawRect(left, top, right, bottom, highlightPaint);
		
		}

		
}
