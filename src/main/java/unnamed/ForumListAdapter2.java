/*
 * Paged list of forum threads that requests each page through UserThreadListTask, shows every
 * entry in a NoTitleInfoHolder, and has automatic loading switched on from construction.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * 论坛贴出列表适配器
 */
public class ForumListAdapter2 extends BaseInfoListAdapter {
	private long forumId;
	public ForumListAdapter2(MarketBaseActivity context, List<CommonInfo> items,
			ListView lv, long forumid) {
		super(context, items, lv);
		this.forumId = forumid;
		setAutoLoad(true);
	}
	
	@Override
	protected int requestPage(List<CommonInfo> s, List<AppBaseInfo2> abiList,
			int page, int pageSize) {
		UserThreadListTask task = new UserThreadListTask(getActivity4());
		// A forumId of -1 sends the request without a forum id; any other value is added as a
		// third parameter.
		return forumId == -1 ?
				task.withParams(page, pageSize).withItems(s).send() :
				task.withParams(page, pageSize, forumId).withItems(s).send();
	}
	
	@Override
	protected PageRootView createItem(int position, PageRootView view) {
		CommonInfo info = items2.get(position);
		NoTitleInfoHolder holder = null;
		// A recycled view is cast to NoTitleInfoHolder and rebound to the info at this position.
		if (view == null) {
			holder = new NoTitleInfoHolder(getActivity4(),
					info, getImageLoader());
		} else {
			holder = (NoTitleInfoHolder) view;
		}
		holder.bindInfo(info);
		return holder;
	}
	
	@Override
	public boolean isSameItem(CommonInfo i, CommonInfo j) {
		if (i == null) {
			return true;
		}
		// Two items count as the same when their info ids are equal.
		return i.getInfoId() == j.getInfoId();
	}

	@Override
	public String getCachePath() {
		return null;
	}

}
