/*
 * Draws a translucent band a quarter of the view's width that sweeps left to right and then
 * repeats. Each draw advances the position and schedules the next draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The sweep drawn over the status bar of the phone-clean screen while it cleans. */
public class CleaningAnimView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;

    public CleaningAnimView(Context context) {
        super(context);
        paint.setColor(Color.argb(80, 255, 255, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 4f;
        // With a width of 400, the band is 100 wide: position 0 puts it at -100, just off the left
        // edge, and position 1 puts it at 400.
        float left = position * (getWidth() + width) - width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
        // Steps of 0.02 give about 50 frames per sweep, roughly 1.5 seconds at 30 ms each.
        position = position >= 1f ? 0f : position + 0.02f;
        // The redraw loop stops once the view is no longer visible.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}
