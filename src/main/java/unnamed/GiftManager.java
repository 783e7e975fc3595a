/*
 * Keeps app-wide gift state: server-supplied tab lists, per-tab gift lists for two gift types
 * keyed by tab id, and a database-backed cache of the user's gifts that is synced with the server.
 * Each request object's send() returns a status code that the caller branches on; 200 means
 * success, and 204 and 404 get their own handling in some flows. Claim and reserve flows change
 * the GiftInfo in place and copy the result into same-titled gifts on other tabs. They then notify
 * change and state listeners. Dialog helpers pick a follow-up for the positive button: download,
 * resume, install or launch.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.DialogActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.InstallCommendActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import com.priravan.market.control.DownloadManager;

/**
 * The tab maps use Integer keys in HashMap, so lint's sparse-array suggestion is silenced.
 */
@SuppressLint("UseSparseArrays")
public class GiftManager {

	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static GiftManager instance;

	private Context appContext;
	/**
	 * Cached gifts of gift_type 2 from the local database, newest obtain_time first; syncGifts
	 * refills it.
	 */
	private List<GiftInfo> type2Gifts;
	private List<GiftInfo> type1Gifts;
	/**
	 * Titles of gifts with a claim in flight that started from a dialog and whose remaining value
	 * is not 5; hasDialogGift reads it.
	 */
	private Map<String, GiftInfo> dialogGifts;

	/**
	 * Same as dialogGifts, but for gifts whose remaining value is 5.
	 */
	private Map<String, GiftInfo> otherGifts;
	private GiftDao giftDatabase;

	/**
	 * Becomes true once a server sync of the local cache returns 200 or 204. syncGifts also uses
	 * it as its lock.
	 */
	private AtomicBoolean listLoaded;
	/**
	 * True once refreshItems has loaded tabs from the server. It is also the lock that serializes
	 * refreshes.
	 */
	private AtomicBoolean remoteLoaded;
	/**
	 * Filled by fetchGiftList only after a 200 reply, so a tab that was never fetched maps to
	 * null.
	 */
	private Map<Integer, List<GiftInfo>> type2GiftMap = new HashMap<Integer, List<GiftInfo>>();
	private Map<Integer, List<GiftInfo>> type1GiftMap = new HashMap<Integer, List<GiftInfo>>();
	private int selectedType;
	/**
	 * Guards the check-then-insert in saveGiftIfAbsent so two callers cannot both insert the same
	 * gift.
	 */
	private Object dbLock = new Object();
	private List<GiftChangeListener> changeListeners = new ArrayList<GiftChangeListener>();
	private List<GiftStateListener> stateListeners = new ArrayList<GiftStateListener>();
	private List<TabInfo> primaryItems = new ArrayList<TabInfo>();
	private List<TabInfo> secondaryItems = new ArrayList<TabInfo>();
	/**
	 * Simple class names from registerActivity; isSameAsTopActivity only treats activities with
	 * these names as candidates.
	 */
	private Set<String> activityNames = new HashSet<String>();
	/**
	 * Holds the request being sent by purchaseGift or validateGift and is reset to null after send
	 * returns. It is volatile so getRunningTask sees the value from another thread.
	 */
	private volatile ProtocolRequest runningTask;

	private GiftManager(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to an
		// Activity.
		appContext = context.getApplicationContext();
		type2Gifts = new ArrayList<GiftInfo>();
		type1Gifts = new ArrayList<GiftInfo>();
		dialogGifts = new HashMap<String, GiftInfo>();
		otherGifts = new HashMap<String, GiftInfo>();
		listLoaded = new AtomicBoolean(false);
		remoteLoaded = new AtomicBoolean(false);

		giftDatabase = GiftDao.getInstance(appContext);
	}

	/**
	 * Synchronized so that concurrent first calls create one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized GiftManager getInstance(Context context) {
		if (instance == null) {
			instance = new GiftManager(context);
		}
		return instance;
	}

	public List<TabInfo> getPrimaryItems() {
		return primaryItems;
	}

	public List<TabInfo> getSecondaryItems() {
		return secondaryItems;
	}

	public int getSelectedType() {
		return selectedType;
	}

	/**
	 * Returns null for a tab that has no successful type-2 fetch.
	 */
	public List<GiftInfo> getType2Gifts(int tabId) {
		return type2GiftMap.get(tabId);
	}

	public Map<Integer, List<GiftInfo>> getType2GiftMap() {
		return type2GiftMap;
	}

	public List<GiftInfo> getType1Gifts(int tabId) {
		return type1GiftMap.get(tabId);
	}

	public Map<Integer, List<GiftInfo>> getType1GiftMap() {
		return type1GiftMap;
	}

	public void setSelectedType(int selectedType) {
		this.selectedType = selectedType;
	}

	public ProtocolRequest getRunningTask() {
		return runningTask;
	}

	/**
	 * Sends a list request for the tab with fixed inputs 0 and 20 plus the action, and writes
	 * results into outputList from offset onward. On 200, that same list object is stored under
	 * tabId in the map chosen by action (2 or 1), so callers and the map share one list. Any other
	 * code leaves the maps unchanged. The raw code is returned either way.
	 */
	public int fetchGiftList(MarketBaseActivity activity, int tabId, List<GiftInfo> outputList, ProtocolRequest.ProtocolCallback callback, String path, int action, int offset) {
		// Falls back to the application context when no activity is given.
		GiftListRequest protocol = new GiftListRequest(activity == null ? appContext : activity);
		protocol.setCallback(callback);
		protocol.setPath(path);
		int result = protocol.setInput(Integer.valueOf(tabId), Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(action)).setOutput(outputList, offset).send();
		if (200 == result) {
			switch (action) {
			case 2:
				type2GiftMap.put(tabId, outputList);
				break;
			case 1:
				type1GiftMap.put(tabId, outputList);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Null and duplicate listeners are ignored; the list lock matches the one used during
	 * notification.
	 */
	public void addStateListener(GiftStateListener listener) {
		synchronized (stateListeners) {
			if (listener == null || stateListeners.contains(listener)) {
				return;
			}
			stateListeners.add(listener);
		}
	}

	public void removeStateListener(GiftStateListener listener) {
		synchronized (stateListeners) {
			if (listener == null) {
				return;
			}
			stateListeners.remove(listener);
		}
	}

	/**
	 * Listeners are called while the list lock is held, so adds and removes from other threads
	 * wait until notification ends.
	 */
	private void notifyStateChanged(int selectedType) {
		synchronized (stateListeners) {
			for (GiftStateListener listener : stateListeners) {
				listener.onStateChanged(selectedType);
			}
		}
	}

	/**
	 * Without force, this returns as soon as tabs are already loaded. Tabs are fetched into fresh
	 * lists and copied in only on 200, so a failed request keeps the previous tabs in place.
	 */
	public void refreshItems(boolean force) {
		synchronized (remoteLoaded) {
			if (!force && remoteLoaded.get()) {
				return;
			}
			TabPageTabRequest protocol = new TabPageTabRequest(appContext);
			ArrayList<TabInfo> primaryList = new ArrayList<TabInfo>();
			ArrayList<TabInfo> secondaryList = new ArrayList<TabInfo>();
			int code = protocol.setOutput(primaryList, secondaryList).send();
			if (code == 200) {
				// clearItems also resets remoteLoaded, which is set back to true just below.
				clearItems();
				this.primaryItems.addAll(primaryList);
				this.secondaryItems.addAll(secondaryList);

				remoteLoaded.set(true);
			}
		}

	}

	/**
	 * After this runs, the next refreshItems(false) fetches from the server again.
	 */
	public void clearItems() {
		primaryItems.clear();
		secondaryItems.clear();
		remoteLoaded.set(false);
	}

	/**
	 * Passing true first forces a server sync and loads type 2. The second call then syncs again
	 * only if the first sync failed, and it loads type 1 from the database.
	 */
	public void loadGifts(String path) {
		syncGifts(true, path, 2);
		syncGifts(path, 1);
	}

	public void syncGifts(String path, int action) {
		syncGifts(false, path, action);
	}

	/**
	 * A server sync runs when justLocalCached is true or the cache is not loaded yet. It sends
	 * every stored gift and receives the user's gifts and the type gifts. On 200 it clears the
	 * memory lists and writes both results to the database. On 204 it only marks the cache loaded.
	 * Any other code leaves listLoaded false, so the next call tries again. After that, the list
	 * for the given action is always reloaded from the database.
	 */
	public void syncGifts(boolean justLocalCached, String path, int action) {
		synchronized (listLoaded) {
			if (justLocalCached || !listLoaded.get()) {
				List<GiftInfo> allGifts = giftDatabase.findAll();
				ArrayList<GiftInfo> userGifts = new ArrayList<GiftInfo>();
				ArrayList<GiftInfo> typeGifts = new ArrayList<GiftInfo>();
				MyGiftsRequest protocol = new MyGiftsRequest(appContext);
				protocol.setPath(path);
				int code = protocol.setInput(allGifts).setOutput(userGifts, typeGifts).send();
				if (code == 200) {
					// clearLocalGifts sets listLoaded to false; it is set back to true a few lines
					// below, after the database write.
					clearLocalGifts();

					giftDatabase.syncGifts(userGifts, typeGifts);
					listLoaded.set(true);
					AppPrefs.getInstance(appContext).setSyncLocalGift(true);
				} else if (code == 204) {
					listLoaded.set(true);
					AppPrefs.getInstance(appContext).setSyncLocalGift(true);
				}
			}
			// Built from an int, so no quoting is needed; action 1 gives "gift_type = 1".
			String whereLocal = "gift_type" + " = " + action;
			List<GiftInfo> gifts = giftDatabase.findWhere(whereLocal, null, null, "obtain_time DESC");

			// For an action other than 1 or 2, the rows are read but nothing is stored.
			if (gifts != null) {
				switch (action) {
				case 2:
					type2Gifts.clear();
					type2Gifts.addAll(gifts);
					break;
				case 1:
					type1Gifts.clear();
					type1Gifts.addAll(gifts);
					break;
				default:
					break;
				}
			}

			// Counts all cached gifts and stores a count capped at 99. For example, 150 rows store
			// 99, 12 rows store 12, and a null result stores 0.
			List<GiftInfo> giftCnt = giftDatabase.findWhere(null, null, null, "obtain_time DESC");
			if (null != giftCnt) {
				if (99 <= giftCnt.size()) {
					AppPrefs.getInstance(appContext).setGiftCnt(99);
				} else {
					AppPrefs.getInstance(appContext).setGiftCnt(giftCnt.size());
				}

			} else {
				AppPrefs.getInstance(appContext).setGiftCnt(0);
			}
		}
	}

	private void clearLocalGifts() {
		type2Gifts.clear();
		type1Gifts.clear();
		listLoaded.set(false);
	}

	/**
	 * Claims a gift. If its remaining value is 5, a GiftAmoyNoRequest is sent and action becomes
	 * 2. Otherwise a GiftRequest is sent with action 1, plus the id of task "T7" when that task
	 * exists. With isDialog set, the gift is first recorded as pending in dialogGifts or
	 * otherGifts. Each branch below removes that entry and calls notifyGiftAdded, except the
	 * delayed retry.
	 */
	public void purchaseGift(int tabId, GiftInfo gift, boolean isDialog, String callbackType, MarketBaseActivity activity, int pos) {
		if (isDialog) {
			// The map is keyed by title, so a second claim for the same title replaces the first
			// entry.
			if (gift.getRemaining() == 5) {
				otherGifts.put(gift.getTitle(), gift);
			} else {
				dialogGifts.put(gift.getTitle(), gift);
			}

		}
		TaskSyncResult res = new TaskSyncResult();
		// Passed on to copyGiftFields; any value other than 3 copies the claim-result fields.
		int action = 1;
		int code = -1;
		try {
			if (gift.getRemaining() == 5) {
				action = 2;
				GiftAmoyNoRequest pr = new GiftAmoyNoRequest(activity == null ? appContext : activity);
				pr.setPath(callbackType);
				runningTask = pr;
				code = pr.setInput(gift.getTitle()).setOutput(gift).send();
				runningTask = null;
			} else {
				GiftRequest protocol = new GiftRequest(activity == null ? appContext : activity);
				protocol.setPath(callbackType);
				runningTask = protocol;

				JSONObject jsonObject = new JSONObject();
				try {
					// If task "T7" does not exist, the JSON object is sent empty.
					TaskInfo task = TaskManager.getInstance(activity).findTask("T7");
					if (task != null) {
						jsonObject.put("taskId", String.valueOf(task.getId()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// isDialog is sent as 1 or 0. The response fills both gift and res.
				code = protocol.setInput(gift.getTitle(), Integer.valueOf(isDialog ? 1 : 0), jsonObject, pos).setOutput(gift, res).send();
				runningTask = null;
			}
			if (code == 200) {
				if (gift != null) {
					// Only a price of 1 together with a non-empty coupon code counts as a
					// completed claim.
					if (gift.getPrice() == 1 && !StringUtils.isEmpty(gift.getCouponCode())) {
						if (gift.getRemaining() == 5) {
							otherGifts.remove(gift.getTitle());
							updateMatchingGifts(tabId, gift, pos, action);
							notifyGiftAdded(gift, pos);
							AppSessionState.getInstance().addWealthUnit(1);
						} else {
							// Only the remaining-not-5 path stores the gift locally and bumps the
							// cached count. The count stops at 99, so 98 becomes 99 and 99 stays
							// 99.
							saveGiftIfAbsent(gift);
							dialogGifts.remove(gift.getTitle());
							updateMatchingGifts(tabId, gift, pos, action);
							notifyGiftAdded(gift, pos);
							AppSessionState.getInstance().addWealthUnit(1);
							AppPrefs prefs = AppPrefs.getInstance(appContext);
							if (prefs.getGiftCnt() < 99) {
								prefs.setGiftCnt(prefs.getGiftCnt() + 1);
							}
							// res.getSync() picks what happens next: 0 shows the reward now, 1
							// polls for it, and -1 logs the result and may toast or refresh tasks,
							// depending on res.getCode().
							if (res.getSync() == 0) {
								showTaskReward(activity, res);
							} else if (res.getSync() == 1) {
								pollTaskResult(res, activity);
							} else if (res.getSync() == -1) {
								Logger.error("TaskResult:" + res.getFinishTime());

								if (TaskManager.getInstance(appContext).isRetryableError(res.getCode())) {
									activity.showToast(appContext.getString(2131559605), Toast.LENGTH_SHORT);
								}
								if (res.getCode() == 53003) {
									TaskManager.getInstance(appContext).refreshTasks();
								}
							}
						}
					} else {
						if (gift.getPrice() != 2) {
							if (gift.getRemaining() == 5) {
								otherGifts.remove(gift.getTitle());
							} else {
								otherGifts.remove(gift.getTitle());
								dialogGifts.remove(gift.getTitle());
							}
							notifyGiftAdded(gift, pos);
						} else if (gift.getPrice() == 2) {
							// Quota works as a retry budget. Each retry runs on a new Timer after
							// getRanking() milliseconds, lowers quota by one, and calls this
							// method again with isDialog false, so the pending maps are not filled
							// again. With quota 3 there are at most three retries. At quota 0 the
							// price is set to 0 and listeners are told.
							if (gift.getQuota() > 0) {
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										gift.setQuota(gift.getQuota() - 1);
										purchaseGift(tabId, gift, false, callbackType, activity, pos);
									}

								}, gift.getRanking());
							} else {
								dialogGifts.remove(gift.getTitle());
								gift.setPrice(0);

								notifyGiftAdded(gift, pos);
							}

						}
					}
				}
			} else if (code == 404) {
				// For a gift whose remaining is not 5, a 404 sets count 3 and price 0 and shows a
				// toast through the activity, so the activity must be non-null here.
				if (gift.getRemaining() == 5) {
					otherGifts.remove(gift.getTitle());
				} else {
					otherGifts.remove(gift.getTitle());
					dialogGifts.remove(gift.getTitle());
					gift.setCount(3);
					gift.setPrice(0);

					activity.showToast(activity.getString(2131559641), Toast.LENGTH_SHORT);
				}

				notifyGiftAdded(gift, pos);
			} else {
				// For any other code, the pending entry is cleared and listeners are told; the
				// gift keeps whatever the response wrote into it.
				if (gift.getRemaining() == 5) {
					otherGifts.remove(gift.getTitle());
				} else {
					otherGifts.remove(gift.getTitle());
					dialogGifts.remove(gift.getTitle());
				}

				notifyGiftAdded(gift, pos);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Polls the task result by recursion, at most until the retry count reaches 50. Before each
	 * query it sleeps getQueryWait() seconds on the calling thread. If the count starts at 0 with
	 * a wait of 2 and every reply is pending, that means 50 queries over about 100 seconds. A
	 * non-200 reply ends polling without any message.
	 */
	private void pollTaskResult(TaskSyncResult res, MarketBaseActivity activity) {
		if (res.getRetryCount() >= 50) {
			return;
		}
		try {
			Thread.sleep(res.getQueryWait() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TaskSyncResult syncResult = new TaskSyncResult();
		TaskResultRequest protocol = new TaskResultRequest(activity);
		int code = protocol.setInput(res.getSyncLogId(), res.getRetryCount()).setOutput(syncResult).send();

		if (code == 200) {
			// Result code 0 means still pending and polls again, 1 shows the reward, and any other
			// code takes the same error handling as a sync of -1.
			switch (syncResult.getCode()) {
			case 0:
				Logger.error("TaskResult:" + res.getFinishTime());
				res.increaseRetryCount();
				pollTaskResult(res, activity);
				break;
			case 1:
				showTaskReward(activity, syncResult);
				break;
			default:
				Logger.error("TaskResult:" + res.getFinishTime());
				if (TaskManager.getInstance(appContext).isRetryableError(res.getCode())) {
					activity.showToast(appContext.getResources().getString(2131559605), Toast.LENGTH_SHORT);
				}
				if (res.getCode() == 53003) {
					TaskManager.getInstance(appContext).refreshTasks();
				}
				break;
			}
		}
	}

	private void showTaskReward(MarketBaseActivity activity, TaskSyncResult syncResult) {
		TaskManager manager = TaskManager.getInstance(activity);
		// A totalQty of 0 is logged and then falls through to the single-amount toast used for -1
		// and 1. Larger totals show finished, total and points.
		switch (syncResult.getTotalQty()) {
		case 0:
			Logger.error("res data totalQty error!");
		case -1:
		case 1:
			manager.showShortToast(activity.getString(2131559585, syncResult.getPoint()));
			break;
		default:
			manager.showShortToast(activity.getString(2131559586, syncResult.getFinishedQty(), syncResult.getTotalQty(), syncResult.getPoint()));
			break;
		}
		// Task counts are updated and points added to the session only when a task of that type is
		// found.
		TaskInfo task = TaskManager.getInstance(activity).findTask(syncResult.getTaskType());
		if (task != null) {
			task.setFinishedNum(syncResult.getFinishedQty());
			task.setTotalNum(syncResult.getTotalQty());
			task.setFinishTime(syncResult.getFinishTime());
			long point = syncResult.getPoint();
			AppSessionState.getInstance().addWealthPoint(point);
			manager.notifyStateListeners();
		}
	}

	/**
	 * Looks up the gift in the cached tab list for giftType. It returns without doing anything for
	 * an unknown type, a tab with no list, or an index past the end. poxX is passed through as
	 * pos.
	 */
	public void purchaseGiftAt(int tabId, int index, boolean isDialog, String callbackType, MarketBaseActivity activity, int giftType, int poxX) {
		List<GiftInfo> gifts = null;
		switch (giftType) {
		case 2:
			gifts = getType2Gifts(tabId);
			break;
		case 1:
			gifts = getType1Gifts(tabId);
			break;
		default:
			break;
		}
		if (gifts == null || gifts.size() <= index) {
			return;

		}
		GiftInfo gift = gifts.get(index);

		purchaseGift(tabId, gift, isDialog, callbackType, activity, poxX);

	}

	/**
	 * Sends the reserve request on a background executor. The stats path is read before that, on
	 * the calling thread. On 200 an empty reply text counts as result 1. Result 1 marks the gift
	 * received and sets remaining 3 for idFlags 1 or 2 for idFlags 0, then copies this into other
	 * tabs with action 3. Result 0 sets not received, remaining 1 and a detail URL. Any other code
	 * sets remaining 2 for idFlags 1 or 3 for idFlags 0.
	 */
	public void validateGift(final int tabId, final GiftInfo gift, final int idFlags, final MarketBaseActivity activity, final int pos) {
		final String path = StatsReporter.getPath();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				GiftReserveRequest protocol = new GiftReserveRequest(appContext);
				StringBuilder validateResult = new StringBuilder();
				protocol.setPath(path);
				runningTask = protocol;
				int code = protocol.setInput(gift.getTitle(), Integer.valueOf(idFlags)).setOutput(validateResult, gift).send();
				runningTask = null;
				if (code == 200) {
					int proccessResult = 1;
					if (!TextUtils.isEmpty(validateResult)) {
						proccessResult = Integer.parseInt(validateResult.toString());
					}
					if (proccessResult == 1) {
						gift.setReceived(true);
						if (idFlags == 1) {
							gift.setRemaining(3);
						} else if (idFlags == 0) {
							gift.setRemaining(2);
						}
						updateMatchingGifts(tabId, gift, pos, 3);
					} else if (proccessResult == 0) {
						gift.setReceived(false);
						gift.setRemaining(1);
						gift.setDetailUrl(appContext.getString(2131558987));

					}

					notifyGiftRemoved(gift, pos);

				} else if (code == 404) {
					// A 404 only dismisses dialogs and shows a toast; the gift is unchanged and no
					// listener is told.
					activity.dismissRegisteredDialogs();
					activity.showToast(activity.getString(2131559641), Toast.LENGTH_SHORT);
				} else {
					gift.setReceived(false);
					if (idFlags == 1) {
						gift.setRemaining(2);
					} else if (idFlags == 0) {
						gift.setRemaining(3);
					}
					notifyGiftRemoved(gift, pos);
				}

			}

		});
	}

	/**
	 * Chooses the map by the gift's own type and skips tabId, the tab the user acted on. In every
	 * other tab, an entry with the same title either gets fields copied into it (pos 1) or is
	 * replaced by this same object. For example, with the gift in tabs 3 and 7, tabId 3 and pos 0,
	 * tab 7 then holds the same object. State listeners get tabId even when the type is unknown.
	 */
	private void updateMatchingGifts(int tabId, GiftInfo gift, int pos, int action) {
		switch (gift.getGiftType()) {
		case 1:
			for (Integer type : type1GiftMap.keySet()) {
				if (gift == null || type.intValue() == tabId) {
					continue;
				}
				List<GiftInfo> list = type1GiftMap.get(type);
				for (int i = 0; i < list.size(); i++) {
					GiftInfo temp = list.get(i);
					if (temp.getTitle().equals(gift.getTitle())) {
						if (pos == 1) {
							copyGiftFields(temp, gift, action);
						} else {
							list.set(i, gift);
						}

					}
				}
			}
			break;
		case 2:
			for (Integer type : type2GiftMap.keySet()) {
				if (gift == null || type.intValue() == tabId) {
					continue;
				}
				List<GiftInfo> list = type2GiftMap.get(type);
				for (int i = 0; i < list.size(); i++) {
					GiftInfo temp = list.get(i);
					if (temp.getTitle().equals(gift.getTitle())) {
						if (pos == 1) {
							copyGiftFields(temp, gift, action);
						} else {
							list.set(i, gift);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		notifyStateChanged(tabId);
	}

	/**
	 * Action 3 (from validateGift) copies the display and reservation fields. Any other action
	 * copies the claim results, including the coupon code. Remaining, price, detail URL and share
	 * text are copied in both cases.
	 */
	public void copyGiftFields(GiftInfo temp, GiftInfo gift, int action) {
		if (action != 3) {
			temp.setRemaining(gift.getRemaining());
			temp.setPrice(gift.getPrice());
			temp.setDetailUrl(gift.getDetailUrlValue());
			temp.setExpireTime(gift.getExpireTime());
			temp.setCouponCode(gift.getCouponCode());
			temp.setNote(gift.getNote());
			temp.setQuota(gift.getQuota());
			temp.setRanking(gift.getRanking());
			temp.setShareText(gift.getShareText());
			temp.setCount(gift.getCount());
		} else {
			temp.setImageUrl(gift.getImageUrl());
			temp.setIconUrl(gift.getIconUrl());
			temp.setDetailUrl(gift.getDetailUrlValue());
			temp.setShareText(gift.getShareText());
			temp.setSortOrder(gift.getSortOrder());
			temp.setPrice(gift.getPrice());
			temp.setShareUrl(gift.getShareUrl());
			temp.setRemaining(gift.getRemaining());
			temp.setReceiveTip(gift.getReceiveTip());
		}
	}

	/**
	 * Same lookup and early returns as purchaseGiftAt, then runs a reserve for the gift found.
	 */
	public void validateGiftAt(int tabId, int index, int idFlags, MarketBaseActivity activity, String callbackType, int giftType, int pos) {
		List<GiftInfo> gifts = null;
		switch (giftType) {
		case 2:
			gifts = getType2Gifts(tabId);
			break;
		case 1:
			gifts = getType1Gifts(tabId);
			break;
		default:
			break;
		}
		if (gifts == null || gifts.size() <= index) {
			return;
		}

		GiftInfo gift = gifts.get(index);

		validateGift(tabId, gift, idFlags, activity, pos);

	}

	/**
	 * Does nothing when the activity is finishing. Remaining 5 swaps in another title and hint.
	 * State 6 with check false makes the positive button open the app.
	 */
	public void showConfirmDialog(GiftInfo gift, MarketBaseActivity activity) {

		if (activity.isFinishing())
			return;

		String title = activity.getThemeString(2131559033);

		String hintMessage = activity.getString(2131559007);

		if (gift.getRemaining() == 5) {
			title = activity.getThemeString(2131559032);
			hintMessage = activity.getString(2131559010);
		}
		MarketDialog aiQ = createDialog(title, activity.getString(2131559006), hintMessage, activity.getString(2131559045), 6, gift, false, activity);
		aiQ.show();

	}

	public void showGiftActionDialog(GiftInfo gift, MarketBaseActivity activity) {

		if (activity.isFinishing())
			return;

		// Installed leads to state 6 with check true, which hides the negative button, and the
		// positive click then does nothing. Downloaded leads to state 5, install. Otherwise state
		// 0 starts a download, with the size formatted into the button text.
		boolean isInstalled = AppManager.getInstance(activity).isPackageInstalled(gift.getPackageName());
		boolean isDownloaded = DownloadManager.getInstance(activity).isDownloaded(gift.getAppId());
		String title = activity.getString(2131559659);
		MarketDialog aiQ;
		if (isInstalled) {
			aiQ = createDialog(title, activity.getString(2131559040), null, activity.getString(2131559325), 6, gift, true, activity);
			aiQ.show();
		} else {
			if (isDownloaded) {
				aiQ = createDialog(title, activity.getString(2131559042), null, activity.getString(2131559091), 5, gift, false, activity, activity.getString(2131559041));

			} else {
				aiQ = createDialog(title, activity.getString(2131559042), null, activity.getString(2131559014, FormatUtils.formatSize(gift.getSize())), 0, gift, false, activity, activity.getString(2131559041));

			}
			aiQ.show();
		}
	}

	private MarketDialog createDialog(String title, String message, String hintMessage, String btText, int state, GiftInfo gift, boolean check, final MarketBaseActivity activity) {
		return createDialog(title, message, hintMessage, btText, state, gift, check, activity, null);
	}

	/**
	 * Uses a default title when none is given, and shows the negative button only when check is
	 * false. With a hint, the dialog shows a vertical layout of two text views instead of plain
	 * text. The positive click dispatches on type: 0 downloads, 3 resumes, 5 installs, and 6
	 * launches when check is false. Any other type does nothing.
	 */
	private MarketDialog createDialog(String title, String message, String hintMessage, String btText, final int type, final GiftInfo gift, final boolean check, final MarketBaseActivity activity, final String hintMessage_f) {
		String titleTemp = StringUtils.isEmpty(title) ? activity.getString(2131558826) : title;
		MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
			@Override
			protected int getPreferredWidth() {
				return LayoutParams.MATCH_PARENT;
			}
		};
		if (!check) {

			builder.setNegativeButtonVisible(true).setNegativeButtonText(activity.getString(2131558612));
		} else {
			builder.setNegativeButtonVisible(false);
		}
		if (StringUtils.isEmpty(hintMessage)) {
			builder.setTextContent(message);
		} else {
			LinearLayout llContent = new LinearLayout(activity);
			llContent.setOrientation(LinearLayout.VERTICAL);
			TextView tvMsg = new DescTextView(activity);

			tvMsg.setTextColor(activity.getThemeColor(2131099836));
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165551));
			tvMsg.setGravity(Gravity.CENTER_VERTICAL);
			tvMsg.setText(message);
			LinearLayout.LayoutParams tvMsgLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvMsgLP.bottomMargin = activity.dpToPx(11.0F);
			llContent.addView(tvMsg, tvMsgLP);

			TextView tvHint = new DescTextView(activity);

			tvHint.setTextColor(activity.getThemeColor(2131099837));
			tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131166025));
			tvHint.setGravity(Gravity.CENTER_VERTICAL);
			tvHint.setText(hintMessage);
			LinearLayout.LayoutParams tvHintLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llContent.addView(tvHint, tvHintLP);

			builder.setContentViewWithParams(llContent, tvHintLP);
		}
		return builder.setTitle(titleTemp).setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case 0:
					AppInfo appInfo = new AppInfo();
					appInfo.setAid(gift.getAppId());
					appInfo.setPackageName(gift.getPackageName());
					appInfo.setLibs(gift.getTags());
					appInfo.setLinkUrl(gift.getLinkUrl());
					appInfo.setExpireTag(gift.getExpireTag());
					appInfo.setAppSummary(gift.getAppSummary());
					appInfo.setCommentsNumber(gift.getSize());
					appInfo.setIconUrl(gift.getAuthor());
					appInfo.setDetailUrl(gift.getDetailUrl());
					appInfo.setIconGifUrl(gift.getPublisher());
					appInfo.setDeltaInfo(gift.getDeltaInfo());
					appInfo.setAppCount(gift.getAppCount());
					appInfo.setAppCategoryName(gift.getAppCategoryName());

					DownloadManager.getInstance(activity).checkAndDownload(activity, appInfo, new DownloadManager.DownloadCheckListener() {

						@Override
						public void onChecked(long id) {
							// Shows the caller's hint when one was given, or a default message
							// otherwise.
							activity.showToast(StringUtils.isEmpty(hintMessage_f) ? activity.getString(2131559044) : hintMessage_f, Toast.LENGTH_SHORT);
						}

					}, null, false, false, StatsReporter.getPath() + ",1572870");
					break;
				case 3:
					DownloadManager.getInstance(activity).checkAndResumeDownload(activity, gift.getAppId());
					break;
				case 5:
					if (!StringUtils.isEmpty(hintMessage_f)) {
						activity.showToast(hintMessage_f, Toast.LENGTH_SHORT);
					}
					DownloadManager.getInstance(activity).installDownloaded(gift.getAppId(), false, false);
					break;
				case 6:
					if (!check) {
						activity.openApp(gift.getPackageName(), gift.getAppId());
						// The path is read at click time so the background report carries the path
						// current when the user tapped.
						final String path = StatsReporter.getPath();

						TaskExecutor2.execute(new Runnable() {
							@Override
							public void run() {
								PostLaunchedProtocol postLaunched = new PostLaunchedProtocol(appContext);
								// The gift title is parsed with Long.valueOf, so it must be
								// numeric text.
								postLaunched.setInput(Integer.valueOf(5), Long.valueOf(gift.getTitle()), Long.valueOf(gift.getAppId()), gift.getPackageName());
								postLaunched.setPath(path);
								postLaunched.send();
							}
						});
					}
					break;
				}
			}
		}).setPositiveButtonText(btText).create();
	}

	/**
	 * Returns true when the package is installed or remaining is 2; every other path returns false
	 * after showing UI. No download state, or state 0 or 3, opens a download dialog titled by
	 * remaining. If remaining is not 1, 5 or 2, the title stays empty and createDialog's default
	 * title is used. States 1, 2, 4, 8 and 9 show a toast, state 5 offers install, and any other
	 * state shows nothing.
	 */
	public boolean checkGiftAvailable(GiftInfo gift, MarketBaseActivity activity) {
		if (gift == null) {
			return false;
		}
		String packageName = gift.getPackageName();
		if (AppManager.getInstance(activity).isPackageInstalled(packageName) || gift.getRemaining() == 2) {

			return true;
		} else {
			Integer downloadState = DownloadManager.getInstance(activity).getDownloadState(gift.getAppId());
			String title = "";
			String message = "";
			if (downloadState == null || downloadState.intValue() == 0 || downloadState.intValue() == 3) {
				if (gift.getRemaining() == 1) {
					title = activity.getThemeString(2131559030);
					message = activity.getString(2131559008);
				} else if (gift.getRemaining() == 5) {
					title = activity.getThemeString(2131559034);
					message = activity.getString(2131559011);
				} else if (gift.getRemaining() == 2) {
					title = activity.getThemeString(2131559036);
					message = activity.getString(2131559012);
				}
				createDialog(title, message, null, String.format(activity.getThemeString(2131559014), FormatUtils.formatSize(gift.getSize())), 0, gift, false, activity)
				.show();

				return false;
			} else {
				// The Integer is unboxed here; a null state was already handled above.
				switch (downloadState) {
				case 1:
				case 2:
				case 4:
				case 8:
				case 9:

					String messageR = "";
					if (gift.getRemaining() == 1 || gift.getRemaining() == 5) {
						messageR = activity.getString(2131559044);
					} else if (gift.getRemaining() == 2) {

						messageR = activity.getString(2131559044);
					}

					activity.showToast(messageR, Toast.LENGTH_SHORT);
					break;
				case 5:
					if (gift.getRemaining() == 1 || gift.getRemaining() == 5) {
						title = activity.getThemeString(2131559030);
						message = activity.getString(2131559009);
					} else if (gift.getRemaining() == 2) {
						title = activity.getThemeString(2131559036);
						message = activity.getString(2131559013);
					}

					MarketDialog aiR = createDialog(title, message, null, activity.getString(2131559091), 5, gift, false, activity);

					aiR.show();

				default:
					break;
				}
			}
			return false;
		}
	}

	/**
	 * Hint types 0 and 4 use the gift's note when it is present. An unknown type leaves the hint
	 * empty.
	 */
	public void showGiftMessage(int hintType, GiftInfo gift, MarketBaseActivity activity) {

		String hint = "";
		switch (hintType) {
		case 0:
			hint = gift != null && !StringUtils.isEmpty(gift.getNote()) ? gift.getNote() : activity.getString(2131559031);
			break;
		case 1:
			hint = activity.getString(2131559039);
			break;
		case 2:
			hint = activity.getString(2131558997);
			break;
		case 3:
			hint = activity.getString(2131558990);
			break;
		case 4:
			hint = gift != null && !StringUtils.isEmpty(gift.getNote()) ? gift.getNote() : activity.getString(2131559035);
			break;
		}
		activity.showToast(hint, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a loading dialog whose message is chosen by messageType; an unknown type leaves the
	 * message empty.
	 */
	public void showAlertDialog(int messageType, MarketBaseActivity activity) {
		String alertMessage = "";
		switch (messageType) {
		case 0:
			alertMessage = activity.getString(2131558988);
			break;
		case 1:
			alertMessage = activity.getString(2131558991);
			break;
		case 2:
			alertMessage = activity.getString(2131558986);
			break;
		case 3:
			alertMessage = activity.getString(2131558989);
			break;
		}
		LoadingDialog progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage(alertMessage);

		progressDialog.showDialog();
	}

	public void closeActivity(MarketBaseActivity activity) {
		if (activity.isFinishing())
			return;
		activity.dismissAllDialogs();
	}

	/**
	 * Calls onGiftAdded on each registered change listener; the state argument is not forwarded.
	 */
	private void notifyGiftAdded(GiftInfo gift, int state) {
		if (changeListeners != null) {
			for (GiftChangeListener listener : changeListeners) {
				listener.onGiftAdded(gift);
			}
		}
	}

	private void notifyGiftRemoved(GiftInfo gift, int state) {
		if (changeListeners != null) {
			for (GiftChangeListener listener : changeListeners) {
				listener.onGiftRemoved(gift);
			}
		}
	}

	/**
	 * Colors the digits of count, starting at index 4 of the formatted text, so the string
	 * resource must put the number there. For example, count 12 colors indexes 4 to 6.
	 */
	public CharSequence buildGiftCountText(int count, Context context) {
		String countText = context.getString(2131559038, count);
		String numText = String.valueOf(count);
		int start = 4;
		int end = start + (numText != null ? numText.length() : 0);

		return StringUtils.colorSpan(countText, context.getResources().getColor(2131099870), start, end);
	}

	/**
	 * Names go into a set, so registering the same activity class twice has no extra effect.
	 */
	public void registerActivity(MarketBaseActivity activity) {
		if (activity == null) {
			return;
		}
		String activityName = activity.getClass().getSimpleName();
		if (!activityNames.contains(activityName)) {
			activityNames.add(activityName);
		}
	}

	/**
	 * Takes the top activity. If there is none, it walks the stack from newest to oldest and skips
	 * dialog activities and unregistered class names. The same walk also replaces a top activity
	 * that is a dialog, download, search or install-commend screen. Returns false if no candidate
	 * is found or activity is null; otherwise it compares the two class names.
	 */
	public boolean isSameAsTopActivity(MarketBaseActivity activity) {
		MarketBaseActivity topActivity = MarketBaseActivity.getTopActivity(true);
		if (topActivity == null) {
			// Works on a copy so removing items does not change the shared activity stack.
			List<MarketBaseActivity> activityStack = new ArrayList<MarketBaseActivity>(MarketBaseActivity.getActivityStack());
			while (activityStack.size() > 0) {
				MarketBaseActivity candidate = activityStack.remove(activityStack.size() - 1);
				if (candidate instanceof DialogActivity) {
					continue;
				}
				if (!activityNames.contains(candidate.getClass().getSimpleName())) {
					continue;
				}
				topActivity = candidate;
				break;

			}
		}
		if (topActivity == null || activity == null) {
			return false;
		}
		if (topActivity instanceof DialogActivity || topActivity instanceof DownloadActivity || topActivity instanceof SearchActivity || topActivity instanceof InstallCommendActivity) {
			List<MarketBaseActivity> activityStack = new ArrayList<MarketBaseActivity>(MarketBaseActivity.getActivityStack());
			while (activityStack.size() > 0) {
				MarketBaseActivity candidate = activityStack.remove(activityStack.size() - 1);
				if (candidate instanceof DialogActivity) {
					continue;
				}
				if (!activityNames.contains(candidate.getClass().getSimpleName())) {
					continue;
				}
				topActivity = candidate;
				break;
			}
		}
		return topActivity.getClass().getName() == activity.getClass().getName();
	}

	/**
	 * Inserts the gift only when no row with its title as gid exists. The title is escaped with
	 * sqlEscapeString before it goes into the query.
	 */
	public void saveGiftIfAbsent(GiftInfo gift) {
		if (gift == null) {
			return;
		}
		synchronized (dbLock) {
			GiftInfo temp = (GiftInfo) GiftDao.getInstance(appContext).findFirst("gid=" + DatabaseUtils.sqlEscapeString(gift.getTitle()));
			if (temp == null) {
				GiftDao.getInstance(appContext).insert(gift);
			}
		}
	}

	/**
	 * If the gift has no coupon code in memory, it is taken from the local row with the same gid
	 * before copying to the clipboard.
	 */
	public void copyGiftCode(GiftInfo gift, MarketBaseActivity activity) {
		if (gift != null) {
			ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			if (gift.getCouponCode() == null) {
				String where = "gid" + " = " + DatabaseUtils.sqlEscapeString(gift.getTitle());
				GiftInfo local = (GiftInfo) GiftDao.getInstance(appContext).findFirst(where);
				if (local != null) {
					gift.setCouponCode(local.getCouponCode());
				}
			}
			clip.setText(gift.getCouponCode());
		}
	}

	/**
	 * True while a dialog-started claim for this title is pending.
	 */
	public boolean hasDialogGift(GiftInfo gift) {
		return dialogGifts != null && dialogGifts.containsKey(gift.getTitle());
	}

	public boolean hasOtherGift(GiftInfo gift) {
		return otherGifts != null && otherGifts.containsKey(gift.getTitle());
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addChangeListener(GiftChangeListener giftChangeListener) {
		synchronized (changeListeners) {
			if (giftChangeListener == null || changeListeners.contains(giftChangeListener)) {
				return;
			}
			changeListeners.add(giftChangeListener);
		}
	}

	public void removeChangeListener(GiftChangeListener giftChangeListener) {
		synchronized (changeListeners) {
			changeListeners.remove(giftChangeListener);
		}
	}

	/**
	 * notifyGiftAdded calls onGiftAdded after each claim outcome, and notifyGiftRemoved calls
	 * onGiftRemoved after each reserve outcome except 404.
	 */
	public interface GiftChangeListener {
		public void onGiftAdded(GiftInfo gift);

		public void onGiftRemoved(GiftInfo gift);
	}

	/**
	 * Receives the tab id passed to updateMatchingGifts.
	 */
	public interface GiftStateListener {
		public void onStateChanged(int tabId);
	}
}
