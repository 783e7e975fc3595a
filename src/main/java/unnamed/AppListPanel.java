/*
 * Builds a vertical panel of three app rows for a recommendation list and routes taps on it. The
 * constructor stores the compact flag and page info, then buildLayout creates one TextLabelItem
 * for each of indexes 0 to 2 of the bound AppListData's app list and keeps them in itemViews.
 * updateAllItems, onShow, onDataChanged and the refresh methods walk itemViews to rebind or
 * refresh the rows. A row tap goes through onHolderClick to handleAppAction, which turns the app's
 * download state and installed version into an action code for runAppAction. A tap on a row's root
 * view reports stats, then dispatches the page action or opens a scene list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * 推荐列表里的小面板，包含三个应用条目
 */
public class AppListPanel extends AsyncIconHolder implements AppItemHolder.ClickListener, View.OnClickListener, ItemView {

	/**
	 * contentLayout is the root returned by getRootView; itemsLayout sits inside it and holds the
	 * three row views.
	 */
	protected LinearLayout contentLayout;
	protected LinearLayout itemsLayout;

	/**
	 * Match-parent width and wrap-content height, used when itemsLayout is added to contentLayout.
	 */
	private LinearLayout.LayoutParams itemParams;

	/**
	 * 当前面板显示的条目集合
	 */
	private List<TextLabelItem> itemViews = new ArrayList<TextLabelItem>();

	/**
	 * Loaded lazily on the first patch row in bindItem, with bounds set to its intrinsic size,
	 * then reused for every later row.
	 */
	private Drawable badgeDrawable;

	private boolean compact;
	/**
	 * When null, onClick returns at once, so a tap on a row's root view does nothing and reports
	 * nothing.
	 */
	private AppListResult pageInfo;

	private boolean showExtra = false;

	private DownloadManager manager;

	@Override
	public void setItemData(Object k) {
		// The argument must be an AppListData; any other type throws ClassCastException here.
		bindData((AppListData) k);
	}

	public AppListPanel(MarketBaseActivity context, AdapterHost host, AppListData data, boolean supportPartialDownload, boolean compact,
			AppListResult pageInfo) {
		super(context, data, host, supportPartialDownload);
		manager = DownloadManager.getInstance(context);
		// A null host is allowed; otherwise it is told that it now holds a panel.
		if (host != null) {
			host.setHasPanel(true);
		}
		this.compact = compact;
		this.pageInfo = pageInfo;
		// Runs last because createItemView reads compact and the bound data; both are set by this
		// point.
		buildLayout(context);
	}

	public AppListResult getPageInfo() {
		return pageInfo;
	}

	public void buildLayout(MarketBaseActivity context) {

		//创建LinearLayout容器
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		//创建itemsLayout容器应用列表
		itemsLayout = new LinearLayout(activity);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		//向contentLayout容器添加itemsLayout布局
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(itemsLayout, itemParams);

		//创建三个条目
		itemViews.clear();
		// Always exactly three rows, so the data's app list must hold at least three entries or
		// get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			View itemView = createItemView(i);
			itemsLayout.removeView(itemView);
			itemsLayout.addView(itemView);
		}
	}

	/**
	 * 简单条目形式显示
	 */
	public boolean isCompact() {
		return compact;
	}

	/**
	 * bindDataWithPage and bindDataWithOptions set their fields before calling this, so the new
	 * page info and compact flag are in place when the data is bound.
	 */
	public void bindData(AppListData data) {
		super.setItemData(data);
	}

	public void bindDataWithPage(AppListData data, AppListResult listResult) {
		this.pageInfo = listResult;
		bindData(data);
	}

	public void bindDataWithOptions(AppListData data, boolean compact, AppListResult listResult) {
		this.pageInfo = listResult;
		// Changing compact here only decides whether updateAllItems writes rank labels; rows
		// already built keep the label variant chosen when they were created.
		this.compact = compact;
		bindData(data);
	}

	@Override
	public void onShow() {
		try {
			// Each row is cast to AppDownloadItem so that its own onShow can reload its icon; an
			// index error is logged rather than thrown.
			List<TextLabelItem> viewList = this.itemViews;
			for (int i = 0; i < viewList.size(); i++) {
				AppDownloadItem itemView = (AppDownloadItem)viewList.get(i);
				itemView.onShow();
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}
	}

	/**
	 * 创建条目(有两种形式)
	 * 
	 * @param position2
	 *            条目在数据中的索引
	 */
	public View createItemView(int position2) {
		// Both variants bind the app at the same index, make this panel the click and expand
		// listener, and append the row to itemViews, so a row's index in itemViews equals its
		// position in the data.
		TextLabelItem textItem = null;
		if (isCompact()) {
			//简单形式显示标签
			textItem = new TextLabelItem(getActivity6(), host, (AppInfo) ((AppListData) getData3()).getAppList().get(position2), listPosition) {

				@Override
				public View createLabelView() {
					return super.createLabelView();
				}

			};
			textItem.getRootView().setOnClickListener(this);
			textItem.setExpandListener(this);
			itemViews.add(textItem);
			return textItem.getRootView();
		} else {
			//不显示标签
			textItem = new TextLabelItem(getActivity6(), host, (AppInfo) ((AppListData) getData3()).getAppList().get(position2), listPosition) {

				// The non-compact variant returns no label view, so the row shows no rank label.
				@Override
				public View createLabelView() {
					return null;
				}

			};
			textItem.getRootView().setOnClickListener(this);
			textItem.setExpandListener(this);
			itemViews.add(textItem);
			return textItem.getRootView();
		}
	}

	/**
	 * 更新面板的所有条目
	 */
	public void updateAllItems() {
		// For each row i, app i is read again from the current data. In compact mode its rank
		// becomes the label text, e.g. rank 5 gives "5". The row then gets the AppInfo, is rebound
		// and has its icon reloaded. The data list must be at least as long as itemViews.
		if (itemViews != null && itemViews.size() > 0) {
			for (int i = 0; i < itemViews.size(); i++) {
				if (this.isCompact()) {
					itemViews.get(i).setLabelText("" + ((AppInfo) ((AppListData) getData3()).getAppList().get(i)).getRank());
				}
				itemViews.get(i).setAppInfo((AppInfo) ((AppListData) getData3()).getAppList().get(i));

				bindItem(itemViews.get(i), (AppInfo) ((AppListData) getData3()).getAppList().get(i));
				itemViews.get(i).onShow(); // 重新加载icon
			}
		}
	}

	/**
	 * 将应用信息绑定到条目
	 * 
	 * @param item
	 * @param detail
	 */
	protected void bindItem(AppDownloadItem item, AppInfo detail) {
		// Rebinds one row in a fixed order: icon, view reset, install status label, download count
		// text (the count followed by a theme string), then size text in the default info color.
		FeatureListAdapter2.bindAppIcon(0, item, detail, false, false);
		item.resetViews();
		item.setStatusLabel(AppManager.getStatusLabel(getActivity6(), detail.getAppType(), detail.getId(), detail.getPackageName(),
				detail.getVersionCode()));
		item.setDownloadCountText((CharSequence) (detail.getDownloadCount() + getActivity6().getThemeString(2131558935)));//下载量
		item.setInfoText((CharSequence) detail.getSizeText(), (Drawable) null);// 下载大小
		item.setInfoTextColor(getActivity6().getThemeColor(2131099890));


		// Runs after the plain size text, so a patch row overrides it. This holds only when
		// patching is allowed, the patch size is above zero and TaskManager does not already
		// contain the installed app. The row then shows the patch size with the badge in a second
		// theme color.
		if (!detail.isPatchDisabled() && detail.getPatchSize() > 0
				&& !TaskManager.getInstance((Context) getActivity6()).containsInstalledApp(detail)) {
			if (badgeDrawable == null) {
				badgeDrawable = getActivity6().getThemeDrawable(2131231416);
				if (null != badgeDrawable) {
					int width = badgeDrawable.getIntrinsicWidth();
					int height = badgeDrawable.getIntrinsicHeight();
					badgeDrawable.setBounds(0, 0, width, height);
				}
			}
			item.setInfoText(detail.getPatchSizeText(), badgeDrawable);

			item.setInfoTextColor(getActivity6().getThemeColor(2131099863));
		}

		// Re-applies the row's current button state, then sets the download state looked up by app
		// id.
		item.setButtonState(item.getButtonState());
		item.setDownloadStatus(DownloadManager.getInstance(getActivity6()).getDownloadState(detail.getId()));

	}

	@Override
	public View getRootView() {
		return contentLayout;
	}

	/**
	 * 通过指定的id值更新指定项目
	 * @param appId
	 */
	public void refreshItemByAppId(long appId) {
		// Every row whose app id matches is refreshed. Any exception ends the scan and is logged.
		try {
			List<TextLabelItem> viewList = this.itemViews;
			for (int i = 0; i < viewList.size(); i++) {
				AppDownloadItem itemView = viewList.get(i);
				if (((AppInfo) itemView.getData3()).getId() == appId) {
					itemView.refreshState();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 通过给定包名更新指定项目，包名为空时更新全部
	 * @param packagename
	 */
	public void refreshItemByPackage(String packagename) {
		// A null or empty package name refreshes every row through onDataChanged.
		if (StringUtils.isEmpty(packagename)) {
			onDataChanged();
			return;
		}
		try {
			List<TextLabelItem> viewList = this.itemViews;
			//寻遍全部项，如果包名相同就更新状态
			for (int i = 0; i < viewList.size(); i++) {
				AppDownloadItem itemView = viewList.get(i);
				// Every row whose package equals the given name is refreshed. An exception, such
				// as from a row with no package, ends the scan and is logged.
				if (((AppInfo) itemView.getData3()).getPackage().equals(packagename)) {
					itemView.refreshState();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 面板数据有变化
	 */
	@Override
	public void onDataChanged() {
		try {
			List<TextLabelItem> viewList = this.itemViews;
			// 寻遍所有条目，更新条目状态
			for (int i = 0; i < viewList.size(); i++) {
				final AppDownloadItem itemView = viewList.get(i);
				// Each refresh is queued through the activity's post2 instead of running in this
				// call. The row is captured as a final local for the Runnable.
				getActivity6().post2(new Runnable() {

					@Override
					public void run() {
						itemView.refreshState();
					}
				});
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void resumeGif() {
		try {
			List<TextLabelItem> itemViews2 = this.itemViews;
			for (int i = 0; i < itemViews2.size(); i++) {
				AppDownloadItem item = itemViews2.get(i);
				// Null rows are skipped.
				if (null != item) {
					item.resumeGif();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 用户行为：点击后的状态会被记录
	 * 
	 * @param from
	 */
	protected void reportAndOpenDetail(final String from) {
		// Nothing is reported when there is no data, no activity, the activity is finishing, or
		// the source string is null or empty.
		if (getData3() == null || activity == null || activity.isFinishing()) {
			return;
		}

		if (StringUtils.isEmpty(from)) {
			return;
		}
		// The stats path is read on the calling thread before the background task starts, so the
		// request carries the path current at tap time.
		final String path = StatsReporter.getPath();

		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				PostLaunchResultRequest request = new PostLaunchResultRequest(activity, "");
				request.setExtra((Object) from);
				// A null list id is sent as an empty string.
				request.setInput(0, 1, ((AppListData) getData3()).getListId() == null ? "" : ((AppListData) getData3()).getListId(),
						activity.getCooperation());
				request.setPath(path);
				request.send();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Without page info, neither the stats report nor navigation happens.
		if (null == getPageInfo()) {
			return;
		}
		StatsReporter.report(25165880L);
		reportAndOpenDetail(getPageInfo().getFrom());

		if (null != getPageInfo() && null != getPageInfo().getAction()) {
			// A page action takes precedence and is dispatched with this panel's position and the
			// source string. Otherwise the page's apps are shown in SceneListActivity.
			ActionDispatcher.getInstance().dispatch(getPageInfo().getAction(), getPosition(), getActivity6(), 1, getPageInfo().getFrom());
		} else {
			AppListData data = new AppListData();
			data.setRelatedAppList(getPageInfo().getApps());
			// The app list is passed to the next screen through StateManager rather than the
			// Intent. The title extras are added only when the page has a non-empty title.
			StateManager.getInstance().put(data);
			Intent intent = new Intent(getActivity6(), SceneListActivity.class);
			if (!StringUtils.isEmpty(getPageInfo().getTitle())) {
				intent.putExtra("TITLE", getPageInfo().getTitle());
				intent.putExtra("MORE_TYPE", 1);
			}
			getActivity6().startActivity(intent);
		}

	}

	@Override
	public void onHolderClick(AppItemHolder<?> sender) {
		if (getData3() == null || null == sender) {
			return;
		}
		// The sender takes the panel's position first, so the setSrcPosition call in
		// handleAppAction records where the panel sits in the list.
		sender.updatePosition(getPosition());

		handleAppAction(activity, sender);
	}

	/**
	 * 根据下载状态和安装版本处理应用单击事件
	 * 
	 * @param activity
	 * @param sender
	 */
	public static void handleAppAction(MarketBaseActivity activity, ItemView sender) {
		// Maps state to action: with no download state, an app that is not installed downloads
		// (0). An installed app downloads when download is preferred; otherwise an older version
		// gets 5 and a current one launches (4). Example: installed version 10, remote version 12,
		// not download preferred gives 5. Senders other than AppDownloadItem and unlisted states
		// do nothing.
		if (sender == null) {
			return;
		}

		if (sender instanceof AppDownloadItem) {
			AppDownloadItem item = ((AppDownloadItem) sender);
			AppInfo data = (AppInfo) item.getData3();
			long appId = data.getId();
			String packagenName = data.getPackageName();
			int remoteVersion = data.getVersionCode();
			data.setSrcPosition(item.getPosition());
			Integer downloadState = DownloadManager.getInstance(activity).getDownloadState(appId);
			Integer version = AppManager.getInstance((Context) activity).getInstalledVersion(packagenName);
			// A null installed version means the package is not installed.
			boolean installed = version != null;
			if (downloadState == null) {
				if (installed) {
					if (version < remoteVersion) {
						if (data.isDownloadPreferred()) {
							runAppAction(activity, 0, data);
						}
						else {
							runAppAction(activity, 5, data);
						}
					}
					else {
						if (data.isDownloadPreferred()) {
							runAppAction(activity, 0, data);
						}
						else {
							runAppAction(activity, 4, data);
						}
					}
				}
				else {
					runAppAction(activity, 0, data);
				}
			}
			else if (downloadState == 1) {
				runAppAction(activity, 1, data);
			}
			else if (downloadState == 3) {
				runAppAction(activity, 6, data);
			}
			else if (downloadState == 2) {
				runAppAction(activity, 7, data);
			}
			else if (downloadState == 5) {
				// Code 3 has no case in runAppAction, so a tap while the app is installing does
				// nothing; otherwise the downloaded package is installed (2).
				if (DownloadManager.getInstance(activity).isInstalling(appId)) {
					runAppAction(activity, 3, data);
				}
				else {
					runAppAction(activity, 2, data);
				}
			}
			else if (downloadState == 4 || downloadState == 10) {
				// States 4 and 10 retry (8) unless the installed version is current and download
				// is not preferred; in that case the app is launched.
				if (installed) {
					if (version < remoteVersion) {
						runAppAction(activity, 8, data);
					}
					else {
						if (data.isDownloadPreferred()) {
							runAppAction(activity, 8, data);
						}
						else {
							runAppAction(activity, 4, data);
						}
					}
				}
				else {
					runAppAction(activity, 8, data);
				}
			}
			else if (downloadState == 6) {
				// State 6 launches an installed app and otherwise installs the download.
				if (installed) {
					runAppAction(activity, 4, data);
				}
				else {
					runAppAction(activity, 2, data);
				}
			}
			else if (downloadState == 8) {
				// State 8 starts the patch delta download (9). Code 10 from state 9 falls to the
				// default case and does nothing.
				runAppAction(activity, 9, data);
			}
			else if (downloadState == 9) {
				runAppAction(activity, 10, data);
			}
		}
	}

	/**
	 * Runs one action code. Codes 0 and 5 both download, with different stat ids, but 0 opens a
	 * web page instead when the open type is 2. Code 6 resumes, 1 and 7 pause, 8 retries, 9
	 * downloads a patch, 2 installs and 4 launches. Any other code does nothing.
	 */
	public static void runAppAction(MarketBaseActivity activity, int action, AppInfo data) {
		long appId = data.getId();
		switch (action) {
		case 4:
			activity.launchAppTracked(data.getPackageName(), data.getId());
			break;
		case 0:
			if (data.getOpenType() == 2) {
				FeatureListAdapter2.openWebPage(activity, data);
			}
			else {
				StatsReporter.report(25165881L);
				DownloadManager.getInstance(activity).checkAndDownload(activity, data);
			}
			break;
		case 5:
			StatsReporter.report(25165882L);
			DownloadManager.getInstance(activity).checkAndDownload(activity, data);
			break;
		case 6:
			DownloadManager.getInstance(activity).checkAndResumeDownload(activity, appId);
			break;
		case 1:
			DownloadManager.getInstance(activity).pauseDownload(appId);
			break;
		case 8:
			StatsReporter.report(25165883L);
			DownloadManager.getInstance(activity).checkAndRetryDownload(activity, appId);
			break;
		case 9:
			DownloadManager.getInstance(activity).patchDeltaDownload(appId);
			break;
		case 2:
			DownloadManager.getInstance(activity).installDownloaded(data, false, false);
			break;
		case 7:
			DownloadManager.getInstance(activity).pauseDownload(appId);
			break;
		default:
			break;
		}
	}
}
