/*
 * Declares one callback that receives an int index.
 */
package unnamed;

public interface IndexCallback {
	void onIndexChanged(int index);
}
