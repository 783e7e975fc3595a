/*
 * One animation frame: timestep in milliseconds, returns whether to continue.
 */
package unnamed;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public interface FrameUpdater
{
    public boolean update(GestureImageView view, long timestep);
}
