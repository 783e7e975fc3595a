/*
 * Advances a fling one frame at a time. update turns the stored velocities into a displacement for
 * the elapsed time, decays them, and reports the step and any stop to a FlingListener.
 */
package unnamed;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public class FlingAnimator implements FrameUpdater
{
    private float velocityX;
    private float velocityY;
    private FlingListener listener;

    private float friction = 0.95f;
    private float minSpeed = 10;

    @Override
    public boolean update(GestureImageView view, long timestep)
    {
        float seconds = timestep / 1000.0f;
        float displaceX = velocityX * seconds;
        float displaceY = velocityY * seconds;

        // Friction applies once per frame, whatever the frame's length. For example, 1000 px/s
        // over 16 ms moves 16 px, and the velocity then drops to 950 px/s.
        velocityX *= friction;
        velocityY *= friction;

        // The fling stops as soon as either axis falls to minSpeed or below.
        boolean animating = Math.abs(velocityX) > minSpeed && Math.abs(velocityY) > minSpeed;

        if(listener != null)
        {
            listener.onFlingStep(displaceX, displaceY);
            if(!animating) listener.onFlingStop();
        }

        return animating;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setListener(FlingListener listener)
    {
        this.listener = listener;
    }
}
