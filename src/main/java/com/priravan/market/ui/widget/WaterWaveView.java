/*
 * Draws two translucent white wave layers that slide sideways in opposite directions, built from
 * control points laid out in onMeasure. onMeasure fills mPointsList and mPointsList1 from the
 * measured size and starts the loop. mUpdateRunnable then shifts every point by mSpeed, reassigns
 * its height, invalidates and reposts itself through start() every 16 ms. onDraw joins each list
 * into quadratic curves and closes each shape down to the bottom edge. Visibility changes and
 * detaching call stop(), which removes the pending runnable so the loop halts.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 一边向前走一边上下起伏
 */
public class WaterWaveView extends View {

	private Paint mPaint;
	private Path mWavePath;
	/**浪的高度 */
	private float mWaveHeight = 75f;
	/** 一个波的宽度*/
	private float mWaveWidth = 200f;
	/** 移动速度*/
	private float mSpeed = 0.6f;
	/** 平衡线*/
	private float mLevelLine;
	
	/**
	 * Front layer's points. Even indices sit on mLevelLine and odd indices are quadratic control
	 * points: index%4 == 1 sits below the line and 3 sits above it.
	 */
	private List<Point> mPointsList;
	
	/**
	 * Back layer's points, spaced by mWaveWidth/(factor+1) and moved by -mSpeed so this layer
	 * drifts against the front one.
	 */
	private List<Point> mPointsList1;

	private int mViewHeight;

	private int mViewWidth;

	/**
	 * Scaled by display density in init(); it divides both the point spacing and the crest offset,
	 * so a larger factor gives tighter, flatter waves.
	 */
	private float factor = 2f;

	private boolean isMeasured = false;
	
	/**
	 * Bottom-left x of both closed shapes; it starts at -mWaveWidth and moves by mSpeed like the
	 * front layer.
	 */
	private float mLeftSide;

	public WaterWaveView(Context context) {
		super(context);
		init();
	}
	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPointsList = new ArrayList<Point>();
		mPointsList1 = new ArrayList<Point>();
		// With density 2, the speed becomes 1.2 px per frame and factor becomes 4.
		mSpeed = mSpeed * getContext().getResources().getDisplayMetrics().density;
		factor = factor * getContext().getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x33FFFFFF);	
		mWavePath = new Path();
	}

	private void start() {
		Handler handler = getHandler();
		// 未挂载到窗口时没有 Handler
		if (handler == null) {
			return;
		}
		// Removing first keeps repeated start() calls from onMeasure, onSizeChanged and visibility
		// changes from queuing more than one update loop.
		handler.removeCallbacks(mUpdateRunnable);
		handler.postDelayed(mUpdateRunnable, 16);
	}
	
	/**
	 * 停止刷新
	 */
	public void stop() {
		Handler handler = getHandler();
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(mUpdateRunnable);
	}

	class MyTimerTask extends TimerTask {

		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		start();
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			start();
		} else {
			stop();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	private Runnable mUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			// Before onMeasure has built the points there is nothing to move, and returning
			// without start() ends the loop.
			if (mPointsList.size() == 0 || mPointsList1.size() == 0) {
				return;
			}

			// Once either list's first point passes x 0 or its last point falls short of
			// mWaveWidth, the direction is reversed, so the layers swing back and forth.
			if (mPointsList.get(0).getX() > 0 || mPointsList1.get(0).getX() > 0
					|| mPointsList.get(mPointsList.size()-1).getX() < mWaveWidth
					||mPointsList1.get(mPointsList1.size()-1).getX() < mWaveWidth) {
				mSpeed = mSpeed * -1;
			}

			if (mLevelLine < 0) {
				mLevelLine = 0;
			}

			mLeftSide +=mSpeed;
			
			for (int i = 0; i < mPointsList.size(); i++) {
				mPointsList.get(i).setX(mPointsList.get(i).getX() + mSpeed);
				// Heights are reassigned from the current mLevelLine, using the same index pattern
				// as onMeasure.
				switch (i % 4) {
				case 0:
				case 2:
					mPointsList.get(i).setY(mLevelLine);
					break;
				case 1:
					mPointsList.get(i).setY(mLevelLine + mWaveHeight / factor);
					break;
				case 3:
					mPointsList.get(i).setY(mLevelLine - mWaveHeight / factor);
					break;
				}
			}
			for (int i = 0; i < mPointsList1.size(); i++) {
				mPointsList1.get(i).setX(mPointsList1.get(i).getX() + (-mSpeed));
				switch (i % 4) {
				case 0:
				case 2:
					mPointsList1.get(i).setY(mLevelLine);
					break;
				case 1:
					mPointsList1.get(i).setY(mLevelLine + mWaveHeight / (factor + 1 ));
					break;
				case 3:
					mPointsList1.get(i).setY(mLevelLine - mWaveHeight / (factor + 1));
					break;
				}
			}

			invalidate();

			// Reposting here keeps the animation running about every 16 ms.
			start();
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Points are rebuilt whenever the measured size differs from the last layout.
		if (!isMeasured || mViewWidth != getMeasuredWidth() || mViewHeight != getMeasuredHeight()) {
			isMeasured = true;
			mPointsList.clear();
			mPointsList1.clear();
			mViewHeight = getMeasuredHeight();
			mViewWidth = getMeasuredWidth();
			// With density 2, factor is 4 and the divisor is 3.6, so the balance line sits at
			// height/3.6 from the top.
			mLevelLine = mViewHeight / (factor - 0.2f * getContext().getResources().getDisplayMetrics().density);
			mWaveHeight = mViewWidth / 4.5f;
			mWaveWidth = mViewWidth;
			mLeftSide = -mWaveWidth;
			// Because mWaveWidth equals the view width, count is 1 and Math.round(1.5) gives a
			// roundCount of 2, so each list gets 13 points. A zero width gives NaN, which rounds
			// to 0, leaving 5 points.
			float count = mViewWidth / mWaveWidth;
			int roundCount = (int) Math.round(count + 0.5);
			for (int i = 0; i < 4 * roundCount + 5; i++) {
				// For a 1080 px width and factor 4, x runs from -540 to 2700 in 270 px steps. Odd
				// points sit 60 px off the line, since mWaveHeight is 240.
				float tempX = i * mWaveWidth / factor - mWaveWidth / 2;
				float tempY = 0;

				switch (i % 4) {
				case 0:
				case 2:
					tempY = mLevelLine;
					break;
				case 1:
					tempY = mLevelLine + mWaveHeight / factor;
					break;
				case 3:
					tempY = mLevelLine - mWaveHeight / factor;
					break;
				}
				mPointsList.add(new Point(tempX, tempY));
			}
			for (int i = 0; i < 4 * roundCount + 5; i++) {
				// The back layer starts at x 0 and steps by width/(factor+1), which is 216 px in
				// the same example, with a 48 px swing.
				float tempX = i * mWaveWidth / (factor + 1);
				float tempY = 0;

				switch (i % 4) {
				case 0:
				case 2:
					tempY = mLevelLine;
					break;
				case 1:
					tempY = mLevelLine + mWaveHeight / (factor + 1);
					break;
				case 3:
					tempY = mLevelLine - mWaveHeight / (factor + 1);
					break;
				}
				mPointsList1.add(new Point(tempX, tempY));
			}
			
			start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPointsList.size() > 0) {
			mWavePath.reset();
			mWavePath.moveTo( mPointsList.get(0).getX(), mPointsList.get(0).getY());
			int i;
			// Each pass uses point i+1 as the control and point i+2 as the end. On exit, i is the
			// last even index reached, which is 12 for 13 points.
			for (i = 0; i < mPointsList.size() - 2; i = i + 2) {

				mWavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(),
						mPointsList.get(i + 2).getX(), mPointsList.get(i + 2).getY());
			}

			// Drops straight to the bottom edge, runs left to mLeftSide and closes back to the
			// first point, which fills the area under the curve.
			mWavePath.lineTo( mPointsList.get(i).getX(), mViewHeight);
			mWavePath.lineTo( mLeftSide, mViewHeight);
			mWavePath.close();
			canvas.drawPath(mWavePath, mPaint);
		}
		
		// Drawn with the same translucent paint, so the white builds up where the two layers
		// overlap.
		if(mPointsList1.size() > 0){
			mWavePath.reset();
			mWavePath.moveTo( mPointsList1.get(0).getX(), mPointsList1.get(0).getY());
			int i;
			for (i = 0; i < mPointsList1.size() - 2; i = i + 2) {
				mWavePath.quadTo(mPointsList1.get(i + 1).getX(), mPointsList1.get(i + 1).getY(),
						mPointsList1.get(i + 2).getX(), mPointsList1.get(i + 2).getY());
		}

			mWavePath.lineTo( mPointsList1.get(i).getX(), mViewHeight);
			mWavePath.lineTo( mLeftSide, mViewHeight);
			mWavePath.close();
			
			canvas.drawPath(mWavePath, mPaint);
		}
	}

	class Point {
		private float x;
		private float y;

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

}
