/*
 * A single-method contract for objects that react to a refresh request.
 */
package unnamed;

public interface Refreshable
{
	public void	onRefresh();
}
