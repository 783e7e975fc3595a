/*
 * Flattens one ForumPageData into a single mixed list for a two-column RecyclerView grid and opens
 * the matching screen on tap. fillItems puts the entries list in as one element, then adds
 * recommended forums, common posts, and hot, new and top forums, each non-empty section after a
 * HeaderItem. getItemViewType classifies each element by its class, and the create, bind and span
 * methods all switch on that type. setData refills the list and notifies the adapter while holding
 * a lock on the list itself.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.GameForumMoreActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 智友推荐的Adapter
 * 
 * 
 */
public class ZhiyooFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements SpanSizeProvider {
	private MarketBaseActivity activity;
	private List<Object> items;
	private View emptyView;

	public ZhiyooFeedAdapter(MarketBaseActivity activity, ForumPageData data) {
		this(activity, data, null);
	}

	public ZhiyooFeedAdapter(MarketBaseActivity activity, ForumPageData data, View emptyView) {
		this.activity = activity;
		this.items = new ArrayList<Object>();
		this.emptyView = emptyView;
		fillItems(data);
	}

	@Override
	public int getSpanSize(int position) {
		int viewType = getItemViewType(position);
		// The entries row, headers and posts take the whole row of 2 columns. Forums and
		// placeholders take one column each, so forums sit two to a row.
		return (viewType == 0 || viewType == 1
				|| viewType == 3) ? getColumnSpan() : 1;
	}

	public void setData(ForumPageData data) {
		synchronized (items) {
			fillItems(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	// 0:入口列表 1:分组标题 2:版块 3:帖子 4:占位
	@Override
	public int getItemViewType(int position) {
		// The entries list is stored whole as one element and is recognized only as an ArrayList.
		// Null marks a placeholder, and any other class throws IllegalArgumentException.
		Object data = items.get(position);
		if (data instanceof ArrayList) {
			return 0;
		} else if (data instanceof HeaderItem) {
			return 1;
		} else if (data instanceof ForumInfo) {
			return 2;
		} else if (data instanceof CommonInfo) {
			return 3;
		} else if (data == null) {
			return 4;
		} else {
			throw new IllegalArgumentException("有未处理的数据类型:" + data.getClass().getName());
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object data = items.get(position);
		int viewType = getItemViewType(position);
		// Types 0 and 4 have nothing to bind, because their views are fixed when they are created.
		if (viewType == 2) {
			ForumItemHolder itemHolder = (ForumItemHolder) holder;
			itemHolder.bind((ForumInfo) data);
			itemHolder.onShow();
		} else if (viewType == 1) {
			TagViewHolder itemHolder = (TagViewHolder) holder;
			itemHolder.bind((HeaderItem) data);
		} else if (viewType == 3) {
			CommonItemHolder itemHolder = (CommonItemHolder) holder;
			itemHolder.bind((CommonInfo) data);
			itemHolder.onShow();
		}
		// Every bound row, whatever its type, gets a listener holding that row's type and data.
		holder.itemView.setOnClickListener(new FeedClickListener(viewType, data));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			// The entries row shows the view given at construction. Without one, a blank View is
			// created on first use and kept in emptyView for later calls.
			if (emptyView == null) {
				emptyView = new View(activity);
			}
			return new RecyclerView.ViewHolder(emptyView) {
			};
		} else if (viewType == 1) {
			View view = activity.inflateView(2131427633, parent,
					false);
			TagViewHolder holder = new TagViewHolder(view, activity);
			// The holder is stored as the view's tag so updateSelection can find it from the view.
			view.setTag(holder);

			holder.setLabelBackground(activity.getThemeDrawable(2131231066));
			holder.setLabelMargins(activity.getThemeDimenPixelSize(2131165971),
					activity.getThemeDimenPixelSize(2131165970));
			holder.setLabelTextColor(activity.getColorRes(2131100112));
			holder.setTagTextColor(activity.getThemeColorStateList(2131099861));
			holder.setBackgroundDrawable(activity.getDrawableRes(2131230905));
			holder.setDividerVisible(true);
			return holder;
		} else if (viewType == 2) {
			View view = activity.inflateView(2131427519, parent, false);
			return new ForumItemHolder(view, activity);
		} else if (viewType == 3) {
			View view = activity.inflateView(2131427520, parent, false);
			return new CommonItemHolder(view, activity);
		} else if (viewType == 4) {
			RelativeLayout container = new RelativeLayout(activity);

			View placeholder = new View(activity);
			placeholder.setBackgroundResource(2131230883);
			container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT,
					activity.getThemeDimenPixelSize(2131165736));

			return new RecyclerView.ViewHolder(container) {
			};
		} else {
			throw new IllegalArgumentException("不存在的数据类型:" + viewType);
		}
	}

	/**
	 * 填充显示数据
	 * 
	 * @param data
	 */
	private void fillItems(ForumPageData data) {
		items.clear();

		if (data.getEntries().size() > 0) {
			items.add(data.getEntries());
		}

		if (data.getForums().size() > 0) {
			HeaderItem recommendedHeaderItem = new HeaderItem();
			// Header types are 4 for recommended forums, 5 for common posts, 1 for hot, 2 for new
			// and 3 for top. FeedClickListener opens the more-forums screen only for types 1 to 3.
			recommendedHeaderItem.setType(4);
			recommendedHeaderItem.setTitle(activity.getString(2131559115));
			items.add(recommendedHeaderItem);
			items.addAll(data.getForums());
			// Forums fill one column each, so 1 or 3 recommended forums leave one cell of the last
			// row empty; a null placeholder fills that cell.
			if (data.getForums().size() == 1 || data.getForums().size() == 3) {
				items.add(null);
			}
		}

		if (data.getCommonInfos().size() > 0) {
			HeaderItem commonHeaderItem = new HeaderItem();
			commonHeaderItem.setType(5);
			commonHeaderItem.setTitle(activity.getString(2131559118));
			items.add(commonHeaderItem);

			items.addAll(data.getCommonInfos());
		}

		if (data.getHotForums().size() > 0) {
			HeaderItem hotForumsHeaderItem = new HeaderItem();
			hotForumsHeaderItem.setTitle(activity.getString(2131559117));
			hotForumsHeaderItem.setType(1);
			items.add(hotForumsHeaderItem);

			items.addAll(data.getHotForums());
		}

		if (data.getNewForums().size() > 0) {
			HeaderItem newForumsHeaderItem = new HeaderItem();
			newForumsHeaderItem.setTitle(activity.getString(2131559119));
			newForumsHeaderItem.setType(2);
			items.add(newForumsHeaderItem);

			items.addAll(data.getNewForums());
		}

		if (data.getTopForums().size() > 0) {
			HeaderItem topForumsHeaderItem = new HeaderItem();
			topForumsHeaderItem.setTitle(activity.getString(2131559116));
			topForumsHeaderItem.setType(3);
			items.add(topForumsHeaderItem);

			items.addAll(data.getTopForums());
		}
	}

	public Object getItemAt(int i) {
		// Out-of-range indices give null, which is also the value a placeholder holds, so null
		// alone does not tell the two apart.
		if (i < 0 || i >= getItemCount())
			return null;
		return items.get(i);
	}

	public void updateSelection(View selectedView, int selectedPos) {
		if (selectedView != null && selectedView.getTag() instanceof TagViewHolder) {
			TagViewHolder holder = (TagViewHolder) selectedView.getTag();
			// Only views tagged with a TagViewHolder, which means header rows, are touched, and
			// the label visibility is set only when it differs from selectedPos.
			if (holder.getLabelVisibility() != selectedPos) {
				holder.setLabelVisibility(selectedPos);
			}

		}

	}

	class FeedClickListener implements View.OnClickListener {
		private int viewType;
		private Object data;

		public FeedClickListener(int viewType, Object data) {
			this.viewType = viewType;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			// Taps that ClickGuard.isRepeatedClick(1000) reports as repeated are dropped before
			// any statistics or navigation happen.
			if (ClickGuard.isRepeatedClick(1000)) {
				return;
			}
			if (data instanceof HeaderItem) {
				HeaderItem headerItem = (HeaderItem) data;
				if (headerItem.getType() == 2
						|| headerItem.getType() == 1
						|| headerItem.getType() == 3) {
					StatsReporter.report(1342177284L);
					Intent intent = new Intent();
					intent.setClass(activity, GameForumMoreActivity.class);
					// The header type itself is sent as FORUM_ID, so the more-forums screen
					// receives 1, 2 or 3, and its result comes back under request code 1000.
					intent.putExtra("FORUM_ID", headerItem.getType());
					intent.putExtra("FORUM_TITLE", headerItem.getTitle());
					activity.startActivityForResult(intent, 1000);
				}
			} else if (data instanceof CommonInfo) {
				CommonInfo commonInfo = (CommonInfo) data;
				StatsReporter.report(1342177283L);
				Intent postItem = new Intent(activity, PostDetailsActivity.class);
				postItem.putExtra("POST_INFO", commonInfo);
				activity.startActivity(postItem);
			} else if (data instanceof ForumInfo) {
				ForumInfo forumInfo = (ForumInfo) data;
				// The statistics id depends on whether the forum is selected; navigation is the
				// same either way.
				StatsReporter.report(forumInfo.isSelected() ? 1342177282L
						: 1342177285L);
				Intent intent = new Intent();
				intent.setClass(activity, ForumDetailsActivity.class);
				intent.putExtra("FORUM_ID", forumInfo.getForumId());
				intent.putExtra("FORUM_TITLE", forumInfo.getTitle());
				activity.startActivityForResult(intent, 1000);
			}
		}

	}

	@Override
	public int getColumnSpan() {
		return 2;
	}

}
