package unnamed;

import android.view.View;

/**
 * Callback for actions on list items, with the target position and view.
 */
public interface ListItemCallback {
	public void onItemAction(long inflateRes, int targetPosition, View targetView);

	public void onItemActionWithCallback(long inflateRes, int targetPosition, View targetView, VoteView.VoteResultListener listener);

	public void onReset();
}
