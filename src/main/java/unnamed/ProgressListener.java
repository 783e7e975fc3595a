/*
 * Callbacks for the start and end of some work, each given an int.
 */
package unnamed;

public interface ProgressListener {
    void onEnd(int i);

    void onStart(int i);
}
