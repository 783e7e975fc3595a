/*
 * Keeps the velocities of the last fling reported by a GestureDetector, in pixels per second, for
 * later reads.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class VelocityGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private float velocityX;
    private float velocityY;

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // Returning true marks the fling consumed. The getters return 0 until the first fling
        // arrives.
        return true;
    }

    public float getVelocityX()
    {
        return velocityX;
    }

    public float getVelocityY()
    {
        return velocityY;

    }
}
