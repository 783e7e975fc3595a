/*
 * Draws an image span so that its drawable is centred vertically in the line box rather than
 * resting on the baseline. It shifts the canvas by x and a computed offset, then restores the
 * canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.priravan.market.app.MarketApplication;

public class CenteredImageSpan extends ImageSpan {
	private static int emojiSize = 0;

	public CenteredImageSpan(Drawable drawable) {
		super(drawable);
		// The static size is read only while it is zero or less, so the first span constructed
		// does the resource lookup and later spans reuse it.
		if (emojiSize <= 0) {
			emojiSize = MarketApplication.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.emoji_size);
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		// The save and restore pair keeps the translation from leaking into whatever is drawn on
		// the canvas after this span.
		canvas.save();
		// The image is centred vertically between the line's top and bottom.
		int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
		// For example, with top 10, bottom 50 and drawable bounds bottom 20, transY is (40 - 20) /
		// 2 + 10 = 20.
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
