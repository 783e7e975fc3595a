/*
 * Image span that records, on each draw, the x where its drawable starts and its vertical offset;
 * both read 0 until the span is first drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PositionedImageSpan extends ImageSpan {

	private float yPosition;
	private float xPosition;

	public PositionedImageSpan(Context c, Bitmap b) {
		super(c, b);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {

		super.draw(canvas, text, start, end, x, top, y, bottom, paint);

		Drawable b = getDrawable();
		Rect bounds = b.getBounds();
		// Drawable bottom aligned to the line bottom, raised by the font descent for baseline
		// alignment: bottom 100, bounds bottom 40, descent 8 gives 52.
		int transY = (bottom - bounds.bottom);
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		}

		int voffset = (int) (transY);

		this.xPosition = x;
		yPosition = voffset;
	}

	public float getXPosition() {
		return xPosition;
	}

	public float getYPosition() {
		return yPosition;
	}
}
