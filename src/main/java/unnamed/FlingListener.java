/*
 * Receives each fling step's x and y displacement, then one stop.
 */
package unnamed;

public interface FlingListener
{
    public void onFlingStep(float x, float y);
    public void onFlingStop();
}
