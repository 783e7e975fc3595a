/*
 * Draws the scanning overlay over the camera preview. It dims everything outside the camera
 * manager's framing rectangle, then either lays a result bitmap over that rectangle or draws
 * corner brackets and a laser line that moves down it. Nothing is drawn until setCameraManager has
 * been called and the manager returns a framing rectangle. The laser and the bracket colour come
 * only after setTheme. Possible result points go into a bounded list that is guarded by its own
 * lock.
 */
package com.priravan.market.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.priravan.market.R;

import com.google.zxing.ResultPoint;
import com.priravan.common.ui.BaseActivity;

import unnamed.CameraManager;

public final class ViewfinderView extends View {
	/**
	 * Static and reset by every constructor, so every instance uses the values from the most
	 * recently built view's density.
	 */
	public static int cornerLength;
	public static int cornerThickness;
	private static final int[] scannerAlpha = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private CameraManager cameraManager;
	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultMaskColor;
	private Drawable scannerLaser;
	/**
	 * Distance in pixels of the laser from the top of the framing rectangle; it grows by 5 each
	 * frame and wraps to 0 at the rectangle's height.
	 */
	private int scannerLineOffset = 0;
	private Rect laserBounds;
	private GradientDrawable gradientBackground;
	private int laserColor;
	private int resultPointCount;
	private List<ResultPoint> possibleResultPoints;
	private Context themeProvider;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask_view);
		resultMaskColor = resources.getColor(R.color.result_mask_view);
		ViewfinderView.cornerLength = BaseActivity.dpToPx(context, 54.0f);
		ViewfinderView.cornerThickness = BaseActivity.dpToPx(context, 4.0f);
		laserBounds = new Rect();

		int color = getResources().getColor(R.color.gradient_middle_color);
		int color2 = getResources().getColor(R.color.gradient_center_color);
		int color3 = getResources().getColor(R.color.gradient_middle_color);
		// Five evenly spaced stops whose outer pairs share a colour: flat over the outer quarters,
		// peaking at the centre colour at the midpoint.
		gradientBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { color, color, color2, color3, color3 });
		resultPointCount = 0;
		possibleResultPoints = new ArrayList<ResultPoint>(5);
	}

	public final void setTheme(Context themeProvider) {
		this.themeProvider = themeProvider;
		// Resources come from the supplied context, so its theme decides the laser drawable and
		// colour.
		scannerLaser = themeProvider.getDrawable(R.drawable.scan_line);
		laserColor = themeProvider.getColor(R.color.scan_line_green);
		invalidate();
	}

	public final void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (cameraManager != null) {
			Rect rect = cameraManager.getFramingRect();
			if (rect != null) {
				int w = canvas.getWidth();
				int h = canvas.getHeight();

				// Draw mask
				paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
				// Four bands (top, left, right, bottom) cover everything but the framing
				// rectangle, leaving it undimmed.
				canvas.drawRect(0, 0, w, rect.top, paint);
				canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
				canvas.drawRect(rect.right, rect.top, w, rect.bottom, paint);
				canvas.drawRect(0, rect.bottom, w, h, paint);

				if (resultBitmap != null) {
					// Draw the result bitmap semi-transparently over the scanning rectangle
					paint.setAlpha(0xA0);
					canvas.drawBitmap(resultBitmap, null, rect, paint);
				} else {
					// Without a theme, the paint keeps the mask colour, so the brackets match the
					// mask.
					if (themeProvider != null) {
						paint.setColor(laserColor);
					}

					// Draw viewfinder frame
					canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + cornerThickness, paint);
					canvas.drawRect(rect.left, rect.top + cornerThickness, rect.left + cornerThickness, rect.top + cornerLength, paint);
					canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + cornerThickness, rect.bottom, paint);
					canvas.drawRect(rect.left + cornerThickness, rect.bottom - cornerThickness, rect.left + cornerLength, rect.bottom, paint);
					canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + cornerThickness, paint);
					canvas.drawRect(rect.right - cornerThickness, rect.top + cornerThickness, rect.right, rect.top + cornerLength, paint);
					canvas.drawRect(rect.right - cornerThickness, rect.bottom - cornerLength, rect.right, rect.bottom, paint);
					canvas.drawRect(rect.right - cornerLength, rect.bottom - cornerThickness, rect.right - cornerThickness, rect.bottom, paint);

					// Draw the scanner line
					if (themeProvider != null) {
						// For a 300 px tall rectangle the laser is drawn at offsets 5 through 295.
						// At 300 it resets to 0 and skips that frame. The box is 12 px tall and 6
						// px wider on each side.
						this.scannerLineOffset += 5;
						if (this.scannerLineOffset < rect.bottom - rect.top) {
							this.laserBounds.set(rect.left - 6, rect.top + this.scannerLineOffset - 6, rect.right + 6, rect.top + 6 + this.scannerLineOffset);
							this.scannerLaser.setBounds(this.laserBounds);
							this.scannerLaser.draw(canvas);
							// Requests the next frame at once, so the laser moves as fast as
							// frames are drawn.
							invalidate();
						} else {
							this.scannerLineOffset = 0;
						}
					}

					// Request another update at the animation interval, but only
					// repaint the framing rectangle,
					// not the entire viewfinder mask.
					this.postInvalidateDelayed(80L, rect.left, rect.top, rect.right, rect.bottom);
				}
			}
		}
	}

	public final void clearResultBitmap() {
		// The field is cleared before recycling, so it never refers to a recycled bitmap.
		Bitmap bitmap = this.resultBitmap;
		this.resultBitmap = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		invalidate();
	}

	public final void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = this.possibleResultPoints;
		synchronized (points) {
			points.add(point);
			int size;
			// Past 20 entries the oldest are dropped, leaving the newest 10: at 21, indices 0 to
			// 10 go.
			if ((size = points.size()) > 20) {
				points.subList(0, size - 10).clear();
			}

		}
	}

	/**
	 * Detaching the callbacks stops these drawables from keeping a reference to this view or
	 * invalidating it.
	 */
	public final void clearDrawableCallbacks() {
		if (this.gradientBackground != null) {
			this.gradientBackground.setCallback(null);
		}

		if (this.scannerLaser != null) {
			this.scannerLaser.setCallback(null);
		}

	}
}
