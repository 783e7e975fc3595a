/*
 * A callback pair that implementers supply, with one method for a fling state and one for an idle
 * state.
 */
package unnamed;

public interface ScrollListener {
    public void onScrollFling();
    public void onScrollIdle();
}
