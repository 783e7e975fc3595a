/*
 * Animates a scroll position on two axes, each an AxisScroller tracking its own start, end, clock
 * and current value. startScroll sets both axes, and the SCROLL_MODE branch of computeScrollOffset
 * moves them together along one interpolated fraction. The FLING_MODE branch lets each axis step
 * through its own phases: a spline-shaped fling, a constant-deceleration run, and an eased return,
 * chained by advance. Callers start a scroll, then call computeScrollOffset each frame and read
 * getCurrY until it returns false.
 */
package unnamed;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class DualAxisScroller {
  static class AxisScroller {
    private static float DECELERATION_RATE = (float)(Math.log(0.78) / Math.log(0.9));
    private static final int STATE_FLING = 0;
    private static final int STATE_TO_BOUNDARY = 2;
    private static final int STATE_WAIT_TO_BOUNDARY = 1;
    /**
     * Both tables hold 101 samples over fractions 0 to 1 and are read by the fling phase of
     * computeOffset.
     */
    private static final float[] SPLINE_POSITION = new float[101];
    private static final float[] SPLINE_TIME = new float[101];
    private int mCurr;
    private float mCurrVelocity;
    private int mDuration;
    private int mFinal;
    private boolean mFinished = true;
    private float mFlingFriction = ViewConfiguration.getScrollFriction();
    private int mFlingDistance;
    private float mDeceleration;
    private float mPhysicalCoeff;
    private int mStart;
    private long mStartTime;
    private int mState = 0;
    private int mSplineDistance;
    private int mSplineDuration;
    private int mVelocity;

    // precomputes the spline position and time lookup tables by bisection
    static {
      // The lower bounds x_min and y_min carry over between samples: both curves rise and alpha
      // only grows, so the next root is never below the one just found and each bisection starts
      // from it.
      float x_min = 0.0F;
      float y_min = 0.0F;
      for (int i = 0; i < 100; i++) {
        float alpha = i / 100.0F;
        float x_max = 1.0F;
        while (true) {
          float x_mid = x_min + (x_max - x_min) / 2.0F;
          // Each curve is coef*(a*(1-x)+b*x)+x^3 with coef=3x(1-x), a cubic Bézier from 0 to 1
          // with inner values a and b. Position solves the 0.175/0.35 curve for alpha and
          // evaluates the 0.5/1.0 curve there; time does the reverse.
          float coef = 3.0F * x_mid * (1.0F - x_mid);
          float tx = coef * (0.175F * (1.0F - x_mid) + 0.35000002F * x_mid) + x_mid * (x_mid * x_mid);
          // Bisection stops once the curve is within 1e-5 of alpha, otherwise halving the interval
          // toward the side that holds it.
          if (Math.abs(tx - alpha) < 1.0E-05D) {
            SPLINE_POSITION[i] = (coef * (0.5F * (1.0F - x_mid) + x_mid) + x_mid * (x_mid * x_mid));
            float y_max = 1.0F;
            while (true) {
              float y_mid = y_min + (y_max - y_min) / 2.0F;
              float coef2 = 3.0F * y_mid * (1.0F - y_mid);
              float dy = coef2 * (0.5F * (1.0F - y_mid) + y_mid) + y_mid * (y_mid * y_mid);
              if (Math.abs(dy - alpha) < 1.0E-05D) {
                SPLINE_TIME[i] = (coef2 * (0.175F * (1.0F - y_mid) + 0.35000002F * y_mid) + y_mid * (y_mid * y_mid));
                break;
              }
              if (dy > alpha) {
                y_max = y_mid;
              } else {
                y_min = y_mid;
              }
            }
            break;
          }
          if (tx > alpha) {
            x_max = x_mid;
          } else {
            x_min = x_mid;
          }
        }
      }
      // The loop fills only indexes 0 to 99, so the endpoint is set to 1 here.
      SPLINE_TIME[100] = (1.0F);
      SPLINE_POSITION[100] = (1.0F);
    }

    AxisScroller(Context context) {
      mPhysicalCoeff = (context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * 0.84F);
    }

    void updatePosition(float x) {
      // Example: start 100, final 300 and x 0.5 give 200; an interpolator value outside 0..1 moves
      // past either end.
      mCurr = mStart + Math.round(x * (mFinal - mStart));
    }

    void startScroll(int start, int distance, int duration) {
      mFinished = false;
      mStart = start;
      mFinal = (start + distance);
      mStartTime = AnimationUtils.currentAnimationTimeMillis();
      mDuration = duration;
      // mState is left as it is; the scroll path of computeScrollOffset never reads it.
      mDeceleration = 0.0F;
      mVelocity = 0;
    }

    void finish() {
      // Jumps straight to the end value, so an aborted animation reports its target position.
      mCurr = mFinal;
      mFinished = true;
    }

    /**
     * Sets up the eased phase that computeOffset runs for STATE_WAIT_TO_BOUNDARY (value 1);
     * mVelocity only carries direction, its sign pointing from start toward end.
     */
    private void startSpringback(int start, int end, int velocity) {
      mFinished = false;
      mState = 1;
      mStart = start;
      mFinal = end;
      int delta = start - end;
      mDeceleration = signedAcceleration(delta);

      mVelocity = (-delta);
      mFlingDistance = Math.abs(delta);
      // Example: start 300, end 100 give delta 200 and acceleration -2000, so sqrt(0.2) s, about
      // 447 ms; start equal to end gives 0 ms.
      mDuration = (int)(1000.0D * Math.sqrt(-2.0D * delta / mDeceleration));
    }

    private void startDecelerationToEdge() {
      // Stopping distance is v²/(2|a|); if it passes mFlingDistance the deceleration is raised so
      // the axis stops exactly there. Example: v 1000, a -2000 give 250; with mFlingDistance 100,
      // a becomes -5000 and distance 100.
      float distance = mVelocity * mVelocity / (2.0F * Math.abs(mDeceleration));
      float sign = Math.signum(mVelocity);
      if (distance > mFlingDistance) {
        mDeceleration = (-sign * mVelocity * mVelocity / (2.0F * mFlingDistance));
        distance = mFlingDistance;
      }
      mFlingDistance = ((int)distance);
      mState = 2;
      mFinal = (mStart + (int)(this.mVelocity <= 0 ? -distance : distance));
      // Time to reach zero velocity, v/a in seconds times 1000: v 1000 and a -5000 give 200 ms.
      mDuration = (-(int)(1000.0F * mVelocity / mDeceleration));
    }

    /**
     * Called once the current phase has run out; returns true after switching to a next phase,
     * false when none follows. A fling cut shorter than its spline continues into deceleration
     * from its end point, and the edge run is followed by a return from mFinal to mStart.
     */
    boolean advance() {
      switch (mState) {
      default:
        break;
      case STATE_FLING:
        if (mDuration < mSplineDuration) {
          mStart = mFinal;
          mVelocity = ((int)mCurrVelocity);
          mDeceleration = signedAcceleration(mVelocity);
          // Advancing the start time by the ended phase's duration keeps the new phase's clock
          // continuous rather than restarting at the current frame.
          mStartTime += mDuration;
          startDecelerationToEdge();
          break;
        }
        return false;
      case STATE_WAIT_TO_BOUNDARY:
        return false;
      case STATE_TO_BOUNDARY:
        mStartTime += mDuration;
        startSpringback(mFinal, mStart, 0);
      }
      computeOffset();
      return true;
    }

    /**
     * Returns false without updating mCurr once elapsed time exceeds mDuration, which is the
     * caller's cue to call advance.
     */
    boolean computeOffset() {
      float t2;
      float mag;
      long time = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
      if (time > mDuration) {
        return false;
      }
      double distance = 0.0D;
      switch (mState) {
      default:
        break;
      case STATE_FLING:
        // Samples SPLINE_POSITION linearly between neighbours: 250 ms of a 1000 ms spline gives t
        // 0.25 and index 25. From index 100 on, mag stays 1 and the slope 0, so the full distance
        // is held with zero velocity.
        float t = (float) time / mSplineDuration;
        int index = (int)(100.0F * t);
        mag = 1.0F;
        t2 = 0.0F;
        if (index < 100) {
          float t_inf = index / 100.0F;
          float t_sup = (index + 1) / 100.0F;
          float d_inf = SPLINE_POSITION[index];
          float d_sup = SPLINE_POSITION[(index + 1)];
          t2 = (d_sup - d_inf) / (t_sup - t_inf);
          mag = d_inf + (t - t_inf) * t2;
        }

        distance = mag * mSplineDistance;
        // Segment slope times distance over duration, scaled by 1000, gives velocity per second,
        // which advance hands to the next phase.
        mCurrVelocity = (t2 * mSplineDistance / mSplineDuration * 1000.0F);
        break;
      case STATE_WAIT_TO_BOUNDARY:
        float t2f = (float) time / mDuration;
        t2 = t2f * t2f;
        mag = Math.signum(mVelocity);
        // Smoothstep 3t²-2t³ eases from 0 to the signed mFlingDistance with zero slope at both
        // ends.
        distance = mag * mFlingDistance * (3.0F * t2 - 2.0F * t2f * t2);
        mCurrVelocity = (mag * mFlingDistance * 6.0F * (-t2f + t2));
        break;
      case STATE_TO_BOUNDARY:
        mag = time / 1000.0F;
        mCurrVelocity = (mVelocity + mDeceleration * mag);
        // Constant acceleration with time in seconds: v 1000 and a -2000 after 250 ms move 187.5,
        // rounded to 188.
        distance = mVelocity * mag + mDeceleration * mag * mag / 2.0F;
        break;
      }

      mCurr = (mStart + (int)Math.round(distance));
      return true;
    }

    private static float signedAcceleration(int delta) {
      // The result's sign is opposite to delta's, and positive when delta is 0.
      return delta > 0 ? -2000.0F : 2000.0F;
    }
  }

  public DualAxisScroller(Context context)
  {
    this(context, null);
  }

  public DualAxisScroller(Context context, Interpolator interpolator)
  {
    this(context, interpolator, true);
  }

  public DualAxisScroller(Context context, Interpolator interpolator, boolean syncAxes)
  {
    mInterpolator = interpolator;
    mSyncAxes = syncAxes;
    mHorizontal = new AxisScroller(context);
    mVertical = new AxisScroller(context);
  }

  public final int getCurrY()
  {
    return mVertical.mCurr;
  }

  public final boolean isFinished()
  {
    // A scroll stays active while either axis still moves.
    return (mHorizontal.mFinished) && (mVertical.mFinished);
  }

  public void abortAnimation()
  {
    mHorizontal.finish();
    mVertical.finish();
  }

  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    mScrollMode = 0;
    mHorizontal.startScroll(startX, dx, duration);
    mVertical.startScroll(startY, dy, duration);
  }

  /**
   * Returns true when the animation was running at the start of this call, including the call that
   * ends it, and false only once both axes had already finished.
   */
  public boolean computeScrollOffset() {
    if (isFinished()) {
      return false;
    }
    float interpolation;
    long now;
    switch (mScrollMode) {
    case SCROLL_MODE:
      // Both axes use the horizontal axis's clock and duration; startScroll gives each the same
      // duration.
      now = AnimationUtils.currentAnimationTimeMillis() - mHorizontal.mStartTime;
      if (now < mHorizontal.mDuration) {
        // Example: duration 250 with 125 ms elapsed gives q 0.5; with no interpolator,
        // ViscousInterpolator shapes it.
        float q = (float) now / mHorizontal.mDuration;
        if (mInterpolator == null)
          interpolation = ViscousInterpolator.interpolate(q);
        else {
          interpolation = mInterpolator.getInterpolation(q);
        }
        mHorizontal.updatePosition(interpolation);
        mVertical.updatePosition(interpolation);
      } else {
        abortAnimation();
      }
      break;
    case FLING_MODE:
      if (!mHorizontal.mFinished) {
        // An axis whose phase has run out tries the next phase, and finishes at mFinal when there
        // is none.
        if ((!mHorizontal.computeOffset()) && (!mHorizontal.advance())) {
          mHorizontal.finish();
        }
      }
      if (!mVertical.mFinished)
        if ((!mVertical.computeOffset()) && (!mVertical.advance()))
          mVertical.finish();
    }

    return true;
  }

  static final int FLING_MODE = 1;
  static final int SCROLL_MODE = 0;
  private final AxisScroller mHorizontal;
  private Interpolator mInterpolator;
  private int mScrollMode = 0;
  private final boolean mSyncAxes;
  private final AxisScroller mVertical;
}
