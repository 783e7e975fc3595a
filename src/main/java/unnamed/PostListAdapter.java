/*
 * Paged list of a thread's replies, with pages requested from UserThreadReplyListTask and each
 * entry shown in a CommonInfoHolder2. Each request uses the comment id of the last loaded item as
 * the point to continue from. Tapping a row opens PostDetailsActivity with that entry. hasMore is
 * set again after every applied page, and a page counts as full whenever it loaded anything.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

/**
 * 论坛帖子列表适配器
 */
public class PostListAdapter extends PagedListAdapter2<CommonInfo> {
	private long forumId;
	public PostListAdapter(MarketBaseActivity context, List<CommonInfo> items,
			ListView lv, long fid) {
		super(context, items, lv);
		this.forumId = fid;
		setAutoLoad(true);
		setHasMore(true);
	}

	@Override
	protected PageRootView createItem(int position, PageRootView view) {
		CommonInfo info = items2.get(position);
		CommonInfoHolder2 holder = null;
		if (view == null) {
			holder = new CommonInfoHolder2(getActivity4(), info, getImageLoader());
		} else {
			holder = (CommonInfoHolder2) view;
		}
		holder.bind(info);
		
		return holder;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView) parent;
		// Header rows shift adapter positions, so they are subtracted to map the tap onto items.
		position -= lv.getHeaderViewsCount();
		
		// Taps that come within the interval passed to ViewUtils.isRepeatedClick are ignored.
		if(ViewUtils.isRepeatedClick(1000)){
			return;
		}
		// Taps past the last item, such as on a footer row, are ignored.
		if (position >= getItems().size()) {
			return;
		}
		
		StatsReporter.report(1342570498L);
		CommonInfo info = (CommonInfo) getItem(position);
		Intent intent = new Intent(getActivity4(),PostDetailsActivity.class);
		intent.putExtra("POST_INFO", info);
		getActivity4().startActivity(intent);
	}

	@Override
	protected int requestPage(List<CommonInfo> s, List<AppBaseInfo2> abiList,
			int page, final int pageSize) {
		//获取当前条目，传入仅提交参数使用
		List<CommonInfo> items= getItems();
		// The last loaded item's comment id tells the request where to continue, so at least one
		// item must already be loaded.
		final CommonInfo item = items.get(items.size() - 1);
		
		UserThreadReplyListTask task = new UserThreadReplyListTask(getActivity4());
		// A forumId of -1 sends null in place of the forum id.
		return forumId == -1 ?
				task.withParams(page, pageSize, null, item.getCommentId()).withItems(s).send() :
				task.withParams(page, pageSize, forumId, item.getCommentId()).withItems(s).send();
		
	}
	@Override
	protected void applyItems(List<? extends CommonInfo> items) {
		super.applyItems(items);
		// hasMore is set to true again after every applied page.
		setHasMore(true);
	}
	@Override
	public boolean isSameItem(CommonInfo i, CommonInfo j) {
		if (i == null) {
			return false;
		}
		// Both the info id and the comment id must match; a null first item never matches.
		return i.getInfoId() == j.getInfoId()
				&& i.getCommentId() == j.getCommentId();
	}
	@Override
	protected boolean isPageFull(int loaded, int requested) {
		// Any non-empty result counts as a full page whatever size was requested: 3 loaded out of
		// 20 requested is full.
		return loaded > 0;
	}

}
