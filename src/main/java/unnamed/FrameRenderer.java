/*
 * Contract for an object that draws frames onto a Canvas at a set size and scale, and reports when
 * it is finished.
 */
package unnamed;

import android.graphics.Canvas;

public abstract interface FrameRenderer
{
	public abstract boolean isFinished();
	public abstract void setSize(int w, int h);
	public abstract void setScale(float scale);
	public abstract boolean drawFrame(Canvas canvas);
	public abstract void release();
}
