/*
 * Shows a bitmap resized to a 55 dp square and, when enabled, plays a zoom where each frame
 * shrinks the scale from 2 toward 1 and requests another frame. setForegroundDrawable loads the
 * image and resets the scale. onDraw then steps the scale through changeMatrix until it reaches 1,
 * after which the image is drawn unscaled. setAnimationed pins the scale to 1 on every frame and
 * stops the frame requests.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.priravan.common.util.LogUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class LayerScene extends View{
	
	private Drawable mDrawable;
	private Bitmap mBitmap;
	private int defaultW, defaultH;
	private Matrix matrix = new Matrix(); // 动画图片处理矩阵
	private long mFadeInStartTime;
	private boolean scaled = true;// 是否产生缩放动画
	private float SCALED_LEVEL = 1.5f;// 缩放倍数大于此值不绘制，小于等于此值才绘制
	private float SCALED_OFFSET = 2f;// 初始相对原图的缩放倍数
	private float SCALED_NO = 1f;// 动画最后状态
	private float SCALED_STEP = .04f;// 动画一次增量步进
	private float x = SCALED_OFFSET, y = SCALED_OFFSET;// 相对原图缩放倍数
	private float stepScale = SCALED_STEP; // 动画步进
	private boolean isAnimationed= false;// 是否正在产生动画
	/** 图片缩放后的边长 */
	public static final int ICON_LENGTH = 55;// dp

	private static final int FADE_IN_DURATION = 300;//ms

	/**
	 * Equals Long.MIN_VALUE + 1; computeDeccelerateFactor treats it as no fade running and returns
	 * 1.
	 */
	public static final long NULL_TIME = -((1L << 63) - 1);
	private Paint paint = new Paint();
	private static DisplayMetrics dm;// 屏幕显示参数
	private static WindowManager wm;// 窗口

	public LayerScene(MarketBaseActivity context) {
		super(context);
		paint.setAntiAlias(true); // 抗锯齿

		// The metrics are static, read once from the first context and then shared by every
		// instance.
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBitmap !=null){
			if (scaled) changeMatrix(matrix); // 计算矩阵 取得倍数
			if(isAnimationed||!scaled){ // 不缩放时复原
				restore(); // 图片回归原型
			}
			canvas.save();
			// Stepping down from 2 by 0.04, the scale first drops to 1.5 or below after about 13
			// frames, so the image stays hidden until partway through the zoom.
			if ( (x<=SCALED_LEVEL && scaled) || (!scaled)) {
				canvas.drawBitmap(mBitmap, matrix, paint); // 动画播放
			}
			canvas.restore();
			if (scaled&&!isAnimationed) {// 继续下一帧动画
				postInvalidate();
			}
		}
	}

	/**
	 * The scale has no pivot, so it shrinks toward the top-left corner. Once an axis reaches 1 it
	 * is clamped there and scaled turns false, which ends the animation; 25 steps of 0.04 take 2
	 * down to 1.
	 */
	private void changeMatrix(Matrix mt2) {
		if (scaled) {
			x -= stepScale; // 减小
			y -= stepScale;
		} else {
			x = SCALED_NO;
			y = SCALED_NO;
		}

		if (x <= SCALED_NO) {
			x = SCALED_NO;
			scaled = false;
		}

		if (y <= SCALED_NO) {
			y = SCALED_NO;
			scaled = false;
		}
		mt2.setScale(x, y); // 缩放
		

	}
	
	public void setForegroundDrawable(Drawable drawable,boolean enableScaled) {
		if (drawable == mDrawable) {
			return;
		}
		mDrawable = drawable;

		if (mDrawable == null) {
			mBitmap = null;
		} else {
			// The drawable must be a BitmapDrawable. Its bitmap is replaced by a square copy
			// ICON_LENGTH dp on each side, for example 110 px at density 2.
			mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
			defaultW = mBitmap.getWidth(); // 原始宽度
			defaultH = mBitmap.getHeight(); // 原始高度
			try {
				if (mBitmap != null) {
					mBitmap = Bitmap.createScaledBitmap(mBitmap,
							(int) (dm.density * ICON_LENGTH), (int) (dm.density * ICON_LENGTH), true); // 尺寸转化
				}
			} catch (NullPointerException e) {
				LogUtils.e(e);
			}
				
			scaled = enableScaled;
			// While isAnimationed is set, the restart at scale 2 is skipped and the image is shown
			// at its final size.
			if(scaled&&!isAnimationed){
				setScaledOffset();
			}else{
				restore();
			}
		}

		requestLayout();
		invalidate();
	}

	/** 设置初始缩放倍数 */
	private void setScaledOffset() {
		x = SCALED_OFFSET;
		y = SCALED_OFFSET;
	}
	/** 设置动画开关 */
	public void setAnimationed(boolean isAnimationed){
		this.isAnimationed = isAnimationed;
	}

	/** 图片复原 */
	private void restore() {
		 x = SCALED_NO;
		 y = SCALED_NO;
		matrix.setScale(x, y);
	}

	public float computeDeccelerateFactor() {
		if (mFadeInStartTime == NULL_TIME) {
			return 1;
		}

		final int elapsed = (int) (System.currentTimeMillis() - mFadeInStartTime);

		if (elapsed < 0) {
			return 0;
		}

		if (elapsed>FADE_IN_DURATION) {
			return 1.0f;
		}

		// Ease-out curve 2t/d - (t/d)^2 over 300 ms. It rises fast and then levels off, giving
		// 0.75 at 150 ms and 1 at 300 ms.
		final float interpolation = (elapsed << 1) / (float) FADE_IN_DURATION - (elapsed * elapsed)
				/ (float) (FADE_IN_DURATION * FADE_IN_DURATION);
		return interpolation;
	}

}
