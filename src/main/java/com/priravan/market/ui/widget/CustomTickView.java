/*
 * Draws a tick as two round-capped strokes and animates them: the short left stroke grows first,
 * then the longer right stroke, each over 100 ms. loadCircle sizes the tick from the view's
 * current width and height. Two value animators change the stroke offsets and call invalidate, and
 * onDraw reads those offsets. When the set ends, the strokes snap to full length and the
 * registered listener is called 800 ms later.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.priravan.common.util.VersionUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

public class CustomTickView extends View {
	private float mCenterX, mCenterY;
	private float mRadius;
	private boolean mIsCanHide;
	private ValueAnimator mLineLeftAnimator, mLineRightAnimator;
	private OnDoneLineAnimListner mEndListner;
	private static final float PADDING = 0f;

	private AnimatorSet mAnimatorSet;

	private Float mOffsetValue = 0f, mOffsetRightValue = 0f;
	/**
	 * In pixels; onDraw copies it into the paint on every draw, so setStrokeWidth takes effect at
	 * the next redraw.
	 */
	private float mStrokeWidth = 7;
	private int mPaintColor = Color.WHITE;
	private Paint mLoadPaint;

	public CustomTickView(Context context) {
		this(context, null);
	}

	public CustomTickView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setStrokeWidth(int width) {
		this.mStrokeWidth = width;
	}

	public CustomTickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAnimatorSet = new AnimatorSet();
		mLoadPaint = new Paint();
		mLoadPaint.setAntiAlias(true);
		mLoadPaint.setStrokeJoin(Paint.Join.ROUND);
		mLoadPaint.setStrokeWidth(mStrokeWidth);
		mLoadPaint.setColor(mPaintColor);
		mLoadPaint.setStyle(Paint.Style.STROKE);
		mLoadPaint.setStrokeCap(Paint.Cap.ROUND);
		if (VersionUtils.hasHoneycomb()) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mLoadPaint.setStrokeWidth(mStrokeWidth);
		// The left stroke starts half a radius left of centre and runs down-right at 45 degrees.
		// The right stroke starts at the point where the full left stroke ends and rises 1.5 times
		// as far. For a 200x100 view, the radius is 50 and the centre is (100, 50); the left
		// stroke ends at (100, 75) and the right one near (137, 37.5).
		canvas.drawLine(mCenterX - mRadius / 2, mCenterY, mCenterX - mRadius / 2 + mOffsetValue, mCenterY
				+ mOffsetValue, mLoadPaint);
		canvas.drawLine(mCenterX, mCenterY + mRadius / 2, mCenterX + (int) (mOffsetRightValue * 1.5), mCenterY
				+ mRadius / 2 - mOffsetRightValue * 1.5f, mLoadPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		lodingCircleMeasure();
	}

	private void lodingCircleMeasure() {
		int w = getWidth();
		int h = getHeight();
		int minSize = Math.min(h, w);
		// Integer division, so an odd width such as 201 gives a centre of 100; the radius is half
		// the shorter side.
		mCenterX = w / 2;
		mCenterY = h / 2;
		mRadius = (minSize - PADDING) / 2;
	}

	public void loadCircle() {
		if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
			return;
		}
		initDegreeAndOffset();
		// Measures again so the stroke lengths match the view's size when the animation starts.
		lodingCircleMeasure();
		mLineLeftAnimator = ValueAnimator.ofFloat(0f, mRadius / 2);
		mLineRightAnimator = ValueAnimator.ofFloat(0f, mRadius / 2);
		mLineLeftAnimator.setDuration(100);
		mLineRightAnimator.setDuration(100);
		mLineLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffsetValue = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mLineRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffsetRightValue = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.play(mLineRightAnimator).after(mLineLeftAnimator);
		// Each call uses a fresh set, so onLineDone fires once per run.
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Ending both animators sets the offsets to their end values, which leaves the
				// tick fully drawn.
				stop();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mEndListner != null) {
							mEndListner.onLineDone();
						}
					}
				}, 800);
			}
		});
		mAnimatorSet.start();
	}

	public void stop() {
		if (mLineLeftAnimator != null) {
			mLineLeftAnimator.end();
		}
		if (mLineRightAnimator != null) {
			mLineRightAnimator.end();
		}
		clearAnimation();
	}

	public boolean isStarted() {
		if (mAnimatorSet != null) {
			return mAnimatorSet.isStarted();
		}
		return false;
	}

	public void initDegreeAndOffset() {
		mOffsetValue = 0f;
		mOffsetRightValue = 0f;
	}

	/**
	 * This class only stores and returns the flag; drawing never reads it.
	 */
	public boolean IsCanHide() {
		return mIsCanHide;
	}

	public void setCanHide(boolean isCanHide) {
		this.mIsCanHide = isCanHide;
	}

	public void addLineAnimatorEndListner(OnDoneLineAnimListner listner) {
		// Only the first listener is kept; later ones are ignored until
		// removeLineAnimatorEndListner clears it.
		if (mEndListner == null) {
			mEndListner = listner;
		}
	}

	public void removeLineAnimatorEndListner() {
		mEndListner = null;
	}

	/**
	 * 画对勾完成接口.
	 */
	public interface OnDoneLineAnimListner {
		void onLineDone();
	}
}
