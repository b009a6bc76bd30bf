/*
 * Draws a vertical bar split at a y position computed from a numeric evaluation: a black-side
 * background, a white-side fill from the split toward one end, up to seven tick marks and a
 * stroked border. setHeight stores the height and requests layout, and onMeasure then forces that
 * height and rebuilds the rectangles and the bar position. setEvaluation animates the split to its
 * new place, setEvaluationNoAnim jumps there, and setDirection picks which end the white fill
 * starts from.
 */
package com.dorvinex.common.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.chess.util.ColorRes;
import app.chess.util.Styleables;

/**
 * Shows the evaluation as a bar.
 *
 */
public class EvaluationBarView extends View {

	int separatorColor;
	private int blackSideColor;
	private int whiteSideColor;
	private int borderColor;
	private float borderWidth = 3f;
	private float separatorWidth;
	private float cornerRadius;
	private int centerSeparatorColor;
	Paint fillPaint = new Paint();
	Paint borderPaint = new Paint();
	Paint tickPaint = new Paint();
	Paint blackSidePaint = new Paint();
	private RectF outerRect;
	private RectF innerRect;
	private boolean flipped;
	private RectF backgroundRect;
	private RectF fillRect;
	private RectF tickRect;
	private int viewHeight;
	private int viewWidth;
	private int maxBarPosition;
	private double evaluation;
	/**
	 * Y coordinate of the split between the two sides; onDraw draws nothing while it is 0 or
	 * below.
	 */
	float barPosition;
	private ValueAnimator barAnimator;

	public EvaluationBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		outerRect = new RectF();
		innerRect = new RectF();
		flipped = false;
		separatorColor = getResources().getColor(ColorRes.evalbar_seperator);
		blackSideColor = Color.BLACK;
		whiteSideColor = Color.WHITE;
		borderColor = getResources().getColor(ColorRes.evalbar_border);
		separatorWidth = 4.0f;
		cornerRadius = 5.0f;
		centerSeparatorColor = getResources().getColor(ColorRes.evalbar_seperator_center);
		initAttributes(context, attrs, defStyle);
	}

	public EvaluationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outerRect = new RectF();
		innerRect = new RectF();
		flipped = false;
		separatorColor = getResources().getColor(ColorRes.evalbar_seperator);
		blackSideColor = Color.BLACK;
		whiteSideColor = Color.WHITE;
		borderColor = getResources().getColor(ColorRes.evalbar_border);
		separatorWidth = 4.0f;
		cornerRadius = 5.0f;
		centerSeparatorColor = getResources().getColor(ColorRes.evalbar_seperator_center);
		initAttributes(context, attrs, 0);
	}

    public EvaluationBarView(Context context) {
        super(context);
        outerRect = new RectF();
        innerRect = new RectF();
        flipped = false;
        separatorColor = getResources().getColor(ColorRes.evalbar_seperator);
        blackSideColor = Color.BLACK;
        whiteSideColor = Color.WHITE;
        borderColor = getResources().getColor(ColorRes.evalbar_border);
        separatorWidth = 4.0f;
        cornerRadius = 5.0f;
        centerSeparatorColor = getResources().getColor(ColorRes.evalbar_seperator_center);
        initAttributes(context, null, 0);
    }

	/**
	 * XML values override the defaults the constructors set, and the paints are set up afterwards
	 * so they take the final colors and border width.
	 */
	void initAttributes(Context context, AttributeSet attributes, int defStyleAttr) {
		if (null != attributes) {
			TypedArray a = context.obtainStyledAttributes(attributes, Styleables.EvaluationBarView, defStyleAttr, 0);
			separatorColor = a.getColor(Styleables.EvaluationBarView_separatorColor, separatorColor);
			blackSideColor = a.getColor(Styleables.EvaluationBarView_blacksideColor, blackSideColor);
			whiteSideColor = a.getColor(Styleables.EvaluationBarView_whitesideColor, whiteSideColor);
			borderColor = a.getColor(Styleables.EvaluationBarView_borderColor, borderColor);
			borderWidth = a.getDimension(Styleables.EvaluationBarView_borderWidth, borderWidth);
			separatorWidth = a.getDimension(Styleables.EvaluationBarView_separatorWith, separatorWidth);
			cornerRadius = a.getDimension(Styleables.EvaluationBarView_viewRadius, cornerRadius);
			centerSeparatorColor = a.getColor(Styleables.EvaluationBarView_centerSeparatorColor, centerSeparatorColor);
		}

		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(borderWidth);

		fillPaint.setColor(whiteSideColor);
		fillPaint.setAntiAlias(true);

		blackSidePaint.setColor(blackSideColor);
		blackSidePaint.setAntiAlias(true);

		tickPaint.setAntiAlias(true);
		tickPaint.setColor(separatorColor);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before setHeight, computeBarPosition gives 0 (cell size 0 gives 0, raised to borderWidth
		// 3, then cut to maxBarPosition 0), so with positions it computes nothing is drawn before
		// the rectangles exist.
		if (barPosition>0) {
			canvas.save();
			canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, blackSidePaint);
			if (flipped) {
				// The moving edge of fillRect is reset from barPosition on each draw, so a
				// position set without rebuilding the rectangle still shows.
				fillRect.bottom = barPosition;
				canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint);
			} else {
				fillRect.top = barPosition;
				canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint);
			}
			int count = 0;
			// Ticks go on multiples of the cell size, scanning upward from 8 pixels above the
			// bottom; for height 400 (cell 50) they land at 350, 300, 250, 200, 150, 100 and 50,
			// and the seventh tick stops the loop.
			for (int i = viewHeight - 8; i >= 8; i--) {
				if (i!=viewHeight && i % cellSize(viewHeight) == 0) {
					float halfSeparatorSize = separatorWidth / 2.0f;
					tickRect.top = i - halfSeparatorSize;
					tickRect.bottom = i + halfSeparatorSize;
					canvas.drawRoundRect(tickRect, 0.0f, 0.0f, tickPaint);
					count++;
				}
				// The color is chosen after each step, so once the third tick is drawn the next
				// one, at 200 in the example, the middle, gets centerSeparatorColor and the rest
				// get separatorColor.
				if (count == 3) {
					tickPaint.setColor(centerSeparatorColor);
				} else {
					tickPaint.setColor(separatorColor);
				}
				if (count == 7) {
					break;
				}
			}
			canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, borderPaint);
			canvas.restore();
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is always forced to viewHeight, whatever the parent asks; until setHeight is
		// called, only View's own measurement applies.
		if (viewHeight > 0) {
			int cellSize = getMeasuredHeight() / 8;
			viewWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			setMeasuredDimension(viewWidth, viewHeight);
			outerRect.set(1.0f, 1.0f, viewWidth, viewHeight);
			innerRect = new RectF(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight
					- borderWidth);
			tickRect = new RectF(borderWidth + 1.0f, 0.0f, viewWidth - (borderWidth + 1.0f), 0.0f);
			maxBarPosition = (int) (viewHeight - borderWidth);
			// Each measure pass puts the bar at the stored evaluation for the new height.
			barPosition = computeBarPosition(evaluation, viewHeight);
			backgroundRect = new RectF(borderWidth, borderWidth, viewWidth - borderWidth, maxBarPosition);
			if (flipped) {
				fillRect = new RectF(borderWidth, borderWidth, viewWidth - borderWidth, barPosition);
			} else {
				fillRect = new RectF(borderWidth, barPosition, viewWidth - borderWidth, maxBarPosition);
			}
		}
	}

	public void setDirection(boolean flip) {
		if (flip) {
			flipped = true;
		} else {
			flipped = false;
		}
		if (flipped) {
			fillRect = new RectF(borderWidth, borderWidth, viewWidth- borderWidth, barPosition);
		} else {
			fillRect = new RectF(borderWidth, barPosition, viewWidth- borderWidth, maxBarPosition);
		}

		// Re-running setEvaluation animates the bar from its current place to the position for the
		// new direction.
		setEvaluation(evaluation);
	}

	public void setEvaluation(double evaluation) {
		this.evaluation = evaluation;
		int newPos = computeBarPosition(evaluation, viewHeight);
		animateEvaluation(barPosition, newPos);


	}

	public void setEvaluationNoAnim(double evaluation) {
		this.evaluation = evaluation;
		barPosition = computeBarPosition(evaluation, viewHeight);
		invalidate();
	}

	public void animateEvaluation(float startValue, float endValue) {
		ValueAnimator va = ValueAnimator.ofFloat(startValue, endValue);
		int duration = 500;
		va.setDuration(duration);
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.addUpdateListener(new EvaluationBarUpdateListener(this));
		// A newer evaluation takes over from the bar's current place.
		if (barAnimator != null) {
			barAnimator.cancel();
		}
		barAnimator = va;
		va.start();
	}

	// Each unit of evaluation moves the bar one cell away from the middle,
	// kept between the border and the lowest bar position.
	public int computeBarPosition(double evaluation, int height) {
		int cellSize = cellSize(height);
		// Worked example, height 400, so the cell is 50, borderWidth 3 and maxBarPosition 397:
		// evaluation 0 gives 200 (the middle), +2 gives 100, +5 gives -50 and is raised to 3, and
		// -6 gives 10, capped at 8, so 400, then cut to 397.
		double valueOnFullRange = 4.0 - evaluation;
		if (valueOnFullRange > 8.0) {
			valueOnFullRange = 8.0;
		}
		double result = cellSize * valueOnFullRange;
		if (flipped) {
			// When flipped, the result is mirrored against viewHeight, so +2 lands at 300 instead
			// of 100.
			result = viewHeight - result;
		}
		if (result <= borderWidth) {
			result = borderWidth;
		}
		if (result > maxBarPosition) {
			result = maxBarPosition;
		}
		return (int) result;
	}

	public void setHeight(int height) {
		viewHeight =  height;
		// This is the only place viewHeight is set; the layout request leads to onMeasure
		// rebuilding the rectangles for the new height.
		requestLayout();
	}

	/**
	 * Always sets the flipped direction; calling it again leaves the direction as it is.
	 */
	public void flip() {
		// Turns fillRect and the bar position over at once, as setDirection does.
		setDirection(true);
	}

	private int cellSize(int height) {
		return height / 8;
	}


}
