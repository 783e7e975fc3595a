/*
 * Draws a themed horizontal progress bar as a custom View: a background drawable, an optional
 * initial-progress segment, a main progress drawable and a line of text. The text shows the
 * downloaded size over the total, or custom text in its place. The progress setters store a target
 * rate, stamp the time and pick an animation duration. onDraw then interpolates from the start
 * rate toward the target by elapsed time and re-invalidates itself until it arrives. onMeasure
 * fills the padded bounds that both progress segments use. For that reason, the initial-progress
 * right edge is recomputed whenever the enabled flag, the minimum width, the initial value or the
 * size changes.
 */
package com.priravan.market.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.StringFormatUtils;

import java.text.DecimalFormat;

@RemoteViews.RemoteView
public class MarketMultipleThemeProgressBar extends View {

    /**
     * 最近一次设置进度的时间戳
     */
    private long mProgressSetTime;

    /**
     * 平滑动画持续时间
     */
    private int mSmoothAnimDuration;

    /**
     * 当前目标进度比例 (0 ~ 1)
     */
    private float mProgressRate;

    /**
     * Divisor that turns absolute progress into a rate; setMax only ever stores positive values,
     * so it never becomes zero.
     */
    private long mMaxProgress = 100;

	/**
	 * Total size shown after the slash, or "-" when setMax received a non-positive value.
	 */
	private String mMaxSize = "";

	/**
	 * When non-null, drawn instead of the size text; every setProgress overload clears it.
	 */
	private String mText;

    /**
     * 当前平滑后实际绘制的进度值
     */
    private float mFinalSmoothProgress = 0f;

    /**
     * 平滑动画的起始进度值
     */
    private float mStartProgressRate = 0f;

    private Typeface mTypeface;

    private MarketBaseActivity mActivity;

    private Paint mTextPaint;

    private int mResBackground;

    private int mResProgress;

    private Drawable mDrbProgress;

	private ColorStateList mProgressTextColorStateList;
	
	private int mProgressTextColor;
	
    private boolean mProgressTextVisible = true;

	private Drawable mDrbBackground;

	/**
	 * Thread that built the view; invalidateSafe compares the calling thread against it.
	 */
	private long mThreadId;

	private int mResInitialProgress;
	private Drawable mDrbInitialProgress;
	private float mInitialProgress = 0f;
	/**
	 * Content area inside the padding, set in onMeasure; until the first measure it is empty, so
	 * initial-progress edges computed earlier come out as 0 plus half the minimum width.
	 */
	private Rect mRawProgressBounds = new Rect();
    /**
     * The main segment is always drawn at least this wide, and only the remaining width is scaled
     * by progress.
     */
    private int mProgressDrbMinWidth;
    /**
     * Pixel right edge of the initial segment and left edge of a nine-patch main segment; 0 when
     * the initial segment is disabled.
     */
    private int mInitialProgressRight = 0;
    /**
     * Reused on every draw to build the text without allocating a new builder.
     */
    private StringBuilder mSb = new StringBuilder(4);
    private boolean mInitialProgressEnabled = false;
    private final String MAX_SIZE_UNKONWN_MARK = "-";
	private static final int MAX_SMOOTH_ANIM_DURATION = 2000;  //平滑动画的最长时长(ms)

    /** 带两位小数点 */
    public final static DecimalFormat FORMATKEEPTWOZERO = new DecimalFormat("#0.00");
    
    /** 带1位小数点 */
    public final static DecimalFormat FORMATKEEPONEZERO = new DecimalFormat("#.0");
    
    /**
     * Focus and clicks are disabled so the bar never takes input, and the current thread id is
     * captured for invalidateSafe.
     */
    public MarketMultipleThemeProgressBar(MarketBaseActivity activity) {
        super(activity);
		mTypeface = Typeface.DEFAULT;
        mActivity = activity;
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        mThreadId = android.os.Process.myTid();
        init();
    }

	public MarketMultipleThemeProgressBar(MarketBaseActivity activity, AttributeSet attrs, int style) {
        super(activity, attrs, style);
		mTypeface = Typeface.DEFAULT;
        mActivity = activity;
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        mThreadId = android.os.Process.myTid();
        init();
    }

    public MarketMultipleThemeProgressBar(MarketBaseActivity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    /**
     * The text color starts from R.color.item_content and can later be replaced by either
     * setProgressTextColor overload.
     */
    private void init() {
        mTextPaint = new Paint();
        mProgressTextColor = getResources().getColor(R.color.item_content);
        mTextPaint.setColor(mProgressTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_14_pt));
    }

    /**
     * 获取进度条百分比
     *
     * @return 当前所占比
     */
	public synchronized float getProgress() {
        return mProgressRate;
    }

    /**
     * 设定进度条背景图
     * 
     */
    public void setProgressBackgroundResource(int resourceId) {
        // The same id returns early; after a failed load the id becomes -1, so the next call with
        // any id reloads.
        if (mResBackground == resourceId) {
            return;
        }
        mResBackground = resourceId;
        try {
            mDrbBackground = mActivity.getThemeDrawable(resourceId);
            if (mDrbBackground != null) {
                // Sized to the current view size here because onMeasure may already have run;
                // otherwise onMeasure sets the bounds.
                mDrbBackground.setBounds(0, 0, getWidth(), getHeight());
            }
        } catch (Exception e) {
            LogUtils.e("Unable to find resource: " + resourceId, e);
            mDrbBackground = null;
            mResBackground = -1;
        }
        invalidate();
    }

    /**
     * 设置进度条前景图片
     */
    public void setProgressResource(int resourceId) {
        setProgressResource(resourceId, false);
    }

    /**
     * 设置进度条前景图片，forceUpdate为true时即使资源相同也重新加载
     */
    public void setProgressResource(int resourceId, boolean forceUpdate) {
        // forceUpdate reloads the same id, for example to pick up a new theme.
        if (mResProgress == resourceId && !forceUpdate) {
            return;
        }
        mResProgress = resourceId;
        try {
            mDrbProgress = mActivity.getThemeDrawable(resourceId);
        } catch (Exception e) {
            LogUtils.e("Unable to find resource: " + resourceId, e);
            mDrbProgress = null;
            mResProgress = -1;
        }
        invalidate();
    }

    /**
     * The resource id is left unchanged, so a later setProgressResource with that old id returns
     * early and keeps this drawable.
     */
    public void setProgressDrawable(Drawable drawable) {
        try {
            mDrbProgress = drawable;
        } catch (Exception e) {
        }
        invalidate();
    }

    public void setInitialProgressResource(int resourceId) {
        if (mResInitialProgress == resourceId) {
            return;
        }
        mResInitialProgress = resourceId;
        try {
            mDrbInitialProgress = mActivity.getThemeDrawable(resourceId);
        } catch (Exception e) {
            mDrbInitialProgress = null;
            mResInitialProgress = -1;
        }
        invalidate();
    }

    public void setInitialProgressEnabled(boolean enabled) {
        mInitialProgressEnabled = enabled;
        // Example: left 10, width 200, min width 20, initial 0.5 gives 10 + (int)(0.5 * 180) + 10
        // = 110.
        mInitialProgressRight = enabled ? mRawProgressBounds.left
                + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) 
                    + (mProgressDrbMinWidth >> 1) : 0;
        invalidateSafe();
    }
    
    public void setMinProgressWidth(int minWidth) {
        mProgressDrbMinWidth = minWidth; 
        mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
                + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) 
                    + (mProgressDrbMinWidth >> 1) : 0;
        invalidateSafe();
    }

    /**
     * 设置最大值
     */
    public void setMax(long max) {
        // For a non-positive max the previous divisor is kept and only the label changes to "-".
        if (max > 0) {
            mMaxProgress = max;
        	mMaxSize = StringFormatUtils.formatFileTotalSize(mMaxProgress);
        } else {
        	mMaxSize = MAX_SIZE_UNKONWN_MARK;
        }
    }

    public void setProgress(int progress, boolean needAnimation) {
        // Converts to a rate through the float overload, for example 30 of a max of 200 gives
        // 0.15.
        setProgress(progress / (float) mMaxProgress, needAnimation);
    }

    /**
     * 底部初始进度
     */
    public void setInitialProgress(int initialProgress) {
        setInitialProgress(initialProgress / (float) mMaxProgress);
    }

    /**
     * 底部初始进度(该值立即生效，无动画效果)
     * 
     * @param initialProgress 新的初始进度比例，负值被忽略
     */
    public void setInitialProgress(float initialProgress) {
        // Negative values are ignored, while values above 1 are stored as given.
        if (initialProgress < 0f) {
            return;
        }
        this.mInitialProgress = initialProgress;
        mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
                + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth))
                + (mProgressDrbMinWidth >> 1) : 0;
        // If the bar currently shows less than the new initial value, it jumps there without
        // animation so the main segment never lags behind the initial one.
        if (mFinalSmoothProgress < mInitialProgress) {
            setProgress(initialProgress, false);
        }
        invalidateSafe();
    }
    
    /**
     * 设置进度条到达的百分比，0.2表示20%
     * 
     * @param percentage 要到达的进度百分比
     * @param needAnimation 是否平滑过渡
     */
	public synchronized void setProgress(float percentage, boolean needAnimation) {
        if (percentage < 0) {
            percentage = 0;
        }
        // Clamps the rate to the range 0 to 1.
        mProgressRate = (percentage > 1 ? 1 : percentage);
		mText = null;
        mProgressSetTime = System.currentTimeMillis();
        if (needAnimation) {
            // The duration is longest near the ends and shortest at the middle, from 1000 to 2000
            // ms: rate 0.2 gives (1 - 0.2) * 2000 = 1600 ms, rate 0.8 gives 1600 ms and rate 0.5
            // gives 1000 ms.
            if (mProgressRate < 0.5f) {
                mSmoothAnimDuration = (int) ((1f - mProgressRate) * MAX_SMOOTH_ANIM_DURATION);
            } else if (mProgressRate < 1f) {
                mSmoothAnimDuration = (int) (mProgressRate * MAX_SMOOTH_ANIM_DURATION);
            } else {
                //不需要做动画
                mSmoothAnimDuration = 0;
                mFinalSmoothProgress = mProgressRate;
            }  
        } else {
            //不需要做动画
            mSmoothAnimDuration = 0;
            mFinalSmoothProgress = mProgressRate;
        }
        
        // The new animation starts from the value drawn last, not from the previous target, so a
        // retarget mid-animation does not jump.
        mStartProgressRate = mFinalSmoothProgress;
        invalidateSafe();
    }
    

	/**
     * 设置进度
     *
     * @param progress
     */
	public synchronized void setProgress(long progress, boolean needAnimation) {
        if (progress < 0) {
            progress = 0;
        }
		// Clamps to the range 0 to max before dividing, for example 150 with a max of 100 gives
		// 1.0.
		mProgressRate = (progress > mMaxProgress ? mMaxProgress : progress) / (float) mMaxProgress;
        mText = null;
        mProgressSetTime = System.currentTimeMillis();
        if (needAnimation) {
            LogUtils.e("setProgress mProgress = " + mProgressRate);
            if (mProgressRate < 0.5f) {
                mSmoothAnimDuration = (int) ((1f - mProgressRate) * MAX_SMOOTH_ANIM_DURATION);
            } else if (mProgressRate < 1f) {
                mSmoothAnimDuration = (int) (mProgressRate * MAX_SMOOTH_ANIM_DURATION);
            } else {
                //不需要做动画
                mSmoothAnimDuration = 0;
            }  
        } else {
            //不需要做动画
            mSmoothAnimDuration = 0;
            mFinalSmoothProgress = mProgressRate;
        }
        mStartProgressRate = mFinalSmoothProgress;
        invalidateSafe();
    }

    /**
     * 设置进度文字的大小
     * 
     * @param size
     *            字体大小
     */
    public void setProgressTextSize(int size) {
        mTextPaint.setTextSize(size);
        // A new layout is requested because the text height decides the height when it is not
        // exact.
        requestLayout();
    }

    /**
     * 设置进度文字的颜色
     * 
     */
    public void setProgressTextColor(ColorStateList colorStateList) {
    	mProgressTextColorStateList = colorStateList;
		// Resolves the color for the current drawable state, falling back to the previous color.
		mProgressTextColor = mProgressTextColorStateList.getColorForState(getDrawableState(), mProgressTextColor);
        mTextPaint.setColor(mProgressTextColor);
        invalidateSafe();
    }
    
    /**
     * 设置进度文字的颜色
     * 
     * @param color
     */
    public void setProgressTextColor(int color) {
    	mProgressTextColorStateList = null;
        mProgressTextColor = color;
        mTextPaint.setColor(mProgressTextColor);
        invalidateSafe();
    }

    /**
     * 设定进度文字的字体
     * 
     * @param typeFace
     *            进度文字使用的Typeface
     */
    public void setProgressTextFont(Typeface typeFace) {
        mTypeface = typeFace;
        mTextPaint.setTypeface(typeFace);
        invalidateSafe();
    }

    /**
     * 设置进度文字是否可见,默认为可见
     */
    public void setProgressTextVisible(boolean visibility) {
        // No invalidate here, so the change shows on the next redraw.
        mProgressTextVisible = visibility;
    }

	public void setCenterText(String text) {
		mText = text;
		invalidateSafe();
	}

	private void invalidateSafe() {
        // invalidate is called directly on the construction thread and postInvalidate elsewhere,
        // so setters may be called from worker threads.
        if (mThreadId == android.os.Process.myTid()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float textHeight = fm.bottom - fm.top;
		// When the width is not exact, it comes from the background's intrinsic width, or 0
		// without a background, capped by the AT_MOST size.
		if (widthMode != MeasureSpec.EXACTLY) {
            int desiredWidth = mDrbBackground == null ? 0 : mDrbBackground.getIntrinsicWidth();
            if (widthMode == MeasureSpec.AT_MOST) {
                w = Math.min(desiredWidth, w);
            } else {
                w = desiredWidth;
            }
        }
		if (heightMode != MeasureSpec.EXACTLY) {
			// When the height is not exact, it is the full font height from top to bottom, rounded
			// up.
			int desiredHeight = (int) Math.ceil(textHeight);

            if (heightMode == MeasureSpec.AT_MOST) {
                h = Math.min(h, desiredHeight);
            } else {
                h = desiredHeight;
            }
        }
        if (mDrbBackground != null) {
            mDrbBackground.setBounds(0, 0, w, h);
        }
        mRawProgressBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), 
                h - getPaddingBottom());
        mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
                + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) 
                    + (mProgressDrbMinWidth >> 1) : 0;
        setMeasuredDimension(w, h);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A press passed down while the parent is already pressed is ignored, so the bar does not
        // show a pressed state along with its parent.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
    
    float tempProgress;
    /*
     * 将进度条马上移动到计算的位置，简而言之，就是不做平滑处理
     */
    public final void nonStopToProgress() {
        // With zero duration, any positive elapsed time makes onDraw's fraction 1, so the next
        // draw shows the target.
        mSmoothAnimDuration = 0;
        invalidate();
    }

    /**
     * 设置进度条是否为不精确模式(未实现)
     * 
     * @param indeterminate
     *            true为不精确模式，false为精确模式
     */
    public void setIndeterminate(boolean indeterminate) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long elapsed = System.currentTimeMillis() - mProgressSetTime;
        // Rate 0 or 1 skips smoothing. Example: start 0.2, target 0.6, duration 1600 ms and 400 ms
        // elapsed give a fraction of 0.25, so the bar draws 0.2 + 0.4 * 0.25 = 0.3.
        float smoothProgressPercent = (mProgressRate == 0 || mProgressRate == 1) ? 1f : 
            (elapsed < 0 ? 0f
                : (elapsed > mSmoothAnimDuration ? 
                    1f : elapsed / (float) mSmoothAnimDuration));
        mFinalSmoothProgress = mStartProgressRate + (mProgressRate - mStartProgressRate)
                * smoothProgressPercent;
        
        /**
         * 根据进度设置界面
         */
        if (mDrbBackground != null) {
            mDrbBackground.draw(canvas);
        }
        
        /** 起始进度 */
        if (mDrbInitialProgress != null && mInitialProgress > 0f) {
            mDrbInitialProgress.setBounds(mRawProgressBounds.left, mRawProgressBounds.top,
                    mInitialProgressRight, mRawProgressBounds.bottom);
            mDrbInitialProgress.draw(canvas);
        }
        
        /** 主进度 */
        if (mDrbProgress != null) {
            // Bounds are set only for nine-patch drawables, directly or as a container's current
            // child; other drawables are drawn with whatever bounds they already have.
            if (mDrbProgress instanceof NinePatchDrawable
                    || (mDrbProgress instanceof DrawableContainer && ((DrawableContainer) mDrbProgress)
                            .getCurrent() instanceof NinePatchDrawable)) {
                // Zero progress gives empty bounds so nothing is drawn.
                if (mFinalSmoothProgress == 0) {
                    mDrbProgress.setBounds(0, 0, 0, 0);
                } else {
                    // Example: left 10, width 200, min width 20, progress 0.5 give a right edge of
                    // (int)(10 + 180 * 0.5) + 20 = 120, with the left edge at the initial
                    // segment's end.
                    mDrbProgress.setBounds(mInitialProgressRight, mRawProgressBounds.top,
                            (int) (mRawProgressBounds.left + (mRawProgressBounds
                                    .width() - mProgressDrbMinWidth) * mFinalSmoothProgress)
                                + mProgressDrbMinWidth, mRawProgressBounds.bottom);
                }
            }
            mDrbProgress.draw(canvas);
        }

        /**
         * 绘制进度文本
         */
        if (mProgressTextVisible) {
            mSb.delete(0, mSb.length());
			if (mText == null) {
    			// Uses the smoothed value, so the number counts up with the bar, for example 0.3
    			// of a max of 1000 shows 300.
    			tempProgress = mFinalSmoothProgress * mMaxProgress;
    			mSb.append(StringFormatUtils.formatFileDownloadedSize((long)tempProgress) + "/" + mMaxSize);
			} else {
				mSb.append(mText);
			}
            // Drawn at x 0. The ascent is negative, so subtracting half of descent plus ascent
            // from the half height puts the baseline where the text looks vertically centered.
            canvas.drawText(mSb.toString(), 0, (int) (getHeight() / 2 - (mTextPaint.descent() +
            		mTextPaint.ascent()) / 2), mTextPaint);
        }
        
        // Redraws until the interpolation fraction reaches 1, which drives the animation without a
        // separate animator.
        if (smoothProgressPercent != 1f) {
            this.invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // Passes the view state to the stateful background and main drawables and re-resolves the
        // text color when a ColorStateList is set.
        if (mDrbBackground != null && mDrbBackground.isStateful()) {
            mDrbBackground.setState(state);
        }
        
        if (mDrbProgress != null && mDrbProgress.isStateful()) {
            mDrbProgress.setState(state);
        }
        if (mProgressTextColorStateList != null) {
            mProgressTextColor = mProgressTextColorStateList.getColorForState(state, mProgressTextColor);
            mTextPaint.setColor(mProgressTextColor);
        }
        invalidate();
    }
}
