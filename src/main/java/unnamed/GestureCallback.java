/*
 * Callbacks for a scale change, a pan offset and a fling.
 */
package unnamed;

public interface GestureCallback
{
    public void onScale(float scaleChange);
    public void onPan(float x, float y);
    public void onFling(float x, float y);
}
