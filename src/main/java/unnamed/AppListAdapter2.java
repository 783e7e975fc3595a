/*
 * Feeds a BannerFlipper with text items built from AppDownloadInfo2 entries and opens an entry's
 * launch target when it is tapped. The constructor copies the starting list, hooks itself to the
 * flipper's click and selection callbacks and registers with AppManager; unregister must be called
 * to stop list updates. Each update from AppManager is filtered by flag bits and then applied
 * through activity.post. There, setItems replaces the list and hides or shows the flipper's
 * container.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter2 extends BaseAdapter implements BannerFlipper.OnItemClickListener, BannerFlipper.OnSelectChangeListener, AppManager.AppListListener {
	private MarketBaseActivity activity;
	private int filterFlags;
	private BannerFlipper listView;
	private List<AppDownloadInfo2> items = new ArrayList(5);
	private int viewMode;

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public AppListAdapter2(BannerFlipper bannerFlipper, MarketBaseActivity activity, int filter, List<AppDownloadInfo2> appList, int viewMode) {

		this.activity = activity;
		filterFlags = filter;
		this.listView = bannerFlipper;
		items.addAll(appList);
		bannerFlipper.setOnItemClickListener(this);
		bannerFlipper.setOnSelectChangeListener(this);
		AppManager.getInstance(activity).register(this);
		this.viewMode = viewMode;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Positions past the end give null rather than an exception, and getView checks for that;
	 * negative positions still reach List.get.
	 */
	public AppDownloadInfo2 getItemAt(int position) {
		if (position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * 设置数据列表
	 *
	 * @param appList
	 */
	public void setItems(List<AppDownloadInfo2> appList) {

		if (appList == null) {
			return;
		}
		items.clear();
		items.addAll(appList);
		if (items.size() == 0){
			setFooterVisibility(View.GONE);
		} else {
			setFooterVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppDownloadInfo2 item = getItemAt(position);
		SimpleTextItem simpleTextItem = null;
		// A new SimpleTextItem is stored as the tag of its root view, so a recycled view can be
		// traced back to it.
		if (convertView == null) {
			simpleTextItem = new SimpleTextItem(activity, item, viewMode);
			simpleTextItem.getRootView().setTag(simpleTextItem);
		} else {
			simpleTextItem = (SimpleTextItem) convertView.getTag();
			simpleTextItem.setTextColor(viewMode);
			simpleTextItem.setData(item);
		}

		if (item != null) {
			simpleTextItem.setText(item.getText());
			simpleTextItem.setPosition(position, false);
		}

		return simpleTextItem.getRootView();
	}

	/**
	 * 设置滚动公告框及其容器的可见性
	 */
	private void setFooterVisibility(int visibility) {

		// Visibility changes only when the flipper's parent is a ViewGroup with that one id; any
		// other parent leaves both views as they are.
		if (listView.getParent() instanceof ViewGroup) {
			ViewGroup shield = (ViewGroup) listView.getParent();
			if (shield.getId() != 2131297649) {
				return;
			} else {
				shield.setVisibility(visibility);
				listView.setVisibility(visibility);
			}
		}

	}

	@Override
	public void onItemClick(int position, View v) {

		StatsReporter.report(getStatId());
		AppDownloadInfo2 appInfo = getItemAt(position);
		AdStatistics.getInstance().reportClicked(appInfo);
		// The entry's fields are copied into its launch info before that object is dispatched,
		// with the app id passed as text.
		appInfo.copyTo(appInfo.getLaunchInfo());
		ActionDispatcher.getInstance().dispatch(appInfo.getLaunchInfo(), activity, 3, appInfo.getAppId() + "");

	}

	public int getStatId() {
		return 0;
	}

	@Override
	public void onItemVisible(int position, View convertView) {
		if (convertView != null && convertView.getTag() instanceof SimpleTextItem) {
			((SimpleTextItem) convertView.getTag()).setPosition(position, true);
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public void onListUpdated(List<AppDownloadInfo2>appList) {

		// An entry is kept when its getVersionCode() value has every bit of filterFlags set. With
		// filterFlags 6, a value of 7 is kept and 4 is dropped; filterFlags 0 keeps everything.
		final List<AppDownloadInfo2>filtered=new ArrayList(appList.size());
		for(AppDownloadInfo2 download : appList){
			int flags=download.getVersionCode();
			if((flags&filterFlags)==filterFlags){
				filtered.add(download);
			}
		}
		activity.post(new Runnable(){

			public void run() {
				setItems(filtered);
				listView.dismiss();
			}
		});

	}

	/**
	 * 注销监听
	 */
	public void unregister() {
		AppManager.getInstance(activity).unregister(this);
	}
}
