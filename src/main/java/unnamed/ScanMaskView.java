/*
 * Darkens everything outside a centred square with a translucent fill and outlines the square in
 * white; the square's side is the view width less twice horizontalPadding, worked out on each
 * draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ScanMaskView extends View {

    private int innerWidth;
    private int verticalOffset;
    private int horizontalPadding;
    private int strokeColor = Color.parseColor("#FFFFFF");
    private int strokeWidth = 1;
    private Paint paint;

    public ScanMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // strokeWidth starts at 1 and is converted here from dp to pixels, so the outline is 1 dp
        // wide, for example 2 px at density 2.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public ScanMaskView(Context context) {
        this(context, null);
    }

    public ScanMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 400 by 600 view with padding 20 gives a 360 px square from y 120 to 480, with
        // dark bands on both sides and above and below it. A view shorter than the square makes
        // verticalOffset negative and the square runs past the top and bottom.
        innerWidth = getWidth() - 2 * horizontalPadding;
        int height = innerWidth;
        verticalOffset = (getHeight() - height) / 2;

        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalOffset, paint);
        canvas.drawRect(horizontalPadding, getHeight() - verticalOffset, getWidth() - horizontalPadding, getHeight(), paint);

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(horizontalPadding, verticalOffset, getWidth() - horizontalPadding, getHeight() - verticalOffset, paint);
    }

    /**
     * Takes effect on the next draw; nothing here calls invalidate.
     */
    public void setHorizontalPadding(int horizontalPadding){
        this.horizontalPadding = horizontalPadding;
    }
}
