/*
 * Shows one forum type's list of forums in a ListView and opens a forum's detail screen when a row
 * is tapped. The base list adapter calls getMoreData to fill the list through
 * GameForumMoreProtocol, keyed by the forum type given at construction, and calls getHolder to
 * bind each row. Paging is switched off, so the list holds only what the protocol returns.
 * onItemClick maps the clicked row back to a data index before starting ForumDetailsActivity with
 * the forum's id and title.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.zhiyoo.GameForumMoreProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.zhiyoo.GameForumHolder;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

import java.util.List;

/**
 * 论坛列表
 * 
 */
public class GameForumMoreAdapter extends MarketBaseListAdapter<ForumInfo> {
	/**
	 * 论坛编号
	 */
	private int mForumType;

	public GameForumMoreAdapter(MarketBaseActivity activity,
			List<? extends ForumInfo> dataList, ListView listView, int forumType) {
		super(activity, dataList, listView);
		mForumType = forumType;
		// Together with hasMore returning false, no more-row is requested and the list is treated
		// as complete.
		setMoreEnabled(false);
		setToEndEnabled(true);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	protected int getMoreData(List<ForumInfo> forumInfoList,
			List<BannerInfo> bannerInfoList, int start, int count) {
		// The protocol writes the fetched forums into forumInfoList, and its request result goes
		// back to the base class unchanged; bannerInfoList is not filled here.
		return new GameForumMoreProtocol(getActivity()).setInput(mForumType,
				start, count).setOutput(forumInfoList).request();
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem item) {
		GameForumHolder hodler = null;
		// A null item means there is no recycled holder; otherwise the recycled one is cast to
		// GameForumHolder and rebound to the new row.
		if (item == null) {
			View view = getActivity().inflate(R.layout.item_game_forum, mAbsListView,
					false);
			hodler = new GameForumHolder(view, getActivity());
		} else {
			hodler = (GameForumHolder) item;
		}
		hodler.setData(mItems.get(position));
		return hodler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
		// ListView positions count header rows, so with one header a tap at position 1 becomes
		// data index 0.
		position = position - headerViewsCount;
		// Clicks within 1000 ms of the last one are dropped, and so are positions before or past the
		// data (header and footer rows), which would otherwise go out of range.
		if (CommonUtils.isDoubleClick(1000) || position < 0
				|| position >= getData().size())
			return;
		PathAnalysis
				.append(1342308353L);
		ForumInfo info = (ForumInfo) getData().get(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ForumDetailsActivity.class);
		intent.putExtra("FORUM_ID", info.getId());
		intent.putExtra("FORUM_TITLE", info.getTitle());
		getActivity().startActivity(intent);
	}
}
