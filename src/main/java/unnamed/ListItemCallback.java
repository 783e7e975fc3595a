/*
 * Callback for actions on list items. Two variants take a long value, a target position and a
 * target view; one also takes a vote callback, and onReset takes no arguments.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.holder.BannerTopicVoteHolder;

public interface ListItemCallback {
	public void onItemAction(long inflateRes, int targetPosition, View targetView);

	public void onItemActionWithCallback(long inflateRes, int targetPosition, View targetView, BannerTopicVoteHolder.IVoteCallback listener);

	public void onReset();
}
