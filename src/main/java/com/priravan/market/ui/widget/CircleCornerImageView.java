/*
 * Clips an ImageView's drawing to a rectangle with its own radius for each corner; by default the
 * top corners are 10 px and the bottom corners are square. Each setter writes the x and y radius
 * of one corner into cornerRadii and posts a redraw, and onDraw builds the rounded clip path from
 * that array.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleCornerImageView extends ImageView
{
	/**
	 * Eight values in Path.addRoundRect order, an x and a y radius for each corner: top-left,
	 * top-right, bottom-right, bottom-left.
	 */
	private float[] cornerRadii = { 10, 10, 10, 10, 0, 0, 0, 0 };

	// 四个角的半径
	private float topLeftRadius = 0;

	private float topRightRadius = 0;

	private float bottomLeftRadius = 0;

	private float bottomRightRadius = 0;

	/**
	 * A software layer is used because canvas.clipPath is not supported on hardware-accelerated
	 * canvases in older Android versions.
	 */
	public CircleCornerImageView(Context context)
	{
		super(context);
		//关闭硬件加速
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public CircleCornerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		//关闭硬件加速
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public CircleCornerImageView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		//关闭硬件加速
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setTopLeftRid(float tr)
	{
		topLeftRadius = tr;
		// Indexes 0 and 1 are top-left; for example, setTopLeftRid(20) turns the default array
		// into 20, 20, 10, 10, 0, 0, 0, 0.
		cornerRadii[1] = cornerRadii[0] = tr;
		postInvalidate();
	}

	public void setTopRightRid(float tr)
	{
		topRightRadius = tr;
		cornerRadii[3] = cornerRadii[2] = tr;
		postInvalidate();
	}

	public void setBottomLeftRid(float tr)
	{
		bottomLeftRadius = tr;
		// Index 6–7 is the bottom-left corner in Path order.
		cornerRadii[7] = cornerRadii[6] = tr;
		postInvalidate();
	}

	public void setBottomRightRid(float tr)
	{
		bottomRightRadius = tr;
		// Index 4–5 is the bottom-right corner.
		cornerRadii[5] = cornerRadii[4] = tr;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Path path = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		RectF rect = new RectF(0, 0, w, h);

		// The path covers the whole view, padding included, and is rebuilt on every draw so that
		// it follows size changes.
		path.addRoundRect(rect, cornerRadii, Path.Direction.CW);

		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
