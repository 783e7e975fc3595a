/*
 * Draws a circular progress ring with an optional foreground drawable on top. For the downloading
 * and paused styles it draws a determinate arc, which may follow a separately colored delta
 * segment; the waiting, installing and validating styles draw a short segment that rotates a
 * little each frame, and the no-progress style draws no arc. setProgress and setDeltaInitProgress
 * record a start value, a start time and a duration, and drawArc interpolates from them on each
 * frame while reporting the drawn total to the listener. setStyle and setProgress request redraws
 * through invalidateSafe, which posts the request when called off the thread that built the view.
 */
package com.priravan.market.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class MarketProgressArc extends View
{
  private static final float RATIO = 360.0F;
  private static final int SET_PROGRESS_END_TIME = 1000;
  private static final int START_PROGRESS = -90;
  public static final int PROGRESS_STYLE_NO_PROGRESS = -1;
  public static final int PROGRESS_STYLE_DOWNLOADING = 0;
  public static final int PROGRESS_STYLE_WAITING = 1;
  public static final int PROGRESS_STYLE_PAUSED = 2;
  public static final int PROGRESS_STYLE_INSTALLING = 3;
  public static final int PROGRESS_STYLE_VALIDATTING = 4;
  private Drawable mDrawableForegroud;
  private int mResForeground;
  private float mStartProgress;
  private float mCurrentProgress;
  private int mArcDiameter;
  private long mStartTime;
  private long mEndTime;
  private float mProgress;
  private Paint mPaint;
  private Paint mDeltaPaint;
  private int mProgressColor;
  private float mDeltaProgress;
  private int mDeltaProgressColor;
  private int mWaitingProgressColor;
  private int mInstallingProgressColor;
  private int mValidatingProgressColor;
  private float mSweep;
  /**
   * Starts at the no-progress style, so drawArc draws no arc until a style is set.
   */
  private int mStyle = -1;
  private Paint mBgArcPaint;
  private float mInitProgress;
  private RectF mArcRect;
  private float mRatio;
  private OnProgressChangeListener mProgressChangeListener;
  /**
   * Start angle in degrees of the rotating segment, shared by all indeterminate styles; drawArc
   * moves it forward 2 degrees per frame and resets it to 0 once it passes 360.
   */
  float waitingInitProgress = 0.0F;

  private boolean mUserCenter = false;

  /**
   * The rotating segment always spans 30 degrees.
   */
  float waitingSweepProgress = 30.0F;

  /**
   * Id of the thread that constructed the view, which invalidateSafe compares against to pick a
   * direct or posted redraw.
   */
  private int mThreadId = Process.myTid();

  public MarketProgressArc(MarketBaseActivity activity)
  {
    super(activity);
    int strokeWidth = activity.getDimensionPixel(R.dimen.list_item_op_arc_stroke_width);
    this.mBgArcPaint = new Paint();
    this.mBgArcPaint.setColor(-7829368);
    this.mBgArcPaint.setAntiAlias(true);
    this.mBgArcPaint.setStyle(Paint.Style.STROKE);
    this.mBgArcPaint.setStrokeWidth(strokeWidth);
    this.mPaint = new Paint();
    this.mPaint.setAntiAlias(true);
    this.mPaint.setStyle(Paint.Style.STROKE);
    this.mPaint.setStrokeWidth(strokeWidth);
    this.mDeltaPaint = new Paint();
    this.mDeltaPaint.setAntiAlias(true);
    this.mDeltaPaint.setStyle(Paint.Style.STROKE);
    this.mDeltaPaint.setStrokeWidth(strokeWidth);
    this.mUserCenter = false;
    this.mInitProgress = -90.0F;
    this.mRatio = 360.0F;
    this.mArcRect = new RectF();
  }

  public Paint getPaint()
  {
    return this.mPaint;
  }

  public void setProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
    this.mProgressChangeListener = onProgressChangeListener; }

  public void setDrawableForeground(Drawable drawable) {
    this.mDrawableForegroud = drawable; }

  /**
   * Returns early for an id that is already set. After a failed lookup the id is reset to -1 so
   * that a later call with the same id tries again instead of being skipped.
   */
  public void setDrawableForegroundResource(int resId) {
    if (this.mResForeground == resId)
      return;
    this.mResForeground = resId;
    try {
      this.mDrawableForegroud = getResources().getDrawable(resId);
    } catch (Exception e) {
      LogUtils.e("Unable to find resource: " + resId, e);

      this.mDrawableForegroud = null;
      this.mResForeground = -1;
    }
  }

  /**
   * Only onMeasure reads this, so a new diameter is applied at the next layout pass.
   */
  public void setArcDiameter(int diameter) {
    this.mArcDiameter = diameter; }

  public void setProgressColor(int color) {
    this.mProgressColor = color;
    this.mPaint.setColor(this.mProgressColor);
  }

  public void setDeltaProgressColor(int color) {
    this.mDeltaProgressColor = color;
    this.mDeltaPaint.setColor(this.mDeltaProgressColor);
  }

  public void setWaitingProgressColor(int color) {
    this.mWaitingProgressColor = color; }

  public void setInstallingProgressColor(int color) {
    this.mInstallingProgressColor = color; }

  public void setValidatingProgressColor(int color) {
    this.mValidatingProgressColor = color; }

  /**
   * Only the waiting style forces a redraw here; the other styles appear at the next redraw, such
   * as the one setProgress requests.
   */
  public void setStyle(int style) {
    this.mStyle = style;
    if (this.mStyle == 1)
      invalidateSafe();
  }

  public void setProgress(float progress) {
    setProgress(progress, true);
  }

  /**
   * The arc currently drawn becomes the start of the new animation, so successive updates continue
   * smoothly. A target of 0 first clears mCurrentProgress, so the arc does not animate down from
   * an old value. With animate false, mEndTime is 0 and drawArc uses fraction 1 at once.
   */
  public void setProgress(float progress, boolean animate) {
    this.mProgress = progress;
    if (this.mProgress == 0.0F)
      this.mCurrentProgress = 0.0F;
    this.mStartProgress = this.mCurrentProgress;
    this.mStartTime = System.currentTimeMillis();
    if (animate)
      this.mEndTime = 1000L;
    else
      this.mEndTime = 0L;
    invalidateSafe();
  }

  /**
   * A progress of 0 is replaced by the delta, so the main arc has the delta as its target. The
   * listener is told the resulting progress at once, before any frame is drawn.
   */
  public void setDeltaInitProgress(float deltaProgress, float progress, boolean animate) {
    this.mDeltaProgress = deltaProgress;
    if (progress == 0.0F)
      progress = deltaProgress;
    setProgress(progress, animate);
    if (this.mProgressChangeListener != null) {
      float f = 0.0F;
      if (progress != 0.0F)
        f = progress;
      else {
        f = deltaProgress;
      }
      this.mProgressChangeListener.onProgressChange(f);
    }
  }

  public void setInitProgress(float initProgress) {
    this.mInitProgress = initProgress;
  }

  /**
   * Converts progress units to degrees of sweep; with the default of 360, a progress of 1 is a
   * full circle.
   */
  public void setRatio(float ratio)
  {
    this.mRatio = ratio;
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int mode1 = View.MeasureSpec.getMode(widthMeasureSpec);
    int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
    int width1 = View.MeasureSpec.getSize(widthMeasureSpec);
    int height1 = View.MeasureSpec.getSize(heightMeasureSpec);
    int intrinsic;

    // Without a foreground drawable, non-exact dimensions measure as 0.
    if (mode1 != View.MeasureSpec.EXACTLY) {
      intrinsic = this.mDrawableForegroud == null ? 0 : this.mDrawableForegroud
        .getIntrinsicWidth();
      if (mode1 == View.MeasureSpec.AT_MOST)
        width1 = Math.min(intrinsic, width1);
      else
        width1 = intrinsic;
    }
    if (mode2 != View.MeasureSpec.EXACTLY) {
      intrinsic = this.mDrawableForegroud == null ? 0 : this.mDrawableForegroud
        .getIntrinsicHeight();
      if (mode2 == View.MeasureSpec.AT_MOST)
        height1 = Math.min(intrinsic, height1);
      else {
        height1 = intrinsic;
      }
    }
    if (this.mDrawableForegroud != null) {
      // The drawable is given its intrinsic size at the top-left origin, not centered in the view.
      this.mDrawableForegroud.setBounds(0, 0, this.mDrawableForegroud
        .getIntrinsicWidth(), this.mDrawableForegroud
        .getIntrinsicHeight());
    }
    // Centers the arc square in the measured size; for example, a width of 100 and a diameter of
    // 60 give a left of 20 and a right of 80.
    this.mArcRect.left = ((width1 - this.mArcDiameter) * 0.5F);
    this.mArcRect.top = ((height1 - this.mArcDiameter) * 0.5F);
    this.mArcRect.right = ((width1 + this.mArcDiameter) * 0.5F);
    this.mArcRect.bottom = ((height1 + this.mArcDiameter) * 0.5F);
    setMeasuredDimension(width1, height1);
  }

  protected void onDraw(Canvas canvas)
  {
    drawArc(canvas);
    if (this.mDrawableForegroud != null)
      this.mDrawableForegroud.draw(canvas);
  }

  protected void drawArc(Canvas canvas)
  {
    float fraction;
    int color;
    switch (this.mStyle) {
    case 1:
      color = this.mWaitingProgressColor;
      break;
    case 3:
      color = this.mInstallingProgressColor;
      break;
    case 4:
      color = this.mValidatingProgressColor;
      break;
    case 0:
    case 2:
      long now = System.currentTimeMillis();
      // A clock that moves backwards gives fraction 0. When mEndTime is 0, the elapsed < mEndTime
      // test fails and fraction is 1, so no division by zero happens.
      if (this.mProgress != 100.0F) {
        if (now - this.mStartTime < 0L)
          fraction = 0.0F;
        else if (now - this.mStartTime < this.mEndTime)
          fraction = (float)(now - this.mStartTime) / (float)this.mEndTime;
        else {
          fraction = 1.0F;
        }
      }
      else
      {
        fraction = 1.0F;
      }
      float delta = 0.0F;
      if (this.mDeltaProgress != 0.0F) {
        delta = this.mDeltaProgress;
        // The delta segment starts at mInitProgress and is drawn with its own paint.
        this.mSweep = (delta * this.mRatio);
        canvas.drawArc(this.mArcRect, this.mInitProgress, this.mSweep, this.mUserCenter, this.mDeltaPaint);
      }
      // mPaint is shared with the indeterminate styles, which overwrite its color, so the progress
      // color is restored on every frame.
      this.mPaint.setColor(this.mProgressColor);
      // Interpolates the main arc without the delta. For a start of 0.2, a target of 0.6, a delta
      // of 0.1 and a fraction of 0.5: 0.2 + (0.6 - 0.1 - 0.2) * 0.5 = 0.35, a sweep of 126 degrees
      // starting at -90 + 36 = -54.
      float current = this.mStartProgress + (this.mProgress - delta - this.mStartProgress) * fraction;
      this.mCurrentProgress = current;
      this.mSweep = (current * this.mRatio);
      canvas.drawArc(this.mArcRect, this.mInitProgress + delta * this.mRatio, this.mSweep, this.mUserCenter, this.mPaint);

      // keep animating only while downloading
      if ((fraction != 1.0F) && (this.mStyle == 0)) {
        invalidate();
      }
      // The listener receives the total (main plus delta) on every determinate frame while that
      // total is positive, so the same value can repeat.
      if (this.mCurrentProgress + delta > 0.0F) {
        notifyProgressChanged(current + delta);
      }
      return;
    default:
      return;
    }

    // rotating segment for the indeterminate styles
    this.mPaint.setColor(color);
    canvas.drawArc(this.mArcRect, this.waitingInitProgress, this.waitingSweepProgress, this.mUserCenter, this.mPaint);
    // The rotation speed follows the frame rate, because the segment advances 2 degrees per drawn
    // frame.
    this.waitingInitProgress += 2.0F;
    if (this.waitingInitProgress > 360.0F)
      this.waitingInitProgress = 0.0F;
    // Indeterminate styles keep redrawing for as long as the view is drawn.
    invalidate();
  }

  private void notifyProgressChanged(float progress) {
    if (this.mProgressChangeListener != null)
      this.mProgressChangeListener.onProgressChange(progress);
  }

  private void invalidateSafe()
  {
    // Off the constructing thread a direct invalidate is not usable, so the redraw is posted
    // instead.
    if (this.mThreadId != Process.myTid()) {
      postInvalidate();
    }
    else
      invalidate();
  }

  public static abstract interface OnProgressChangeListener
  {
    public abstract void onProgressChange(float progress);
  }
}
