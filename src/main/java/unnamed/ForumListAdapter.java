/*
 * Paged forum list. requestPage loads each page through GameForumMoreProtocol for the forum type
 * given at construction, and createItem shows each entry in a ForumItemHolder. The constructor
 * hides the footer and turns load-more on, and a tap opens ForumDetailsActivity for the tapped
 * forum.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

import java.util.List;

/**
 * 论坛列表的Adapter
 * 
 * 
 */
public class ForumListAdapter extends BaseFeedAdapter<ForumInfo> {
	private int forumType;

	public ForumListAdapter(MarketBaseActivity activity,
			List<? extends ForumInfo> items, ListView listView,int forumType) {
		super(activity, items, listView);
		this.forumType = forumType;
		setShowFooter(false);
		setLoadMoreEnabled(true);
	}

	@Override
	protected int requestPage(List<ForumInfo> output, List<AppBaseInfo2> aux,
			int pageIndex, int pageSize) {
		return new GameForumMoreProtocol(getActivity()).setParams(forumType, pageIndex, pageSize)
				.setInput(output).send();
	}

	@Override
	protected ItemView createItem(int position, ItemView currentView) {
		ForumItemHolder holder;
		// With no view to reuse, a new row is inflated; otherwise the current view is taken to be
		// a ForumItemHolder made earlier.
		if (currentView == null) {
			View view = getActivity().inflateView(2131427518, listView, false);
			holder = new ForumItemHolder(view, getActivity());
		} else {
			holder = (ForumItemHolder) currentView;
		}
		ForumInfo item = itemList.get(position);
		holder.bind(item);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views shift list positions, so their count is subtracted. With one header,
		// position 1 maps to item 0, while position 0 becomes -1 and is ignored; repeated taps are
		// ignored too.
		int count = ((ListView) parent).getHeaderViewsCount();
		position -= count;
		if (ClickGuard.isRepeatedClick(1000) || position < 0 || !(position < getItems().size())) {
			return;
		}
		StatsReporter.report(1342308353L);
		ForumInfo item = (ForumInfo) getItems().get(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ForumDetailsActivity.class);
		intent.putExtra("FORUM_ID", item.getForumId());
		intent.putExtra("FORUM_TITLE", item.getTitle());
		getActivity().startActivity(intent);
	}

	@Override
	public boolean needsRefresh() {
		return false;
	}
}
