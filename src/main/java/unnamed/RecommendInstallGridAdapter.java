/*
 * Backs a grid of recommended apps in which the user picks which ones to install. At construction
 * a default selection is built from the item list, and clicks on items toggle that selection. Each
 * toggle tells the select listener, rebinds the visible view for that app id, and reports the
 * selected count and total download size to the size listener. After register(), app-update and
 * download-state callbacks rebind views, rebuild the selection or recompute the size. unregister()
 * detaches the adapter from both sources.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * 推荐安装应用列表adapter
 */
public class RecommendInstallGridAdapter extends PagedListAdapter<RecommendInstallInfo> implements
		AppManager.AppUpdateListener, DownloadManager.DownloadObserver {

	/**
	 * The same list is passed to the superclass, and every position used by this adapter indexes
	 * into it.
	 */
	private List<RecommendInstallInfo> items;
	private MarketBaseActivity activity;
	/**
	 * Holds references to objects from items. contains and remove go through
	 * RecommendInstallInfo.equals, while isSelected matches by aid.
	 */
	private List<RecommendInstallInfo> selectedItems;
	private SizeListener sizeListener;
	private SelectListener selectListener;
	/**
	 * Handed to each newly created AppInstallItem.
	 */
	private int columns;
	private AppManager appManager;
	
	/**
	 * 构造
	 * 
	 * @param activity
	 * @param items
	 * @param listView
	 * @param columns
	 */
	public RecommendInstallGridAdapter(MarketBaseActivity activity, List<RecommendInstallInfo> items,
			GridView listView, int columns) {
		super(activity, items, listView, true);
		this.activity = activity;
		this.items = items;
		this.columns = columns;
		appManager = AppManager.getInstance((Context) activity);
		selectedItems = new ArrayList<RecommendInstallInfo>();
		// Must run after appManager and selectedItems are assigned, because refreshSelection reads
		// both.
		refreshSelection();
	}

	/**
	 * 重新刷新全部选择列表，默认是选中全部不更新和未下载的
	 */
	private void refreshSelection() {
		// The clear and refill happen under this lock, but no other method shown here takes it.
		synchronized (selectedItems) {
			selectedItems.clear();
			for (int i = 0; i < items.size(); i++) {
				RecommendInstallInfo item = items.get(i);
				// 不要选择已安装或已存在App
				// 精品推荐和本日推荐则不需要选中
				if (appManager.isInstalled(item.getPackageName())
						&& appManager.isVersionInstalled(item.getPackageName(), item.getVersionCode())) {
				} else if (item.isFeatured()) {
				} else if ((activity instanceof RecommendInstallNewActivity)
						&& !item.isHighlighted()) {
				} else {
					selectedItems.add(items.get(i));
				}
			}
		}
	}

	/**
	 * Pair with unregister(), or the app and cache managers keep calling back into this adapter.
	 */
	public void register() {
		getAppManager().addUpdateListener(this);
		getCacheManager().registerDownloadObserver(this);
	}

	public void unregister() {
		getAppManager().removeUpdateListener(this);
		getCacheManager().unregisterDownloadObserver(this);
	}

	/**
	 * 计算当前已选择应用的总大小
	 * 
	 * @return
	 */
	private long computeTotalSize() {
		long total = 0;
		// Works on a copy so that clicks changing selectedItems cannot alter the list during the
		// loop.
		List<RecommendInstallInfo> list = new ArrayList<RecommendInstallInfo>(selectedItems);
		for (int i = 0; i < list.size(); i++) {
			RecommendInstallInfo item = list.get(i);
			DownloadInfo downloadInfo = DownloadManager.getInstance(activity)
					.getDownloadInfo(item.getAid());
			// A download with version code 5 and the auto flag adds nothing to the total.
			if (downloadInfo != null && downloadInfo.getVersionCode() == 5
					&& downloadInfo.isAuto()) {
				total += 0;
			} else {
				// Otherwise the AppManager's download size is used, falling back to the item's own
				// size when that is null. For example, 3,000,000 plus a null entry whose size is
				// 2,000,000 gives 5,000,000.
				Long downloadSize = appManager.getDownloadSize(item.getAid(), false, false);
				if (downloadSize != null) {
					total += downloadSize.longValue();
				} else {
					total += item.getSize();
				}
			}
		}
		return total;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// There is no bounds check, so a position outside items throws.
		return items.get(position);
	}
	
	/**
	 * Reuses itemView when it is already an AppInstallItem by swapping in the new data, and
	 * otherwise builds a new one. Returns null for items that are not RecommendInstallInfo.
	 */
	@Override
	protected PageRootView createItem(int position, PageRootView itemView) {
		Object object = getItem(position);
		if (!(object instanceof RecommendInstallInfo)) {
			return null;
		}
		AppInstallItem appInstallItem;
		RecommendInstallInfo installInfo = (RecommendInstallInfo) object;
		if (itemView instanceof AppInstallItem) {
			appInstallItem = (AppInstallItem) itemView;
			appInstallItem.setData(installInfo);
		} else {
			appInstallItem = new AppInstallItem(activity, this, installInfo, columns);
		}

		// 显示图标
		appInstallItem.getIconContainer().setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) appInstallItem
				.getIconContainer().getLayoutParams();
		// A freshly built view may have no params yet, so WRAP_CONTENT params are created.
		if (iconParams == null) {
			iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// addRule replaces the earlier value for the same verb, so rebinding a reused view does
		// not pile up rules.
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		appInstallItem.getIconContainer().setLayoutParams(iconParams);

		// 显示底部按钮
		appInstallItem.getBottomView().setVisibility(View.VISIBLE);

		// The position is set before bindData runs.
		appInstallItem.updatePosition(position);
		appInstallItem.bindData();

		appInstallItem.getRootView().invalidate();
		return appInstallItem;
	}

	/**
	 * Uses the three-argument isVersionInstalled, unlike refreshSelection, so an item that was
	 * selected by default can still be blocked from toggling here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Object object = getItem(position);
		if (!(object instanceof RecommendInstallInfo)) {
			return;
		}

		RecommendInstallInfo item = (RecommendInstallInfo) object;

		// 已安装应用和精品推荐不提供选择
		if (appManager.isVersionInstalled(item.getPackageName(), item.getVersionCode(), true)
				|| item.isFeatured()) {
			return;
		}

		// Toggles membership. Both branches notify the listener with the new state before the view
		// and size are refreshed.
		if (!selectedItems.contains(item)) {
			selectedItems.add(item);
			notifySelect(item, true);
		} else {
			selectedItems.remove(item);
			notifySelect(item, false);
		}
		refreshItem(item.getAid());
		notifySizeChanged();
	}
	
	/**
	 * 根据aid刷新显示View
	 * 
	 * @param aid
	 */
	private void refreshItem(long aid) {
		// Only views the superclass currently holds are scanned. Each one whose data has this aid
		// gets bindData posted to the activity, so the rebind happens later rather than in this
		// call.
		List<PageRootView> itemViews = getCurrentViews();
		for (int i = 0; i < itemViews.size(); i++) {
			PageRootView itemView = itemViews.get(i);
			if(!(itemView instanceof AppInstallItem)) continue;
			final AppInstallItem item = (AppInstallItem)itemView;
			if(aid == item.getData().getAid()) {
				getActivity().post(new Runnable() {
					
					@Override
					public void run() {
						item.bindData();
					}
				});
			}
		}
	}

	/**
	 * 通知数目和大小已发生更改
	 */
	private void notifySizeChanged() {
		// This is a no-op until a size listener is set.
		if (sizeListener == null || selectedItems == null)
			return;
		sizeListener.onSizeChanged(selectedItems.size(), computeTotalSize());
	}

	/**
	 * 设置大小改变监听器
	 * 
	 * @param listener
	 */
	public void setSizeListener(SizeListener listener) {
		// A null listener is ignored, so this method cannot clear an existing listener. Setting
		// one reports the current count and size straight away.
		if (listener == null)
			return;
		sizeListener = listener;
		notifySizeChanged();
	}

	/**
	 * 设置选择监听器
	 * 
	 * @param listener
	 */
	public void setSelectListener(SelectListener listener) {
		if (listener == null)
			return;
		selectListener = listener;
	}

	/**
	 * 通知选择发生改变
	 * 
	 * @param info
	 * @param selected
	 */
	private void notifySelect(RecommendInstallInfo info, boolean selected) {
		if (selectListener == null)
			return;
		selectListener.onSelect(info, selected);
	}

	/**
	 * 是否被选择了
	 * 
	 * @param aid
	 * @return
	 */
	public boolean isSelected(long aid) {
		// Matches by aid over a copy, and skips null entries.
		List<RecommendInstallInfo> list = new ArrayList<RecommendInstallInfo>(selectedItems);
		for (int i = 0; i < list.size(); i++) {
			RecommendInstallInfo recommendInstallInfo = list.get(i);
			if (recommendInstallInfo != null && recommendInstallInfo.getAid() == aid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取所有被选中的项
	 * 
	 * @return
	 */
	public List<RecommendInstallInfo> getSelectedItems() {
		// Returns the live list rather than a copy, so changes made by the caller alter the
		// selection without notifying any listener.
		return selectedItems;
	}

	/**
	 * 选择监听器
	 */
	public interface SelectListener {

		/**
		 * 选择发生改变
		 * 
		 * @param info
		 * @param select
		 */
		void onSelect(RecommendInstallInfo info, boolean select);
	}

	/**
	 * 大小监听器
	 */
	public interface SizeListener {

		/**
		 * 大小或数目发生变化
		 * 
		 * @param count
		 * @param size
		 */
		void onSizeChanged(int count, long size);
	}

	@Override
	public int getDataCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public void onItemRemoved(int position) {
	}

	@Override
	public View getFooterView(int position, View v, ViewGroup parent) {
		return null;
	}

	@Override
	protected int loadPage(int offset, int size) {
		return 0;
	}

	@Override
	protected int fetchPage(List<RecommendInstallInfo> datas, List<BaseAppInfo> infos,
			int offset, int size) {
		return 0;
	}

	@Override
	public void onDownloadProgressed(long read, long total, long aid) {
	}

	@Override
	public void onDownloadCreated(DownloadInfo info) {
	}

	@Override
	public boolean needsRefresh() {
		return false;
	}

	@Override
	public void onDownloadDeleted(long[] aids) {
	}

	/**
	 * A single aid refreshes only that item's view, while several aids go through the superclass's
	 * registerListener. The size is recomputed in both cases because download state feeds
	 * computeTotalSize.
	 */
	@Override
	public void onDownloadStateChanged(long[] aids, int newState, int oldState) {
		if (aids.length == 1)
			refreshItem(aids[0]);
		else
			registerListener();
		notifySizeChanged();
	}

	/**
	 * Rebuilds the selection from scratch, which drops the user's manual toggles without calling
	 * the select listener, and then reports the new size.
	 */
	@Override
	public void onUpdateStateChanged(int aid, int newState, String pkgName, boolean backup) {
		refreshSelection();
		registerListener();
		notifySizeChanged();
	}
}
