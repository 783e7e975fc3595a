/*
 * Builds the community tab of an app details page as a single list. In cascade mode, loadData
 * fetches the first 20 threads of the app's forum, and the adapter pages more on demand. Otherwise
 * the tab is a preview: at most three threads, then news and raider sections taken from the
 * AppInfo and kept in mItemList. loadData must fill the lists before onLoaded wraps them in
 * CommunityAdapter. A cache listener later swaps in refreshed threads and blocks load-more while
 * the cache is expired.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.zhiyoo.ForumNewListInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.zhiyoo.ForumThreadListProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooJSONProtocol;
import com.priravan.market.ui.adapter.zhiyoo.VoteAdapterF;
import com.priravan.market.ui.holder.AppCommunityHeaderHolder;
import com.priravan.market.ui.holder.AppIntroductionNewsHolder;
import com.priravan.market.ui.holder.AppIntroductionRaiderHolder;
import com.priravan.market.ui.widget.ObservableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DetailCommunityView extends BaseDetailsView {

	/**
	 * Holds at most one header row, the one shown above the topics; getItem reads index 0.
	 */
	private List<HeaderInfo> mHeaderList = new ArrayList<HeaderInfo>();

	private List<NewStyleTopicInfo> mTopicList = new ArrayList<NewStyleTopicInfo>();
	
	private ObservableListView mListView;
	
	private CommunityAdapter mAdapter;

	/**
	 * Keeps a load-more block requested before the adapter exists, so onLoaded can pass it on.
	 */
	private AtomicBoolean mBlocked = new AtomicBoolean(false);

	/**
	 * Preview rows shown after the topics: for news and then raider, a header followed by up to
	 * three items.
	 */
	private List<BaseInfo> mItemList = new ArrayList<BaseInfo>();

	/**
	 * True shows the full paged thread list; false shows the short preview with news and raider
	 * sections.
	 */
	private boolean mIsCascade = false;

	public DetailCommunityView(DetailsGroup detailsGroup, AppInfo info, boolean isCascade) {
		super(detailsGroup, info);
		mIsCascade = isCascade;
	}
	
	@Override
	public View getView() {
		return mListView;
	}

	@Override
	public void onLoaded() {
		// The adapter is created here rather than in initView, because initView runs while this
		// class's fields, including mTopicList, are still unassigned.
		mAdapter = new CommunityAdapter(getActivity(), mTopicList, mListView);
		// Paging is enabled only in cascade mode, matching getNextPageData, which returns null
		// otherwise.
		mAdapter.setMoreEnabled(mIsCascade);
		mAdapter.setToEndEnabled(true);
		mAdapter.blockLoadMore(mBlocked.get());
		mAdapter.startObserver();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onActivityFinish() {
		if (mAdapter != null) {
			// Stops the adapter's observer before the base class drops the group reference.
			mAdapter.stopObserve();
		}
		super.onActivityFinish();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void currentTabClicked() {
	}

	@Override
	public void initView() {

		// Only base-class state is usable here, since this runs from the super constructor.
		mListView = new ObservableListView(getActivity());
		mListView.setId(R.id.id_stickynavlayout_contentview);
		mListView.setTouchInterceptionViewGroup(getDetailsGroup().getStickyNavLayout());
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setFadingEdgeLength(0);
		mListView.setBottomOverlay(null);
	}

	@Override
	public void onActivityConfigurationChanged(boolean isPortrait) {
		
	}
	
	/**
	 * In cascade mode this only stores the info; in preview mode it rebuilds mItemList. For
	 * example, 5 news and 2 raider items give a type 1 header with hasMore true, 3 news, a type 2
	 * header with hasMore false and 2 raider items, 7 rows in all.
	 */
	public void setAppInfo(AppInfo info, boolean isNeedChange) {
		if (info != null) {
			setAppInfo(info);
			if (!mIsCascade) {
				mItemList.clear();
				if (getAppInfo().getNewsList() != null
						&& getAppInfo().getNewsList().size() > 0) {
					List<AreaItemInfo> newsList = getAppInfo().getNewsList();
					// hasMore is true when more than the three shown items exist.
					mItemList.add(createHeaderInfo(getAppInfo(), newsList.size() > 3, 1));
					int min = Math.min(3, newsList.size());
					mItemList.addAll(newsList.subList(0, min));
				}
				if (getAppInfo().getRaiderList() != null
						&& getAppInfo().getRaiderList().size() > 0) {
					List<AreaItemInfo> raiderList = getAppInfo().getRaiderList();
					mItemList.add(createHeaderInfo(getAppInfo(), raiderList.size() > 3, 2));
					int min = Math.min(3, raiderList.size());
					mItemList.addAll(raiderList.subList(0, min));
				}
				// The refresh is requested only once the adapter exists and the caller asks for
				// it.
				if (mAdapter != null && isNeedChange) {
					getActivity().refreshAdapterViewSafe(mAdapter);
				}
			}
		}
	}

	public HeaderInfo createHeaderInfo(AppInfo info, boolean hasMore, int type) {
		HeaderInfo header = new HeaderInfo();
		header.setType(type);
		header.setAppInfo(info);
		header.setHasMore(hasMore);
		return header;
	}

	@Override
	public boolean loadData(String path) {

		ForumNewListInfo output = new ForumNewListInfo();
		ForumThreadListProtocol protocol = new ForumThreadListProtocol(getActivity());
		protocol.setOnCacheRefreshListener(new CommunityCacheListener());
		// request returns the result code directly, and the protocol is asked for the first 20
		// threads starting at 0.
		int resultCode = protocol.setInput(0, 20, getAppInfo().getForumId(), 0, 0, 1, true, 2).setOutput(output).request();
		// Old topics and the old header are cleared even if the request failed.
		mTopicList.clear();
		mHeaderList.clear();
		if (mIsCascade) {
			// In cascade mode all threads are kept. A server error returns false, while any other
			// non-200 code returns true with an empty topic list.
			if (resultCode == 200) {
	    		List<NewStyleTopicInfo> forumList = output.getForumList();
	    		if (forumList != null && forumList.size() > 0) {
	    			mTopicList.addAll(forumList);
					mHeaderList.add(0, createHeaderInfo(getAppInfo(), forumList.size() > 3, 0));
	    		}
			} else if (ZhiyooJSONProtocol.isServerError(resultCode)) {
				return false;
			}
			return true;
		} else {
			if (resultCode == 200) {
				List<NewStyleTopicInfo> forumList = output.getForumList();
				if (forumList != null && forumList.size() > 0) {
					// Preview keeps at most three topics: 20 threads give 3 topics and a header
					// with hasMore true.
					int min = Math.min(forumList.size(), 3);
					mTopicList.addAll(forumList.subList(0, min));
					mHeaderList.add(0, createHeaderInfo(getAppInfo(), forumList.size() > 3, 0));
				}
			}
			// The news and raider rows are rebuilt without refreshing the adapter, since onLoaded
			// has not yet attached it.
			setAppInfo(getAppInfo(), false);
		}
		return true;
	}
	
	class CommunityCacheListener implements JSONProtocol.OnCacheRefreshListener {
		@Override
		public void onCacheExpired() {
			// Expiry blocks paging only in cascade mode, either on the adapter or through mBlocked
			// until onLoaded applies it.
			if (mIsCascade) {
				if (mAdapter != null) {
					mAdapter.blockLoadMore(true);
				} else {
					mBlocked.set(true);
				}
			}
		}

		@Override
		public void onCacheRefreshed(int result, Object... output) {
			if (result == 200 && output != null && output.length > 0) {
				final List<NewStyleTopicInfo> forumList = ((ForumNewListInfo)output[0]).getForumList();
				if (forumList != null && forumList.size() > 0) {
					// The lists the adapter reads are replaced through the activity's post, not
					// directly on the thread that delivers this callback.
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							mTopicList.clear();
							mHeaderList.clear();
							if (mIsCascade) {
								mTopicList.addAll(forumList);
							} else {
								int min = Math.min(forumList.size(), 3);
								mTopicList.addAll(forumList.subList(0, min));
							}
							// Added after clearing, so the list again holds exactly one header.
							mHeaderList.add(createHeaderInfo(getAppInfo(), forumList.size() > 3, 0));
							// Any pending block is cleared so that an adapter built later starts
							// unblocked.
							mBlocked.set(false);
							if (mAdapter != null) {
								mAdapter.setData(mTopicList);
								mAdapter.unblockLoadMore();
							}
						}
					});
				}
			}
		}
	}

	public boolean isHasNewsAndRaider() {
		return mItemList != null && mItemList.size() > 0;
	}
	
	public boolean isHasTopic() {
		return mTopicList != null && mTopicList.size() > 0;
	}

	@Override
	public boolean hasContent() {
		// Cascade mode counts only topics; preview mode has content if either topics or news and
		// raider rows exist.
		if (mIsCascade) {
			return isHasTopic();
		}
		return isHasNewsAndRaider() || isHasTopic();
	}

	/**
	 * Puts a header row before the topics and, in preview mode, appends the mItemList rows after
	 * them, using three extra view types.
	 */
	class CommunityAdapter extends VoteAdapterF {

		public static final int TYPE_HEADER = 49;

		public static final int TYPE_NEWS = 47;

		public static final int TYPE_RAIDER = 48;

		public CommunityAdapter(MarketBaseActivity activity, List<? extends NewStyleTopicInfo> data, ListView listView) {
			super(activity, data, listView);
		}
		
		public void blockLoadMore(boolean block) {
			if (block) {
				blockLoadMore();//阻塞加载更多
			} else {
				unblockLoadMore();//恢复加载更多
			}
		}

		@Override
		protected JSONProtocol getNextPageData(List<NewStyleTopicInfo> output,
				List<BannerInfo> bannerList, int start, int count) {

			// Each new page is written into the caller's output list, which is wrapped in a
			// ForumNewListInfo.
			if (mIsCascade) {
				ForumThreadListProtocol protocol = new ForumThreadListProtocol(getActivity());
				protocol.setPath(PathAnalysis.getPath());
				ForumNewListInfo maimiInfo = new ForumNewListInfo();
				maimiInfo.setForumList(output);
				return protocol.setInput(
						start, count,//起始位置，获取数量
						getAppInfo().getForumId(),//forumId
						0, 0,
						1,
						false,
						2
				).setOutput(maimiInfo);
			}
			return null;
		}

		@Override
		protected int getItemViewTypeCount() {
			// The three extra types are the header, news and raider rows.
			return super.getItemViewTypeCount() + 3;
		}

		@Override
		protected int getContentItemViewType(int position) {
			Object item = getItem(position);
			if (item == null) {
				return super.getContentItemViewType(position);
			}
			if (item instanceof HeaderInfo) {
				return TYPE_HEADER;
			} else if (item instanceof AreaItemInfo) {
				// Data type 2 is shown as news and 1 as raider; any other type falls back to the
				// base view type.
				if (((AreaItemInfo)item).getDataType() == 2) {
					return TYPE_NEWS;
				}
				if (((AreaItemInfo)item).getDataType() == 1) {
					return TYPE_RAIDER;
				}
			}
			return super.getContentItemViewType(position);
		}
		
		@Override
		public boolean isTopLineVisible(int position) {
			if (position == TYPE_HEADER) {
				return false;
			}
			return true;
		}

		@Override
		public Object getItem(int position) {
			// In cascade mode, row 0 is the header and row n is topic n-1. In preview mode with 3
			// topics, row 0 is the header, rows 1 to 3 are topics, and row 4 maps to mItemList
			// index 0 (4-3-1). With no topics, rows index mItemList directly.
			if (mIsCascade) {
				if (position == 0) {
					return mHeaderList.get(0);
				}
				return super.getItem(position - 1);
			}
			if (mItems.size() > 0) {
				if (position == 0) {
					return mHeaderList.get(0);
				}
				if (position - 1 < mItems.size()) {
					return super.getItem(position - 1);
				}
				return mItemList.get(position - mItems.size() - 1);
			}
			return mItemList.get(position);
		}

		@Override
		public int getItemCount() {
			if (mIsCascade) {
				// For example, 3 topics plus 1 header plus 7 preview rows gives 11 rows in preview
				// mode.
				return super.getItemCount() + mHeaderList.size();
			}
			return super.getItemCount() + mHeaderList.size() + mItemList.size();
		}

		@Override
		public boolean isFirstiLine() {
			return false;
		}
		
		@Override
		protected ImageItem getHolder(int position, ImageItem holder) {
			// Positions outside the row count get no holder.
			if (position < 0 || position >= getItemCount()) {
				return null;
			}
			switch (getContentItemViewType(position)) {
			case TYPE_NEWS:
				return getNewsHolder(position, holder);
				
			case TYPE_RAIDER:
				return getRaiderHolder(position, holder);
				
			case TYPE_HEADER:
				return getHeaderHolder(position, holder);
			}
			return super.getHolder(position, holder);
		}

		public ImageItem getNewsHolder(int position, ImageItem holder) {
			Object item = getItem(position);
			if (!(item instanceof AreaItemInfo)) {
				return null;
			}
			AreaItemInfo newsInfo = (AreaItemInfo) item;
			AppIntroductionNewsHolder newsHolder = null;
			if (holder != null) {
				// A recycled holder is rebound to the new item; otherwise a fresh holder is
				// created.
				newsHolder = ((AppIntroductionNewsHolder) holder);
				newsHolder.setData(newsInfo, getAppInfo());
			}
			else {
				newsHolder = new AppIntroductionNewsHolder((AppDetailsActivity) getActivity(), newsInfo, getAppInfo());
			}
			newsHolder.setBottomLayoutVisible(true);
			newsHolder.setPosition(position);
			newsHolder.setupHolder();
			return newsHolder;
		}

		public ImageItem getRaiderHolder(int position, ImageItem holder) {
			Object item = getItem(position);
			if (!(item instanceof AreaItemInfo)) {
				return null;
			}
			AreaItemInfo newsInfo = (AreaItemInfo) item;
			AppIntroductionRaiderHolder newsHolder = null;
			if (holder != null) {
				newsHolder = ((AppIntroductionRaiderHolder) holder);
				newsHolder.setData(newsInfo, getAppInfo());
			}
			else {
				newsHolder = new AppIntroductionRaiderHolder((AppDetailsActivity) getActivity(), newsInfo, getAppInfo());
			}
			newsHolder.setBottomLayoutVisible(true);
			newsHolder.setPosition(position);
			newsHolder.setupHolder();
			return newsHolder;
		}

		public ImageItem getHeaderHolder(int position,
				ImageItem holder) {
			Object item = getItem(position);
			if (!(item instanceof HeaderInfo)) {
				return null;
			}
			// Only HeaderInfo rows reach this point, so any other item returns null.
			HeaderInfo headerInfo = (HeaderInfo)item;
			AppCommunityHeaderHolder headerHolder = null;
			if (holder != null) {
				headerHolder = (AppCommunityHeaderHolder) holder;
				headerHolder.setData(headerInfo);
			}
			else {
				headerHolder = new AppCommunityHeaderHolder(getActivity(), headerInfo);
			}
			headerHolder.setPosition(position);
			headerHolder.setupHolder();
			return headerHolder;
		}

		@Override
		protected CharSequence getCenterInfoText(int position,
				AppInfo info) {
			return null;
		}
	}

	/**
	 * A row that introduces a section: type 0 for topics, 1 for news and 2 for raider, as set by
	 * createHeaderInfo callers.
	 */
	public class HeaderInfo extends BaseInfo {

		private int mType;

		private boolean mHasMore;
		
		private AppInfo mInfo;
		
		public void setType(int type) {
			mType = type;
		}

		public void setHasMore(boolean hasMore) {
			mHasMore = hasMore;
		}

		public void setAppInfo(AppInfo info) {
			mInfo = info;
		}

		public int getType() {
			return mType;
		}

		public boolean isHasMore() {
			return mHasMore;
		}

		public AppInfo getAppInfo() {
			return mInfo;
		}
	}

	@Override
	public void onActivityForResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only OK results act. Code 3843 resumes a vote, and 3841 refreshes the vote using the
			// thread and choice ids from the intent, with -1 when an id is absent.
			if (requestCode == 3843) {
				if (mAdapter != null) {
					mAdapter.continueVote();
				}
			} else if (requestCode == 3841) {
				if (mAdapter != null) {
					mAdapter.refreshVoteData(data.getLongExtra("TID", -1), data.getIntExtra("choiceID", -1), null);
				}
			}
		}
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public int getDetailOpNode() {
		// Fixed node ids reported for this tab.
		return 17825797;
	}

	@Override
	public int getDetailUiNode() {
		return 18415616;
	}
}
