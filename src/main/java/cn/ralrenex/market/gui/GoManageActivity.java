/*
 * An Android activity with three tabs: a main app list, a list of local APK files, and a list of
 * favorite apps. The base class calls the loadData, loadLocalData and loadRightData hooks to build
 * each tab's adapter, and createHomeView, createLocalView and createFavoritesView to wrap each
 * list with a bottom bar that follows the current selection. Helper listeners and tasks reach the
 * private state through the static accessor methods, and list changes post message 267 or 10 to
 * uiHandler. The ApkManager, FavoritesManager and PageTracker singletons are fetched in onCreate
 * and onNewIntent before the superclass call, and onDestroy releases the receivers and the
 * selections.
 */
package cn.ralrenex.market.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ralrenex.market.RalreNexLoginAndRegister;
import cn.ralrenex.market.R;
import cn.ralrenex.market.download.RalreNexReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import unnamed.ApkItem;
import unnamed.ApkManager;
import unnamed.AddPackageTask;
import unnamed.AppInstallChecker;
import unnamed.BaseActivity2;
import unnamed.BottomBarView;
import unnamed.ClickLogger;
import unnamed.DeleteLocalListener;
import unnamed.DialogHelper;
import unnamed.DismissDialogTask;
import unnamed.FavoritesAdapter;
import unnamed.FavoritesBottomBarListener;
import unnamed.FavoritesItemClickListener;
import unnamed.FavoritesListener;
import unnamed.FavoritesLoadTask;
import unnamed.FavoritesManager;
import unnamed.HistoryRequest;
import unnamed.ListView2;
import unnamed.LocalBottomBarListener;
import unnamed.LocalItemAdapter;
import unnamed.LocalItemClickListener;
import unnamed.LocalItemListener;
import unnamed.LocalScanTask;
import unnamed.Logger;
import unnamed.MainBottomBarListener;
import unnamed.MainListAdapter;
import unnamed.PageTracker;
import unnamed.RemoveConfirmListener;
import unnamed.RemoveItemsListener;
import unnamed.ScrollToPositionTask;
import unnamed.SoftItem;
import unnamed.UiHandler;
import unnamed.UpdateCheckTask;

public class GoManageActivity extends BaseActivity2 implements FavoritesListener, LocalItemListener {

	private BottomBarView mainBottomBar;

	private ListView2 mainListView;

	private ListView2 localListView;

	private BottomBarView localBottomBar;

	private ListView2 favoritesListView;

	private BottomBarView favoritesBottomBar;

	/**
	 * APK entries shown in the local tab. loadLocalData and setLocalItems replace it, and every
	 * change is pushed back to apkManager through setItems.
	 */
	private List localItems;

	private ApkManager apkManager;

	private MainListAdapter mainAdapter;

	private LocalItemAdapter localAdapter;

	private FavoritesAdapter favoritesAdapter;

	private FavoritesManager favoritesManager;

	/**
	 * Set by installNextApk once it starts an install; onStartLoad reads it to move on to the next
	 * pending APK, and clears it when the pending map is empty.
	 */
	private boolean installingApk = false;

	/**
	 * Gates the UpdateCheckTask started from the options menu; setUpdateEnabled changes it.
	 */
	private boolean updateEnabled = true;

	public boolean active = true;

	public PageTracker statsTracker;

	private AlertDialog currentDialog = null;

	/**
	 * Static, so it is shared by every instance of this activity. While it is true, onResumeLoad
	 * leaves the loading dialog up.
	 */
	private static boolean favoritesLoading = false;

	private boolean refreshPending = false;

	/**
	 * Bound to this activity. It receives message 267 after the local list changes and message 10
	 * after the favorites change.
	 */
	private Handler uiHandler = new UiHandler(this);

	Handler delayHandler = new Handler();

	/**
	 * Exposed through getIoRunning so helper code can test and set it atomically.
	 */
	private AtomicBoolean ioRunningFlag = new AtomicBoolean(false);

	private boolean isNotLoggedIn() {

		if (!userSession.isLoggedIn()) {

			return true;

		} else {

			return false;

		}
	}

	private void resumeMainAdapter() {

		if (mainAdapter != null) {

			mainAdapter.resume();
		}
	}

	private void pauseMainAdapter() {

		if (mainAdapter != null) {

			mainAdapter.pause();
		}
	}

	/**
	 * Removes the item by equals, then hands the list to apkManager and saves it before posting
	 * 267. If localItems is null, nothing happens and no message is sent.
	 */
	public void removeLocalItem(ApkItem item) {

		if (localItems != null) {

			localItems.remove(item);

			apkManager.setItems(localItems);

			apkManager.save();

			uiHandler.sendEmptyMessage(267);
		}
	}

	/**
	 * The old adapter is paused before it is replaced, so only the new one is resumed and
	 * reloaded. The return value 1 goes back to the base class.
	 */
	@Override
	protected int loadData(String account, HistoryRequest request) {

		if (mainAdapter != null) {

			mainAdapter.pause();
		}
		mainAdapter = new MainListAdapter(this);
		mainAdapter.resume();
		mainAdapter.reload();

		return 1;
	}

	@Override
	protected int loadRightData(HistoryRequest request) {

		// initFavorites can block here: it sleeps in 200 ms rounds while a fetch runs, up to 301
		// rounds, about 60 seconds.
		Logger.log("========init RightData========");

		initFavorites();
		favoritesAdapter = new FavoritesAdapter(this, favorites);

		return 1;
	}

	/**
	 * An item counts as installed if its package is on the device or its status is "0". For
	 * example, with three selected items where one is installed, that item goes into
	 * installedFromSelected and the flag becomes true.
	 */
	private void confirmRemoveInstalled() {

		List selected = favoritesManager.getSelectedItems();
		List installedFromSelected = new ArrayList();
		boolean isInstalledApkExist = false;

		SoftItem softItem;
		for (int size = 0; size < selected.size(); size++) {

			softItem = (SoftItem) selected.get(size);
			// && binds tighter than ||, so the test reads: installed, or (status non-null and
			// equal to "0").
			if (AppInstallChecker.getInstance(this).isInstalled(softItem.getPackageName()) || softItem.getStatus() != null && "0".equals(softItem.getStatus())) {

				installedFromSelected.add(softItem);

				isInstalledApkExist = true;
			}
		}

		if (selected != null) {

			showRemoveConfirm(selected, installedFromSelected, isInstalledApkExist);
		}

	}

	/**
	 * Clears the selection and resets the manager's items to the current favorites vector, then
	 * refreshes the bottom bar.
	 */
	private void restoreFavorites() {

		if (favoritesManager.getSelectedItems() != null) {

			favoritesManager.getSelectedItems().clear();
			favoritesManager.setItems(favorites);
		}
		refreshFavoritesList();
	}

	/**
	 * Unlike restoreFavorites, this leaves the manager's item list as it is and only empties the
	 * selection.
	 */
	private void clearFavorites() {

		if (favoritesManager.getSelectedItems() != null) {

			favoritesManager.getSelectedItems().clear();
		}
		refreshFavoritesList();
	}

	private void deleteFavoritesSelection() {

		List list = favoritesManager.getSelectedItems();

		confirmDeleteSelection(list);
	}

	/**
	 * With a null list no dialog is shown.
	 */
	private void confirmDeleteSelection(List list) {

		if (list != null) {

			confirmDeleteLocal(list);
		}
	}

	/**
	 * Has two modes. With a non-null batch, apkManager.deleteItems removes it. With a null batch,
	 * apkManager's own selection is deleted. Without an SD card nothing is deleted, and 267 is
	 * posted carrying the SD_UNINSTALL flag.
	 */
	private void removeLocalSelection(List batch) {

		if (!DialogHelper.isSdCardAvailable()) {

			Message msg = new Message();
			msg.what = 267;
			Bundle bundle = new Bundle();
			bundle.putBoolean("SD_UNINSTALL", true);
			msg.setData(bundle);
			uiHandler.sendMessage(msg);

		} else {

			if (batch != null) {

				Logger.log("---batch remove size " + batch.size());
				if (apkManager.deleteItems(batch)) {

					// On success the whole local list is emptied, not only the batch entries.
					localItems.clear();
					Logger.log("---batch remove result ");

					uiHandler.sendEmptyMessage(267);
				} else {

					showToast(2131296495, Toast.LENGTH_LONG);
				}
			} else {

				// The selection is read before deleteSelected runs. The loop then removes each of
				// those entries from localItems and logs whether each one was present.
				List selected = apkManager.getSelected();
				Logger.log("---for remove size " + apkManager.getSelected().size());
				if (apkManager.deleteSelected()) {

					for (int i = 0; i < selected.size(); i++) {

						Logger.log("---for remove result " + localItems.remove(selected.get(i)));
					}

					uiHandler.sendEmptyMessage(267);
				} else {

					showToast(2131296495, Toast.LENGTH_LONG);
				}
			}

			// This runs after both delete modes, success or failure, so the adapter and apkManager
			// always see the current localItems.
			if (localAdapter != null)
				localAdapter.refresh();

			apkManager.setItems(localItems);

		}
	}

	/**
	 * Only one dialog is tracked at a time: any showing dialog is dismissed before currentDialog
	 * is replaced. The dialog built here gets the yes listener and no listener for the other
	 * button.
	 */
	public void showConfirmDialog(String text, DialogInterface.OnClickListener yesListener) {

		if (currentDialog != null && currentDialog.isShowing()) {

			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = DialogHelper.createDialog(this, -1, text, null, true, true, yesListener, null);
		currentDialog.show();
	}

	public void confirmDeleteLocal(List list) {
		showConfirmDialog(getResources().getString(2131296446), new DeleteLocalListener(this, list));
	}

	/**
	 * Picks one of three messages. If any selected item is installed, a fixed text is used. If
	 * exactly one item is selected, a text formatted with that item's name is used. Otherwise a
	 * plural text is used. For example, two items with none installed give the third text.
	 */
	private void showRemoveConfirm(List selectedItems, List installedFromSelected, boolean isInstalledApkExist) {
		String confirmMessage;
		if (isInstalledApkExist) {

			confirmMessage = getResources().getString(2131296502);
		} else if (selectedItems.size() == 1) {

			confirmMessage = getResources().getString(2131296443, ((SoftItem) selectedItems.get(0)).getName());
		} else {

			confirmMessage = getResources().getString(2131296442);
		}

		// The listener receives the full selection and its installed subset, so it can treat the
		// two apart.
		DialogInterface.OnClickListener listener = new RemoveConfirmListener(this, selectedItems, installedFromSelected);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(confirmMessage);
		builder.setPositiveButton(2131296435, listener);
		builder.setNegativeButton(2131296436, null);
		// keyListener comes from the base class and handles key events while this dialog is open.
		builder.setOnKeyListener(keyListener);
		builder.create().show();
	}

	public void confirmRemoveItems(List list) {
		showConfirmDialog(getResources().getString(2131296494), new RemoveItemsListener(this, list));
	}

	/**
	 * Removes from both the favorites vector and the manager, then refreshes the adapter and posts
	 * 10. A null vector skips only the first step.
	 */
	private void removeFavoriteItems(List list) {

		if (favorites != null) {

			Logger.log("remove FavoriteItems " + favorites.removeAll(list));
		}

		favoritesManager.removeItems(list);

		if (favoritesAdapter != null) {

			favoritesAdapter.refresh();
		}
		uiHandler.sendEmptyMessage(10);
	}

	@Override
	protected boolean hasTabs() {

		return true;
	}

	@Override
	protected CharSequence getTitleFirst() {

		return getResText(2131296431);
	}

	@Override
	protected CharSequence getTitleSecond() {

		return getResText(2131296491);
	}

	@Override
	protected CharSequence getTitleThird() {

		return getResText(2131296433);
	}

	/**
	 * These static methods let helper listeners and tasks read or set private fields and call
	 * private methods. They check nothing, and each setter returns the value it was given.
	 */
	public static List getLocalItems(GoManageActivity activity) {

		return activity.localItems;
	}

	public static boolean setUpdateEnabled(GoManageActivity activity, boolean value) {

		activity.updateEnabled = value;
		return value;
	}

	public static MainListAdapter getMainAdapter(GoManageActivity activity) {

		return activity.mainAdapter;
	}

	public static ListView2 getMainListView(GoManageActivity activity) {

		return activity.mainListView;
	}

	public static LocalItemAdapter setLocalAdapter(GoManageActivity activity, LocalItemAdapter adapter) {

		activity.localAdapter = adapter;

		return adapter;
	}

	public static LocalItemAdapter getLocalAdapter(GoManageActivity activity) {

		return activity.localAdapter;
	}

	public static ApkManager getApkManager(GoManageActivity activity) {

		return activity.apkManager;
	}

	public static AtomicBoolean getIoRunning(GoManageActivity activity) {

		return activity.ioRunningFlag;
	}

	public static List setLocalItems(GoManageActivity activity, List list) {

		activity.localItems = list;
		return list;
	}

	public static Handler getUiHandler(GoManageActivity activity) {

		return activity.uiHandler;
	}

	public static void initFavoritesFor(GoManageActivity activity) {

		activity.initFavorites();
	}

	public static void triggerInstallNext(GoManageActivity activity) {

		activity.installNextApk();
	}

	public static void dismissDialogFor(GoManageActivity activity) {

		activity.dismissDialog();
	}

	public static void removeLocalItems(GoManageActivity activity, List list) {

		activity.removeLocalSelection(list);
	}

	public static FavoritesAdapter getFavoritesAdapter(GoManageActivity activity) {

		return activity.favoritesAdapter;
	}

	public static FavoritesManager getFavoritesManager(GoManageActivity activity) {

		return activity.favoritesManager;
	}

	/**
	 * Sets the static flag shared by all instances, so it takes no activity argument.
	 */
	public static boolean setFavoritesLoading(boolean value) {

		favoritesLoading = value;
		return value;
	}

	public static boolean setRefreshPending(GoManageActivity activity, boolean value) {

		activity.refreshPending = value;
		return value;
	}

	public static boolean isRefreshPending(GoManageActivity activity) {

		return activity.refreshPending;
	}

	public static void checkInstalledFavorites(GoManageActivity activity) {

		activity.confirmRemoveInstalled();
	}

	public static void confirmDeleteFavorites(GoManageActivity activity) {

		activity.deleteFavoritesSelection();
	}

	public static void restoreFavoritesList(GoManageActivity activity) {

		activity.restoreFavorites();
	}

	public static void clearFavoritesList(GoManageActivity activity) {

		activity.clearFavorites();
	}

	public static void removeFavoriteItems(GoManageActivity activity, List list) {

		activity.removeFavoriteItems(list);
	}

	public static boolean loadFavoritesFor(GoManageActivity activity, String accountKey) {

		return activity.loadFavorites(accountKey);
	}

	/**
	 * Updates only the bottom bar. The adapter gets its items again inside
	 * updateFavoritesBottomBar, and nothing happens while favoritesAdapter is null.
	 */
	public void refreshFavoritesList() {

		if (favoritesAdapter != null) {
			updateFavoritesBottomBar();
		}
	}

	/**
	 * The item goes to the front of the vector, and the whole vector is saved. If favorites is
	 * null, the item is only flagged, but 10 is still posted.
	 */
	public void addFavorite(SoftItem item) {

		item.setFavorite(true);

		if (favorites != null) {

			favorites.add(0, item);
			favoritesStore.saveFavorites(favorites);
		}

		if (favoritesAdapter != null) {

			favoritesAdapter.refresh();
		}

		uiHandler.sendEmptyMessage(10);
	}

	/**
	 * Removes the item from both the vector and the manager. favoritesStore is not saved here,
	 * unlike in addFavorite.
	 */
	public void removeFavorite(SoftItem item) {

		if (favorites != null) {

			Logger.log("removeFavoriteItem " + favorites.remove(item));
		}

		favoritesManager.removeItem(item);

		if (favoritesAdapter != null) {

			favoritesAdapter.refresh();
		}
		uiHandler.sendEmptyMessage(10);
	}

	@Override
	public void onFavoriteAdded(SoftItem item) {

		Logger.log("FavoritesAdded");

		addFavorite(item);
	}

	@Override
	public void onFavoriteRemoved(SoftItem item) {

		Logger.log("FavoritesRemoved");

		removeFavorite(item);
	}

	/**
	 * Saves favorites, re-sorts a non-empty local list and refreshes its adapter, then posts an
	 * AddPackageTask.
	 */
	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean direct) {

		Logger.log("notify GoManageActivity add package");

		if (favorites != null) {

			favoritesStore.saveFavorites(favorites);
		}

		if (localItems != null && localItems.size() > 0) {

			Logger.log("resort Local File Items");

			apkManager.sortItems(localItems);
		}

		if (localAdapter != null) {

			localAdapter.refresh();
		}

		postTask(new AddPackageTask(this));
	}

	/**
	 * Works like onPackageAdded, but refreshes both lists directly instead of posting a task. The
	 * two timestamp logs bracket the sort to show how long it takes.
	 */
	@Override
	public void onPackageRemoved(String packageName, boolean delete) {

		Logger.log("notify GoManageActivity remove package");

		if (favorites != null) {

			favoritesStore.saveFavorites(favorites);
		}

		if (localItems != null && localItems.size() > 0) {

			Logger.log("resort Local File Items");
			Logger.log("" + System.currentTimeMillis());
			apkManager.sortItems(localItems);
			Logger.log("" + System.currentTimeMillis());
		}

		if (localAdapter != null) {

			localAdapter.refresh();
		}
		refreshLocalList();
		refreshFavoritesList();
	}

	/**
	 * Acts only when both the bar and the adapter exist. It branches on an update count above 1,
	 * then refreshes the adapter in both branches.
	 */
	public void updateMainBottomBar() {

		if (mainBottomBar != null && mainAdapter != null) {

			int updateCount = mainAdapter.getUpdateCount();
			if (updateCount > 1) {

				mainBottomBar.setBarEnabled(false);

			} else {

				mainBottomBar.setBarVisible(false);
			}
			refreshAdapter(mainAdapter);
		}
	}

	/**
	 * Reloads the main adapter and notifies its list. The view is logged even when the adapter is
	 * null.
	 */
	@Override
	protected void refreshData() {

		if (mainAdapter != null) {

			mainAdapter.reload();
			mainAdapter.notifyDataSetChanged();
		}
		statsTracker.logView(1);
	}

	/**
	 * mainAdapter must already exist from loadData. The list fills the container, and the bottom
	 * bar is pinned to the bottom with ALIGN_PARENT_BOTTOM, so it lies over the list's lower edge.
	 */
	@Override
	protected View createHomeView() {

		mainListView = new ListView2(getContext());
		mainAdapter.attachListView(mainListView);
		mainListView.setAdapter(mainAdapter);

		RelativeLayout container = new RelativeLayout(getContext());
		container.addView(mainListView, 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		mainBottomBar = new BottomBarView(getContext());
		mainAdapter.attachBottomBar(mainBottomBar);
		mainBottomBar.getBar().addButton(getResText(2131296510));
		mainBottomBar.setListener(new MainBottomBarListener(this));
		// Runs after the listener is set, so the bar starts in the state the adapter's update
		// count calls for.
		updateMainBottomBar();
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(mainBottomBar, params);

		statsTracker.logView(1);

		return container;
	}

	/**
	 * Notifies the list first so the bottom bar is computed after the data refresh.
	 */
	public void refreshLocalList() {

		if (localAdapter != null) {

			localAdapter.notifyDataSetChanged();

			this.updateLocalBottomBar();
		}
	}

	@Override
	protected void onStartLoad() {

		// With no pending APKs left, the install chain ends.
		if (apkManager.getPending().size() == 0) {

			installingApk = false;
		}
		Logger.log("----isInstallingAPK:" + installingApk);
		// Continues a batch install: each start of loading installs one more pending APK until the
		// map is empty.
		if (apkManager.getPending() != null && installingApk) {

			Logger.log("----InstallingAPK");
			installNextApk();
		}
		// Returns the local tab to non-edit mode and clears apkManager's installing flag before
		// the rescan below.
		if (localAdapter != null) {

			localAdapter.notifyDataSetChanged();
			localAdapter.setEditable(false);

			apkManager.setInstalling(false);
			refreshLocalList();
			Logger.log("----install apk refresh");
		}

		// A scan with a null request runs on every start of loading.
		new LocalScanTask(this, null).start();

		statsTracker.logStart(1);
	}

	/**
	 * The checked count is the size of apkManager's pending map. When it is above zero, the bar
	 * enters edit mode, and items 2 and 3 switch on whether every item is checked. For example,
	 * with 5 items and 5 checked, item 2 is off and item 3 is on; with 3 checked it is the other
	 * way round.
	 */
	public void updateLocalBottomBar() {

		if (localBottomBar != null) {

			int checkedSize = apkManager.getPending() != null ? apkManager.getPending().size() : 0;

			if (checkedSize > 0) {

				localBottomBar.setBarEnabled(false);
				localAdapter.setEditable(true);
				if (localAdapter != null) {

					refreshAdapter(localAdapter);
				}
				if (checkedSize == localItems.size()) {

					localBottomBar.setItemEnabled(2, false);

					localBottomBar.setItemEnabled(3, true);

				} else {

					localBottomBar.setItemEnabled(2, true);

					localBottomBar.setItemEnabled(3, false);
				}

			} else {

				localBottomBar.setBarVisible(false);
				localAdapter.setEditable(false);
				if (localAdapter != null) {

					refreshAdapter(localAdapter);
				}
			}
		}
	}

	/**
	 * A null item is ignored and nothing is logged.
	 */
	public void openSoftIntroduction(SoftItem item) {

		if (item != null) {

			GoSoftIntroductionActivity.open(item, this, 3, 5, false);

			statsTracker.logEnd(2);
		}
	}

	/**
	 * The click listener and adapter go on the list only when localAdapter exists. The four
	 * buttons are added in a fixed order, which is the order the indices in updateLocalBottomBar
	 * refer to.
	 */
	@Override
	protected View createLocalView() {

		RelativeLayout container = new RelativeLayout(getContext());
		localListView = new ListView2(getContext());

		if (localAdapter != null) {

			localAdapter.attachListView(localListView);
			localListView.setAdapter(localAdapter);
			localListView.setOnItemClickListener(new LocalItemClickListener(this));
		}
		container.addView(localListView, 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		localBottomBar = new BottomBarView(getContext());
		localAdapter.attachBottomBar(localBottomBar);
		localBottomBar.getBar().addButton(getResText(2131296498)).addButton(getResText(2131296274)).addButton(
				getResText(2131296501)).addButton(getResText(2131296280));
		localBottomBar.setListener(new LocalBottomBarListener(this));
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(localBottomBar, params);

		// This is called after the listener is set, so the bar starts matching the current pending
		// count.
		updateLocalBottomBar();

		statsTracker.logStart(1);

		return container;
	}

	/**
	 * Built like the local view, with a different first button and FavoritesBottomBarListener.
	 */
	@Override
	protected View createFavoritesView() {

		RelativeLayout container = new RelativeLayout(getContext());
		favoritesListView = new ListView2(this);

		if (favoritesAdapter != null) {

			favoritesAdapter.attachListView(favoritesListView);
			favoritesListView.setAdapter(favoritesAdapter);
			favoritesListView.setOnItemClickListener(new FavoritesItemClickListener(this));
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		container.addView(favoritesListView, params);

		favoritesBottomBar = new BottomBarView(getContext());
		favoritesAdapter.attachBottomBar(favoritesBottomBar);
		favoritesBottomBar.getBar().addButton(getResText(2131296262)).addButton(getResText(2131296274)).addButton(
				getResText(2131296501)).addButton(getResText(2131296280));
		favoritesBottomBar.setListener(new FavoritesBottomBarListener(this));
		RelativeLayout.LayoutParams bottomBarParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(favoritesBottomBar, bottomBarParams);

		updateFavoritesBottomBar();

		statsTracker.logEnd(1);

		return container;
	}

	/**
	 * Follows updateLocalBottomBar, but takes the count from favoritesManager and compares it with
	 * the favorites vector. For example, with 4 favorites and 4 selected, item 2 is off and item 3
	 * is on. Both branches hand the favorites to the adapter again.
	 */
	public void updateFavoritesBottomBar() {

		if (favoritesBottomBar != null) {

			int checkedSize = favoritesManager.getSelectedCount();

			if (checkedSize > 0) {

				favoritesBottomBar.setBarEnabled(false);
				if (favoritesAdapter != null) {
					favoritesAdapter.setEditable(true);
					favoritesAdapter.setItems(favorites);
				}
				if (checkedSize == favorites.size()) {

					favoritesBottomBar.setItemEnabled(2, false);

					favoritesBottomBar.setItemEnabled(3, true);

				} else {

					favoritesBottomBar.setItemEnabled(2, true);

					favoritesBottomBar.setItemEnabled(3, false);
				}

			} else {

				favoritesBottomBar.setBarVisible(false);
				if (favoritesAdapter != null) {
					favoritesAdapter.setEditable(false);
					favoritesAdapter.setItems(favorites);
				}
			}
		}
	}

	/**
	 * If apkManager has a non-empty cache, that list is used right away and a LocalScanTask is
	 * started for the request. Otherwise scanLocal builds the list directly. The new adapter is
	 * registered with apkManager, and onDestroy removes it.
	 */
	@Override
	protected int loadLocalData(HistoryRequest request) {

		apkManager.prepare(request);

		localItems = apkManager.getCache(localItems);

		if (localItems != null && localItems.size() != 0) {

			LocalScanTask localScanTask = new LocalScanTask(this, request);
			localScanTask.start();

		} else {

			Logger.log("local file cache is null");

			localItems = apkManager.scanLocal(this, request);
		}

		localAdapter = new LocalItemAdapter(this, localItems);
		apkManager.setAdapter(localAdapter);

		return 1;
	}

	@Override
	protected void processIntent(Intent intent) {

		super.processIntent(intent);

		// The extra is removed after it is read, so the same intent does not scroll again. The
		// default -1 means no scroll.
		int pos = intent.getIntExtra("EXTRA_GOTO_POSITION", -1);
		intent.removeExtra("EXTRA_GOTO_POSITION");

		// The scroll is skipped if the main list has not been built yet. It is posted 100 ms later
		// on the list view.
		if (null != mainListView && pos >= 0) {

			mainListView.postDelayed(new ScrollToPositionTask(this, pos), 100L);
		}
	}

	/**
	 * The login screen opens only for type 2 on page type 5 when isNotLoggedIn() is true. The
	 * method returns false only in that case.
	 */
	@Override
	public boolean checkLogin(int postLoginType) {

		boolean loginDirectly = true;

		if (2 == postLoginType && pageType == 5 && isNotLoggedIn()) {

			Intent intent = new Intent(this, RalreNexLoginAndRegister.class);
			intent.putExtra("BOOLEAN", true);
			// The cast stores a byte extra, so the receiver has to read it as a byte.
			intent.putExtra("TYPE", (byte) 24);
			startActivity(intent);

			loginDirectly = false;
		}
		return loginDirectly;
	}

	/**
	 * Sends the stored favorite names as a JSON array to appListFetcher. A null result marks the
	 * fetch as failed, resets loading, shows a toast and returns false. It returns true only when
	 * the fetch brings new favorites or names in addedPackages.
	 */
	private boolean loadFavorites(String userName) {

		boolean result = false;

		Vector installedFavoriteNames = favoritesStore.getFavoriteNames();

		JSONArray userInstalledApps = new JSONArray();

		if (installedFavoriteNames != null && installedFavoriteNames.size() > 0) {

			for (Object packageName : installedFavoriteNames) {

				userInstalledApps.put((String) packageName);
			}
		}

		Vector addedPackages = new Vector();

		// addedPackages is passed in empty and read after the call. Each entry is treated below as
		// a package name to drop from the stored favorite names.
		Vector newFavorites = appListFetcher.fetch(userName, userInstalledApps, addedPackages, uiHandler, 29);

		if (newFavorites == null) {

			DialogHelper.favoritesFetched = false;

			resetLoading();
			showToast(2131296648, Toast.LENGTH_SHORT);

		} else {

			DialogHelper.favoritesFetched = true;

			// For example, an empty result with 2 added packages still takes this branch: the two
			// names are dropped, and the vector is rebuilt from the store.
			if (newFavorites != null && newFavorites.size() != 0 || addedPackages.size() > 0) {

				Logger.log("==============get favorits=========" + (newFavorites == null ? "null" : (Object) Integer.valueOf(newFavorites.size())) + "=======");

				ArrayList remoteFavorites;

				if (favorites == null) {

					favorites = new Vector();
				} else {

					favorites.clear();
				}

				for (Iterator iterator = addedPackages.iterator(); iterator.hasNext();) {

					String pkgName = (String) iterator.next();
					favoritesStore.removeFavoriteName(pkgName);
				}

				if (newFavorites != null && newFavorites.size() > 0) {

					favoritesStore.addFavorites(newFavorites);
				}

				remoteFavorites = favoritesStore.getFavorites();

				favorites.addAll(remoteFavorites);

				if (favoritesAdapter != null) {

					favoritesAdapter.setItems(favorites);
				}
				result = true;

			} else {

				// No change reported: the vector is refilled from the store, the adapter is not
				// told, and the result stays false. A null vector stays null.
				ArrayList remoteFavorites = favoritesStore.getFavorites();

				if (favorites != null) {

					favorites.clear();
				}

				if (favorites != null && remoteFavorites != null) {

					favorites.addAll(remoteFavorites);
				}
			}

		}

		return result;
	}

	@Override
	protected void onStopLoad() {

		super.onStopLoad();

		Logger.log("==============off Favorites========");

		// Persists the favorites selection and items whenever loading stops.
		favoritesManager.save();
	}

	@Override
	protected void onPause() {

		// The main adapter is paused before the superclass pause runs.
		pauseMainAdapter();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		GoMainActivity.refreshBadge(this);

		// The singletons are set before super.onNewIntent, in the same order as onCreate. The
		// receivers are registered after it.
		statsTracker = PageTracker.getInstance(this);

		apkManager = ApkManager.getInstance(this);

		favoritesManager = FavoritesManager.getInstance(this);

		super.onNewIntent(intent);

		RalreNexReceiver.register(this);
		GoSoftIntroductionActivity.register(this);
	}

	@Override
	protected void onResumeLoad() {

		Logger.log("==============current Favorites========" + GoMainActivity.getCurrentTabIndex());

		// The loading alert appears only on tab index 4, while the activity is not finishing and
		// no loading dialog is already showing.
		if (!isFinishing() && GoMainActivity.getCurrentTabIndex() == 4 && 
				(loadingDialog == null || !loadingDialog.isShowing())) {

			showAlert(2131296311, 2131361802);
		}

		// A load starts only while favorites is null. The flag is set before the task starts, so
		// the check below keeps the dialog up.
		if (favorites == null) {

			favoritesLoading = true;
			FavoritesLoadTask task = new FavoritesLoadTask(this);
			task.start();
		}

		// Because the flag is static, a load started by another instance also keeps the dialog
		// here.
		if (!favoritesLoading) {

			dismissDialog();
		}

		statsTracker.logEnd(1);
	}

	private void initFavorites() {

		// Reset to an empty vector first, so favorites is non-null even when the fetch fails or
		// times out.
		favorites = new Vector();

		boolean stoped = false;
		int timeOut = 0;

		// waits for a running favorites fetch, giving up after 300 rounds of 200 ms
		while (userSession.isFetching() && !stoped) {

			Logger.log("getFavorites " + userSession.isFetching());
			try {

				Logger.log("========================initRightData thread sleep========================");
				// If the sleep is interrupted, the exception is thrown before the increment, so
				// that round does not count toward the limit.
				Thread.sleep(200L);

				if (++timeOut > 300) {

					stoped = true;
				}

			} catch (InterruptedException e) {
				Logger.log(e);
			}
		}

		// This reads the flag that loadFavorites sets. When it is false, a toast is shown and the
		// vector stays empty.
		if (!DialogHelper.favoritesFetched) {

			showToast(2131296648, Toast.LENGTH_LONG);

		} else {

			ArrayList localFavorites = favoritesStore.getFavorites();

			if (localFavorites != null && localFavorites.size() > 0) {

				// The vector is replaced only when the store holds at least one favorite.
				favorites = DialogHelper.buildFavorites(this, accountKey, localFavorites);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		GoMainActivity.refreshBadge(this);

		// These are set before super.onCreate, so they exist by the time the superclass call runs.
		statsTracker = PageTracker.getInstance(this);

		apkManager = ApkManager.getInstance(this);

		favoritesManager = FavoritesManager.getInstance(this);

		super.onCreate(savedInstanceState);

		RalreNexReceiver.register(this);
		GoSoftIntroductionActivity.register(this);

		// An expired config only shows a toast; creation goes on.
		if (appConfig.isExpired()) {

			showToast(2131296665, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {

		if (apkManager != null) {

			// Pending installs are dropped, and the adapter is detached so apkManager no longer
			// refers to it.
			apkManager.getPending().clear();
			apkManager.removeAdapter(localAdapter);
		}

		// The favorites selection is cleared here, after onStopLoad has already saved the manager.
		favoritesManager.getSelectedItems().clear();

		RalreNexReceiver.unregister(this);
		GoSoftIntroductionActivity.unregister(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For the back key, returning false without calling super skips the superclass handling
		// and leaves the event unconsumed. onKeyUp does the same.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		List selected = new ArrayList();

		if (favoritesAdapter != null) {

			selected.addAll(favoritesManager.getSelectedItems());
		}

		switch (itemId) {

		// Logs the click, shows the loading alert unless the activity is finishing, and starts the
		// update check only while updateEnabled is true. Every item then falls through to the
		// superclass.
		case R.id.menu_check_upgrade:

			ClickLogger.log(6291465);

			if (!isFinishing()) {

				showAlert(2131296311, 2131361802);
			}

			if (updateEnabled) {

				UpdateCheckTask task = new UpdateCheckTask(this, ClickLogger.getLogData());
				task.start();
			}
			break;

		default:

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * In state 2, if isNotLoggedIn() is true, the activity switches to state 0 before resuming
	 * and skips the favorites refresh. In every branch super.onResume runs exactly once, and the
	 * main adapter is resumed last.
	 */
	@Override
	protected void onResume() {

		GoMainActivity.refreshBadge(this);

		switch (getState()) {

		case 0:

			super.onResume();

			// In state 0 the main list is notified after the superclass resume.
			if (mainAdapter != null) {

				mainAdapter.notifyDataSetChanged();
			}

			break;

		case 2:

			if (isNotLoggedIn()) {

				switchState(0);

				super.onResume();
				break;
			}

			super.onResume();

			Logger.log("onResume Favorites");

			refreshFavoritesList();

			break;

		default:

			super.onResume();
			break;
		}

		resumeMainAdapter();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_check_upgrade);
		// The upgrade item is visible only in state 2, the state in which onResume refreshes the
		// favorites. Returning true lets the menu show.
		switch (getState()) {
		case 2:
			item.setVisible(true);
			break;
		default:
			item.setVisible(false);
			break;
		}

		return true;
	}

	@Override
	public int getTabColor() {

		return 65536;
	}

	/**
	 * Fixed values returned to the base class. Positions 0 to 2 get their own values, and any
	 * other position gets the same value as getTabColor.
	 */
	@Override
	public int getTabColorAt(int position) {

		int color;

		switch (position) {

		case 0:

			color = 5242881;
			break;

		case 1:

			color = 5242882;
			break;

		case 2:

			color = 5242883;
			break;
		default:

			color = 65536;
			break;
		}

		return color;
	}

	@Override
	public int getHomeColor() {

		return 5242880;
	}

	@Override
	public int getLocalColor() {

		return 5308416;
	}

	@Override
	public int getFavoritesColor() {

		return 5373952;
	}

	@Override
	public int getManageColor() {

		return 5439488;
	}

	@Override
	public int getMenuFlags() {

		return 65536;
	}

	@Override
	public int getFlags() {

		return 65536;
	}

	@Override
	protected void setPageType() {

		// Page type 5 is the value checkLogin tests before it opens the login screen.
		pageType = 5;
	}

	/**
	 * Installs only the first entry of the pending map, removes it by key and stops. Each call
	 * therefore handles one APK, and onStartLoad calls again to go on. An empty map does nothing
	 * and leaves installingApk unchanged.
	 */
	private void installNextApk() {

		if (!DialogHelper.isSdCardAvailable()) {

			showToast(2131296496, Toast.LENGTH_LONG);

		} else {

			for (Iterator iterator = apkManager.getPending().entrySet().iterator(); iterator.hasNext();) {

				Map.Entry entry = (Map.Entry) iterator.next();

				String key = (String) entry.getKey();
				ApkItem value = (ApkItem) entry.getValue();
				apkManager.installApk(value, this);
				apkManager.getPending().remove(key);
				installingApk = true;
				Logger.log("----install apk path " + value.getPath());
				// The loop breaks right after the remove, so the iterator is never advanced after
				// the map changes.
				break;
			}
		}
	}

	private void dismissDialog() {

		// The loading dialog is dismissed directly only on the thread whose id equals
		// mainThreadId; any other thread posts a DismissDialogTask to uiHandler instead.
		if (android.os.Process.myTid() == mainThreadId) {

			if (!isFinishing() && null != loadingDialog) {

				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
			}

		} else {

			uiHandler.post(new DismissDialogTask(this));
		}
	}

}
