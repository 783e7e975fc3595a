/*
 * Draws white anti-aliased circles of diameter dotSize along the view's vertical middle, one every
 * three dot sizes. For example, dotSize 4 and width 30 give centres at x 4, 16 and 28, each of
 * radius 2, with 8 px between dots.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A row of round dots across the view's width. */
public class DotsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotSize;

    public DotsView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setDotSize(int size) {
        dotSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A size of zero or less draws nothing. It also guards the loop below: a step of zero
        // would never pass the width, and a negative step would run the wrong way.
        if (dotSize <= 0) {
            return;
        }
        float y = getHeight() / 2.0F;
        for (int x = dotSize; x < getWidth(); x += dotSize * 3) {
            canvas.drawCircle(x, y, dotSize / 2.0F, paint);
        }
    }
}
