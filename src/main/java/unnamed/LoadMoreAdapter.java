/*
 * Backs a list whose rows arrive in pages. The constructor seeds itemList and sets hasMore from
 * the seed's size. Each onLoadMore then calls the subclass's fetchItems from offset loadedCount
 * and applies the results on the service's handler thread: it appends deduplicated rows, adds
 * extra AppBaseInfo2 entries to pageItems and renumbers them. A second posted step recomputes
 * hasMore; on a failed status it pauses loading and swaps the footer's layouts until
 * onRetryClicked resumes. paused and hasMore are volatile, so changes made inside the posted steps
 * are visible to other threads that read them.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.RecentGameService;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Paged list adapter: keeps the rows shown so far in itemList, asks subclasses for more through
 * fetchItems, and switches the footer between loading, retry and end views as pages arrive or
 * fail.
 */
public abstract class LoadMoreAdapter<Data> extends AdapterHost implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Rows shown so far after hidden items and duplicates are dropped, so loadedCount can be
	 * larger than its size.
	 */
	protected List<Data> itemList;
	private volatile boolean hasMore;
	private volatile boolean paused = false;
	private View loadMoreView;
	private View endView;
	private Button retryButton;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	protected Context adapterContext;
	protected RecentGameService service;
	/**
	 * 已经加载到列表的数量
	 * */
	protected int loadedCount;
	/**
	 * Extra AppBaseInfo2 entries collected across pages. The list is created lazily on the first
	 * non-empty appendItems call and is copy-on-write, so an iteration sees a snapshot even if
	 * entries are added meanwhile.
	 */
	protected CopyOnWriteArrayList<AppBaseInfo2> pageItems;

	public LoadMoreAdapter(Context context, List<? extends Data> items,
			ListView list, RecentGameService service) {
		super(context);
		this.adapterContext = context;
		this.service = service;
		this.itemList = new ArrayList<Data>();
		hasMore = true;
		if (items != null) {
			addItems(items);
			// loadedCount takes the raw input size, not the number actually added. A seed shorter
			// than getPageSize() is treated as the last page, so 12 items against a page size of
			// 20 clears hasMore.
			loadedCount = items.size();
			if (loadedCount < getPageSize()) {
				hasMore = false;
			} else {
				hasMore = true;
			}
		}
		if (list != null) {
			setListView(list);
			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);
		}
		// Inflates the footer now, so retryButton, loadingLayout and errorLayout exist before
		// onLoadMore's posted step or onRetryClicked touch them.
		getMoreView(0, null, null);
	}

	protected List<Data> getItems() {
		return itemList;
	}

	protected AppManager getAppManager() {
		return AppManager.getInstance(adapterContext);
	}

	@Override
	public boolean isSlideEnabled() {
		return true;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void setListView(AbsListView list) {
		super.setListView(list);

		boolean isMarketList = list instanceof MarketListView;
	}

	public void pauseLoading() {
		paused = true;
	}

	public void resumeLoading() {
		paused = false;
	}

	/**
	 * Linear scan with isSameItem, so each add costs time proportional to the rows already held.
	 * Because the base isSameItem returns false, every item is added unless a subclass overrides
	 * it.
	 */
	private boolean addIfAbsent(Data item) {
		boolean exist = false;
		int i = 0;
		while (i < itemList.size()) {
			if (isSameItem(item, itemList.get(i))) {
				exist = true;
				break;
			} else {
				i++;
			}
		}
		if (!exist) {
			return itemList.add(item);
		}
		return false;
	}

	public boolean isSameItem(Data item1, Data item2) {
		return false;
	}

	protected boolean isHidden(Data item) {
		return false;
	}

	@Override
	public void refreshItemViews() {
		try {
			List<PageRootView> views = getItemViews();
			for (int i = 0; i < views.size(); i++) {
				PageRootView view = views.get(i);
				// Only views implementing RefreshableItem are refreshed; an
				// IndexOutOfBoundsException during the loop is logged instead of thrown.
				if (view instanceof RefreshableItem) {
					((RefreshableItem) view).refresh();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}

	protected int addItems(List<? extends Data> items) {
		if (items == null) {
			return 0;
		}

		int addCount = 0;
		// Iterates a copy, so the caller's list is read once up front; hidden items are skipped
		// and are neither added nor counted.
		List<? extends Data> newItems = new ArrayList<Data>(items);

		for (Data item : newItems) {
			if (isHidden(item)) {
				continue;
			}
			if (addIfAbsent(item)) {
				addCount++;
			}
		}

		return addCount;
	}

	/**
	 * 加载请求的item，如果数据没有加载，返回null
	 * */
	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null rather than an exception, and getContentView relies on
		// this to hand back convertView unchanged.
		if (position < 0 || position >= itemList.size()) {
			return null;
		}

		return itemList.get(position);
	}

	@Override
	public int getDataCount() {
		return itemList.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a slot rather than a particular item and changes when
		// rows shift.
		return position;
	}

	@Override
	protected int getTypeCount(int viewType) {
		return 3;
	}

	@Override
	protected int getPreloadCount() {
		return 1;
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	protected View getContentView(int position, View convertView, ViewGroup parent) {
		Object content = getItem(position);

		if (content != null) {
			return super.getContentView(position, convertView, parent);
		} else {
			return convertView;
		}
	}

	@Override
	public void setTitleMarquee(TextViewHolder titleView, boolean isRunning) {
		// The marquee change is wrapped in lockLayout and unlockLayout on the card; if the content
		// is not a BaseAppCardView, the super call is skipped entirely.
		BaseAppCardView cardView = null;
		if (titleView != null && titleView.getContent() instanceof BaseAppCardView) {
			cardView = (BaseAppCardView) titleView.getContent();
		}
		if (cardView != null) {
			cardView.lockLayout();
			super.setTitleMarquee(titleView, isRunning);
			cardView.unlockLayout();
		}
	}

	@Override
	public View getMoreView(int position, View convertView, ViewGroup parent) {
		// Built once and cached; later calls ignore position and convertView and return the same
		// footer view.
		if (loadMoreView == null) {
			loadMoreView = View.inflate(adapterContext, R.layout.app_list_more_item, null);
			retryButton = (Button) loadMoreView.findViewById(R.id.retry_button);
			loadingLayout = (RelativeLayout) loadMoreView
					.findViewById(R.id.show_more_loading_layout);
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRetryClicked();
				}
			});

			MarketImageView imageView = new MarketImageView(adapterContext);
			imageView.setImageDrawable(adapterContext.getResources().getDrawable(
					R.drawable.refresh_btn_icon));
			errorLayout = (RelativeLayout) loadMoreView.findViewById(R.id.show_more_error_text);
			TextView errorTextView = (TextView) loadMoreView.findViewById(R.id.load_text);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The refresh icon is placed to the right of the load_text view inside the error
			// layout.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, errorTextView.getId());
			errorLayout.addView(imageView, layoutParams);
		}
		return loadMoreView;
	}

	@Override
	protected void runInBackground(final Runnable methodInBackground, final Runnable methodAfter) {
		// doWork runs methodInBackground at background thread priority and returns null;
		// onPostExecute then runs methodAfter with that null result.
		TaskExecutor.getInstance().execute(new BackgroundTask() {
			@Override
			protected boolean doInBackground(Object... params) {
				return false;
			}

			protected Void runBackgroundWork() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				methodInBackground.run();
				return null;
			}

			protected void onProgress(Void... values) {

			}

			@Override
			protected void onPostExecute(Object result) {
				onDone((Void) result);
			}

			protected void onDone(Void result) {
				methodAfter.run();
			}

			@Override
			protected Object doWork() {
				return runBackgroundWork();
			}

			@Override
			protected void onProgressUpdate(Object[] values) {
				onProgress((Void[]) values);
			}
		});
	}

	protected void onRetryClicked() {
		// Undoes the layout swap made when a load fails and clears paused, so shouldLoad lets the
		// next load through.
		loadingLayout.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		resumeLoading();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// loadingLayout is assigned together with retryButton in getMoreView, so the null check on
		// retryButton covers both.
		if (retryButton != null && loadingLayout.getVisibility() == View.VISIBLE) {
			retryButton.setBackgroundResource(R.drawable.refresh_btn_corners);
		}
	}

	@Override
	public View getEndView(int position, View convertView, ViewGroup parent) {
		if (endView == null) {
			endView = View.inflate(adapterContext, R.layout.app_list_end_item, null);
		}
		return endView;
	}

	@Override
	protected boolean shouldLoad(int pastState, int nowState) {
		// Only the paused flag decides; both state arguments are ignored.
		return !paused;
	}

	protected void adjustPositions(List<AppBaseInfo2> loadItems) {
		if (loadItems == null || loadItems.size() == 0) {
			return;
		}
		// Counts the pageItems entries whose getVersionCode() is 11 or 10, then shifts every newly
		// loaded entry's appId by that count; with two such entries, an appId of 5 becomes 7.
		int ctoReAppCount = 0;
		if (pageItems != null && pageItems.size() > 0) {
			for (AppBaseInfo2 info : pageItems) {
				if (info.getVersionCode() == 11 || info.getVersionCode() == 10) {
					ctoReAppCount++;
				}
			}
		}

		if (ctoReAppCount > 0) {
			for (AppBaseInfo2 loadInfo : loadItems) {
				loadInfo.setAppId(loadInfo.getAppId() + ctoReAppCount);
			}
		}
	}

	/**
	 * Runs on the background thread from runInBackground; the lists, the count and the other UI
	 * state are changed only inside the posted Runnables.
	 */
	@Override
	protected int onLoadMore(int startPosition, final int requestSize) {
		Logger.debug("Req onLoadMore before mLoadedCount：" + loadedCount
				+ " startPosition" + startPosition + " requestSize:"
				+ requestSize);
		// Vectors are synchronized, so the lists filled on this thread are read through locked
		// access in the step posted to the handler thread.
		final List<Data> loadedItems = new Vector<Data>(requestSize);
		final List<AppBaseInfo2> pageItemLists = new Vector<AppBaseInfo2>();
		// The offset sent is getLoadedCount(), not startPosition; startPosition appears only in
		// the log.
		final int fetched = fetchItems(loadedItems, pageItemLists,
				getLoadedCount(), requestSize);
		adjustPositions(pageItemLists);
		final int responseSize = countResponse(loadedItems, pageItemLists);

		int addCount = 0;
		final int[] added = new int[1];
		// The latch blocks this thread until the posted step has run, so added[0] is read only
		// after it is written. If the wait is interrupted, the interrupt flag is restored and
		// addCount may read 0.
		final CountDownLatch applied = new CountDownLatch(1);
		service.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (responseSize > 0) {
					// loadedCount grows by the raw response size even when addItems drops
					// duplicates or hidden rows, so the next offset follows the server's count: 20
					// returned with 2 duplicates adds 20 to loadedCount but only 18 rows.
					loadedCount += responseSize;
					added[0] = addItems(loadedItems);
					appendItems(pageItemLists);
					notifyDataSetChanged();
				}
				applied.countDown();
			}
		});
		try {
			applied.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		addCount = added[0];
		Logger.debug("Rsp onLoadMore after mLoadedCount " + loadedCount
				+ " addedCount:" + addCount + " responseSize:" + responseSize);
		service.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// A full page keeps hasMore true: 20 returned for 20 requested means more, while
				// 12 means the end. A failed status overrides this, keeping hasMore true and
				// pausing loading until retry.
				hasMore = isPageFull(responseSize, requestSize);
				if (!isSuccess(fetched)) {
					pauseLoading();
					hasMore = true;
					loadingLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		return addCount;
	}

	/**
	 * 加载到附属列表中
	 * 
	 * @param appLists
	 */
	protected void appendItems(List<AppBaseInfo2> appLists) {
		// Null or empty input returns before pageItems is created.
		if (appLists == null || appLists.size() <= 0) {
			return;
		} else {
			if (pageItems == null) {
				pageItems = new CopyOnWriteArrayList<AppBaseInfo2>();
			}
			pageItems.addAll(appLists);
			// refreshStatus and the renumbering run over all of pageItems, not just the new
			// entries.
			getAppManager().refreshStatus(pageItems);
			if (pageItems.size() <= 0) {
				return;
			}
			// 处理列表中的位置编号
			updateItemPositions(pageItems);
		}
	}

	protected void updateItemPositions(List<AppBaseInfo2> appLists) {
		if (appLists == null) {
			return;
		}
		// Numbering starts at the current row count, which already includes this page's rows
		// because appendItems runs after addItems. An entry is renumbered only if its appId is at
		// or past that count or it is already enabled, yet position advances for every entry; with
		// 40 rows and three qualifying entries, they get 40, 41 and 42.
		int position = itemList == null ? 0 : itemList.size();
		for (AppBaseInfo2 k : appLists) {
			if (k.getAppId() >= itemList.size() || k.isEnabled()) {
				k.setAppId(position);
				k.setEnabled(true);
			}
			position++;
		}
	}

	/**
	 * 由子类请求数据，返回请求的状态码
	 * 
	 * @param appLists
	 * @param requestSize
	 * @return
	 */
	protected abstract int fetchItems(List<Data> appLists,
			List<AppBaseInfo2> pageItems, int startposition, int requestSize);

	/**
	 * return the count returned
	 * 
	 * @param appLists
	 * @param pageItems
	 * @return
	 */
	protected int countResponse(List<Data> appLists,
			List<AppBaseInfo2> pageItems) {
		// Only the Data list is counted, so pageItems entries do not affect hasMore or loadedCount
		// unless a subclass overrides this.
		return appLists == null ? 0 : appLists.size();
	}

	protected int getLoadedCount() {
		return loadedCount;
	}

	/**
	 * 返回数量不少于请求数量时认为还有更多
	 * 
	 * @param resultReturned
	 * @param requestSize
	 * @return
	 */
	protected boolean isPageFull(int resultReturned, int requestSize) {
		return resultReturned >= requestSize;
	}

	/**
	 * 根据状态码判断请求是否成功
	 * 
	 * @param statusCode
	 * @return
	 */
	protected boolean isSuccess(int statusCode) {
		return !ProtocolRequest.isError(statusCode);
	}

	@Override
	protected PageRootView createItem(int position, PageRootView convertView) {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

}
