/*
 * Holds one process-wide session reached through getInstance(): display metrics kept in static
 * fields, a set of package names awaiting install, the user's wealth counters, the current task
 * and reward lists, an app-info cache and several UI lists. Changes fan out to three listener
 * lists. Data listeners receive the status passed to setAccountState. State listeners receive 1
 * for tasks, 2 for points and 3 for gift and prize counts. Point listeners receive a changed task.
 * redeemPrize ties these together: dialog, background redeem request, then updates to points,
 * counters and the matching task.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketPrizeGiftDialog;
import com.priravan.market.ui.MarketPrizePhoneDialog;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AppSessionState {

    /**
     * Stays 160 until initialize() parses the lcd_density system property into it.
     */
    public static int dpi = 160;
    /**
     * The smaller of width and height in pixels, so it does not change with orientation: 1080x1920
     * gives 1080 in portrait and in landscape.
     */
    public static int screenShortSide;
    public static int screenLongSide;
    public static boolean initialized = false;
    public static float density;
    public static float scaledDensity;
    private static AppSessionState instance = null;
    /**
     * Static, so it is shared by every instance, yet each construction replaces it with a new
     * empty Vector.
     */
    private static Vector<String> pendingInstallPackages = null;
    @BySDKLibInvoke
    private static boolean mUsageFirst = true;
    @BySDKLibInvoke
    public static boolean mAssistAutoInstallSwitchOn;
    public boolean active = false;
    private String sessionId;
    private int state;
    private UserWealth wealth;
    private ExpandableList redeemState;
    private List<ToggleItem> tasks;
    private LotteryInfo userAccount;
    private List<AppDownloadInfo> items;
    private int listPosition;
    private SoftReference<Bitmap> cachedBitmap;
    /**
     * Written only by setAccountState and read through getRewards.
     */
    private volatile List<TaskInfo> prizeList;
    private PrizeUserDataInfo prizeUserData;
    private List<DataListener> dataListeners;
    private List<StateListener> stateListeners;
    private List<PointListener> pointListeners;
    /**
     * Non-null only while applyTaskList runs; it is the input that buildTopTasks copies from.
     */
    private List<ToggleItem> pendingTasks;
    private ToggleItem selectedTask;
    /**
     * Returned by reference from getAppInfoCache, so callers fill and read this same map.
     */
    private HashMap<String, AppInfo> appInfoCache;
    private List<BannerInfo> groups;
    private List<MultiForumAppInfo> multiForumApps;

    /**
     * Every construction reruns initialize(), which resets the static pending-package set and the
     * auto-install switch.
     */
    public AppSessionState() {
        initialize();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AppSessionState getInstance() {
        if (instance == null) {
            instance = new AppSessionState();
        }
        return instance;
    }

    private void initialize() {
        mAssistAutoInstallSwitchOn = false;
        pendingInstallPackages = new Vector();
        // Metrics are read only while one of the four static values is still zero, so a second
        // construction keeps the first readings.
        if (density == 0.0F || screenShortSide == 0 || screenLongSide == 0 || scaledDensity == 0.0F) {
            WindowManager wm = (WindowManager) MarketApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
            screenLongSide = Math.max(dm.heightPixels, dm.widthPixels);
            screenShortSide = Math.min(dm.heightPixels, dm.widthPixels);
            scaledDensity = dm.scaledDensity;
            // Falls back from the device property to the emulator property and then to "160";
            // Integer.parseInt throws NumberFormatException if the property holds a non-numeric
            // value.
            String lcdDensity = StorageUtil.getSystemProperty("ro.sf.lcd_density");
            if (StringUtils.isEmpty(lcdDensity)) {
                lcdDensity = StorageUtil.getSystemProperty("qemu.sf.lcd_density");
                if (StringUtils.isEmpty(lcdDensity)) {
                    lcdDensity = "160";
                }
            }
            dpi = Integer.parseInt(lcdDensity);
            Logger.log("dm.density：" + dm.density + " dm.widthPixels:" + dm.widthPixels
                    + " dm.heightPixels:" + dm.heightPixels + " dm.scaledDensity:"
                    + dm.scaledDensity + " screenWidth:" + screenShortSide
                    + " screenHeight:" + screenLongSide);
        }
        // The listener methods synchronize on these lists, so they must exist before any add or
        // notify call.
        this.dataListeners = new ArrayList();
        this.stateListeners = new ArrayList();
        this.pointListeners = new ArrayList();
        this.appInfoCache = new HashMap();
        this.items = new ArrayList();
    }

    /**
     * The bitmap sits behind a SoftReference, so this returns null if nothing was cached or if the
     * collector has reclaimed it.
     */
    public Bitmap getCachedBitmap() {
        return this.cachedBitmap == null ? null : (Bitmap) this.cachedBitmap.get();
    }

    /**
     * The collection is created lazily under a lock and duplicates are skipped, so a package name
     * appears at most once.
     */
    public void addPendingPackage(String packageName) {
        if (pendingInstallPackages == null) {
            synchronized (this) {
                if (pendingInstallPackages == null) {
                    pendingInstallPackages = new Vector();
                }
            }
        }
        if (!pendingInstallPackages.contains(packageName)) {
            pendingInstallPackages.add(packageName);
        }
    }

    /**
     * Removing a name that is not present leaves the collection unchanged.
     */
    public void removePendingPackage(String packageName) {
        if (pendingInstallPackages == null) {
            synchronized (this) {
                if (pendingInstallPackages == null) {
                    pendingInstallPackages = new Vector();
                }
            }
        }
        pendingInstallPackages.remove(packageName);
    }

    public boolean hasPendingPackages() {
        return (pendingInstallPackages != null) && (!pendingInstallPackages.isEmpty());
    }

    public boolean isPendingPackage(String packageName) {
        return (pendingInstallPackages != null) && (pendingInstallPackages.contains(packageName));
    }

    public void clearPendingPackages() {
        if (pendingInstallPackages != null) {
            pendingInstallPackages.clear();
        }
    }

    public List<ToggleItem> getTasks() {
        return this.tasks;
    }

    /**
     * Stages the new list so buildTopTasks copies at most two of its items, each keeping the index
     * of the matching old task. It then notifies state code 1 and clears the staging field.
     * Example: old tasks with ids [5,7] and new ids [7,9,3] give copies of 7 (old index kept) and
     * 9. An empty new list instead trims the old tasks, and leaves null when there were none.
     */
    public void applyTaskList(List<ToggleItem> taskList) {
        this.pendingTasks = taskList;
        List<ToggleItem> newTasks = buildTopTasks(2);
        this.tasks = newTasks;
        notifyStateListeners(1);
        this.pendingTasks = null;
    }

    public ToggleItem getSelectedTask() {
        return this.selectedTask;
    }

    public void setSelectedTask(ToggleItem item) {
        this.selectedTask = item;
    }

    /**
     * Three outcomes. Negative points show a toast. A cost above the balance opens a confirm
     * dialog whose positive button opens TaskCenterActivity; for example, 50 points against a
     * value of 80 takes this path. Otherwise a confirmation dialog shows the cost and prize name,
     * and its positive button starts the redeem request. A null task does nothing.
     */
    public void redeemPrize(final MarketBaseActivity activity, final ToggleItem task) {
        Logger.log("getUserWealthPoint:" + getInstance().getWealthPoint());
        if (task != null) {
            if (getInstance().getWealthPoint() < 0L) {
                MarketApplication.getInstance().showToastSafe(activity.loadString(2131559640), 0);
            } else if (task.getPrValue() > getInstance().getWealthPoint()) {
                activity.showConfirmDialog(null,
                        Integer.valueOf(2131558902),
                        Integer.valueOf(2131558903),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(activity, TaskCenterActivity.class);
                                activity.startActivity(intent);
                            }
                        }, Integer.valueOf(2131558612), null);
            } else {
                MarketDialog.Builder builder = new MarketDialog.Builder(activity);
                DualTextRow dualTextRow = new DualTextRow(activity, activity);
                String str = activity.formatString(2131558901,
                        new Object[]{Integer.valueOf(task.getPrValue())});
                dualTextRow.setTxtFirst(
                        StringUtils.colorSpan(str, activity.loadColor(2131100017), 4, str.length() - 2));
                dualTextRow.setTxtSecond(task.getPrName());
                dualTextRow.setSecondColor(activity.loadColor(2131099861));
                dualTextRow.setSecondGravity(Gravity.CENTER);
                builder.setTitle(2131558905);
                builder.setContentView(dualTextRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                builder.setPositiveButtonText(activity.loadString(2131559523));
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The network check comes before the loading dialog, so no dialog is left
                        // open when offline.
                        if (MarketApplication.isNetworkDisabled()) {
                            activity.showToast(activity.loadString(2131559220), 0);
                        } else {
                            final LoadingDialog loadingDialog = new LoadingDialog(activity);
                            // Not cancelable by the user; the runnable dismisses it after handling
                            // every response code.
                            loadingDialog.setCancelable(false);
                            loadingDialog.setMessageRes(2131559369);
                            loadingDialog.show();
                            TaskExecutor2.execute(new Runnable() {
                                public void run() {
                                    final PrizeUserDataInfo prize = new PrizeUserDataInfo();
                                    final PrizeRedeemRequest request =
                                            new PrizeRedeemRequest(activity);
                                    request.setPath(StatsReporter.getPath());
                                    // Sends the prize id with a count of 1; the server's reply is
                                    // written into prize.
                                    int response = request.withInput(new Object[]{Long.valueOf(task.getPrId()), Integer.valueOf(1)}).withOutput(new Object[]{prize}).send();
                                    // On success the server's current points replace the local
                                    // balance, which notifies state code 2. Type 2 and type 3 each
                                    // bump the counters and open their dialog with NEW_TASK added.
                                    // Other types open nothing.
                                    if (200 == response) {
                                        Logger.log("GetPrizeRedeemProtocol:" + prize);
                                        AppSessionState.getInstance().setRedeemResult(prize);
                                        AppSessionState.getInstance().setWealthPoint(prize.getCurPoints());
                                        switch (prize.getPrType()) {
                                            case 2:
                                                AppSessionState.getInstance().addWealthUnit(2);
                                                Intent intent = new Intent(activity, MarketPrizeGiftDialog.class);
                                                intent.putExtra("EXTRA_FROM", 1);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                                break;
                                            case 3:
                                                AppSessionState.getInstance().addWealthUnit(3);
                                                Intent intent2 = new Intent(activity, MarketPrizePhoneDialog.class);
                                                intent2.putExtra("EXTRA_FROM", 1);
                                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent2);
                                        }
                                        // The local task and list are rewritten, and point
                                        // listeners notified, only when the server's quantity or
                                        // enabled flag differs.
                                        if ((!prize.getPrQty().equals(task.getPrQty())) || (task.isEnabled() != prize.isEnabled())) {
                                            task.setPrQty(prize.getPrQty());
                                            task.setEnabled(prize.isEnabled());
                                            updateSelectedTask(activity, task);
                                        }
                                        Logger.log("PointRedeemHolder.STATE_TO_BE_REDEEM:" + prize);
                                    } else if (51003 == response) {
                                        // Response 51003 sets the quantity to "0", disables the
                                        // task locally and then shows the request's error message.
                                        task.setPrQty("0");
                                        task.setEnabled(false);
                                        updateSelectedTask(activity, task);
                                        activity.showToast(request.getErrorMessage(), 0);
                                    } else if (request.isErrorCode(response)) {
                                        activity.showToast(request.getErrorMessage(), 0);
                                    } else if (response == 9016) {
                                        AppPrefs.getInstance(activity).clearUserAccount();
                                        activity.showToast(activity.loadString(2131558444), 0);
                                        Intent intent2 = new Intent();
                                        intent2.setClass(activity, AccountTransactionsActivity.class);
                                        activity.startActivity(intent2);
                                    }
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }

                                // Entries in tasks may be copies made by buildTopTasks, so the
                                // update is applied to the first entry with the same prId rather
                                // than by identity. Point listeners are notified even when no
                                // entry matches.
                                private void updateSelectedTask(MarketBaseActivity activity, ToggleItem toggleItem) {
                                    if (tasks != null) {
                                        for (int i = 0; i < tasks.size(); i++) {
                                            ToggleItem item = tasks.get(i);
                                            if (toggleItem.getPrId() == item.getPrId()) {
                                                item.setPrQty(toggleItem.getPrQty());
                                                item.setEnabled(toggleItem.isEnabled());
                                                break;
                                            }
                                        }
                                    }
                                    notifyPointListeners(toggleItem);
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButtonText(2131558612);
                builder.create().showSafe();
            }
        }
    }

    public void setRedeemResult(PrizeUserDataInfo data) {
        this.prizeUserData = data;
    }

    public PrizeUserDataInfo getRedeemResult() {
        return this.prizeUserData;
    }

    public void clearWealthHolder() {
        setWealth(null);
    }

    /**
     * Lazily creates an empty UserWealth so this getter and the ones below never dereference null
     * after clearWealthHolder or a null setAccountState.
     */
    public long getWealthPoint() {
        if (this.wealth == null) {
            this.wealth = new UserWealth();
        }
        return this.wealth.getPoints();
    }

    /**
     * Adds to the current balance, counting a missing holder as 0: 30 plus 20 stores 50, then
     * state code 2 is sent.
     */
    public void addWealthPoint(long points) {
        long wealthPoint = (this.wealth == null) ? 0L : this.wealth.getPoints();
        if (this.wealth == null) {
            this.wealth = new UserWealth();
        }
        this.wealth.setPoints(points + wealthPoint);
        notifyStateListeners(2);
    }

    public void setWealthPoint(long points) {
        if (this.wealth == null) {
            this.wealth = new UserWealth();
        }
        this.wealth.setPoints(points);
        notifyStateListeners(2);
    }

    public long getWealthBonus() {
        if (this.wealth == null) {
            this.wealth = new UserWealth();
        }
        return this.wealth.getGifts();
    }

    public long getWealthCredit() {
        if (this.wealth == null) {
            this.wealth = new UserWealth();
        }
        return this.wealth.getPrizeCount();
    }

    public void setWealthBonusAndCredit(long bonus, long credit) {
        if (this.wealth == null) {
            this.wealth = new UserWealth();
        }
        this.wealth.setGifts(bonus);
        this.wealth.setPrizeCount(credit);
        notifyStateListeners(3);
    }

    public void addWealthUnit(int wealthType) {
        addWealth(1, wealthType);
    }

    /**
     * Gifts always grow by unit, while the prize count grows only for type 3. For example, type 2
     * with unit 1 moves gifts from 4 to 5, and type 3 also moves the prize count from 0 to 1.
     * State code 3 is sent in both cases.
     */
    public void addWealth(long unit, int wealthType) {
        long wealthCredit;
        long wealthBonus;
        if (this.wealth == null) {
            this.wealth = new UserWealth();
            wealthCredit = 0L;
            wealthBonus = 0L;
        } else {
            wealthCredit = this.wealth.getPrizeCount();
            wealthBonus = this.wealth.getGifts();
        }
        if (wealthType == 3) {
            this.wealth.setPrizeCount(wealthCredit + unit);
        }
        this.wealth.setGifts(wealthBonus + unit);
        notifyStateListeners(3);
    }

    /**
     * Sends no notification, unlike the point and counter setters.
     */
    public void setWealth(UserWealth wealth) {
        this.wealth = wealth;
    }

    /**
     * Stores the caller's list itself, so reset() later clears that same list object.
     */
    public void setItemList(List<AppDownloadInfo> items, int position) {
        this.items = items;
        this.listPosition = position;
    }

    public List<AppDownloadInfo> getItemList() {
        return this.items;
    }

    public int getListPosition() {
        return this.listPosition;
    }

    /**
     * Clears the list contents before dropping the reference, so a list passed to setItemList is
     * also emptied for its owner.
     */
    public void reset() {
        this.active = false;
        this.listPosition = 0;
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRedeemState(ExpandableList list) {
        this.redeemState = list;
    }

    public ExpandableList getRedeemState() {
        return this.redeemState;
    }

    /**
     * Replaces all four fields at once, then notifies data listeners with state; a null wealth is
     * recreated empty by the next wealth getter.
     */
    public void setAccountState(LotteryInfo account, UserWealth wealth, List<ToggleItem> tasks, List<TaskInfo> rewards, int state) {
        this.tasks = tasks;
        this.userAccount = account;
        this.wealth = wealth;
        this.prizeList = rewards;
        notifyDataListeners(state);
    }

    public void setAccountStateNoWealth(LotteryInfo account, List<ToggleItem> tasks, List<TaskInfo> rewards, int state) {
        setAccountState(account, null, tasks, rewards, state);
    }

    /**
     * Without staged tasks this trims this.tasks in place to its first threshold entries and
     * returns it, or returns null if there are none. For example, threshold 2 and [a,b,c] leave
     * [a,b]. With staged tasks it returns copies of up to threshold of them, each taking the index
     * of a same-prId task among the first threshold current ones.
     */
    public List<ToggleItem> buildTopTasks(int threshold) {
        List<ToggleItem> topTasks = new ArrayList();
        if ((this.pendingTasks == null) || (this.pendingTasks.size() <= 0)) {
            if ((this.tasks != null) && (this.tasks.size() > 0)) {
                for (int i = 0; i < threshold; i++) {
                    if (i < this.tasks.size()) {
                        topTasks.add(this.tasks.get(i));
                    }
                }
                this.tasks = topTasks;
                return this.tasks;
            }
            return null;
        }
        for (int i = 0; i < this.pendingTasks.size(); i++) {
            ToggleItem item = ((ToggleItem) this.pendingTasks.get(i)).copy();
            topTasks.add(item);
            if ((this.tasks != null) && (this.tasks.size() > 0)) {
                for (int j = 0; j < threshold; j++) {
                    if ((j < this.tasks.size()) &&
                            (((ToggleItem) this.tasks.get(j)).getPrId() == ((ToggleItem) this.pendingTasks.get(i)).getPrId())) {
                        item.setIndex(((ToggleItem) this.tasks.get(j)).getIndex());
                        break;
                    }
                }
            }
            // The size check follows the add, so a threshold of 0 still yields one item when tasks
            // are staged.
            if (topTasks.size() >= threshold) {
                break;
            }
        }
        return topTasks;
    }

    /**
     * Resets every current task's index to 0 in place, without notifying listeners.
     */
    public void clearTaskAmounts() {
        if ((this.tasks != null) && (this.tasks.size() > 0)) {
            for (int i = 0; i < this.tasks.size(); i++) {
                ((ToggleItem) this.tasks.get(i)).setIndex(0);
            }
        }
    }

    public List<MultiForumAppInfo> getMultiForumApps() {
        return this.multiForumApps;
    }

    public void setMultiForumApps(List<MultiForumAppInfo> forumAppList) {
        this.multiForumApps = forumAppList;
    }

    public LotteryInfo getAccountInfo() {
        return this.userAccount;
    }

    public UserWealth getWealth() {
        return this.wealth;
    }

    public List<TaskInfo> getRewards() {
        return this.prizeList;
    }

    public HashMap<String, AppInfo> getAppInfoCache() {
        return this.appInfoCache;
    }

    public List<BannerInfo> getBannerList() {
        return this.groups;
    }

    public void setBannerList(List<BannerInfo> groups) {
        this.groups = groups;
    }

    /**
     * A listener already present is not added again.
     */
    public void addDataListener(DataListener listener) {
        synchronized (this.dataListeners) {
            if ((this.dataListeners != null) && (!this.dataListeners.contains(listener))) {
                this.dataListeners.add(listener);
            }
        }
    }

    public void removeDataListener(DataListener listener) {
        synchronized (this.dataListeners) {
            this.dataListeners.remove(listener);
        }
    }

    /**
     * Callbacks run on the caller's thread while the list lock is held; a listener that adds or
     * removes from within its callback would break the iteration.
     */
    public void notifyDataListeners(int status) {
        synchronized (this.dataListeners) {
            for (DataListener listener : this.dataListeners) {
                listener.onDataChanged(status);
            }
        }
    }

    public void addStateListener(StateListener listener) {
        synchronized (this.stateListeners) {
            if ((listener != null) && (!this.stateListeners.contains(listener))) {
                this.stateListeners.add(listener);
            }
        }
    }

    public void removeStateListener(StateListener listener) {
        synchronized (this.stateListeners) {
            this.stateListeners.remove(listener);
        }
    }

    public void notifyStateListeners(int status) {
        synchronized (this.stateListeners) {
            for (StateListener listener : this.stateListeners) {
                listener.onStateChanged(status);
            }
        }
    }

    public void addPointListener(PointListener listener) {
        synchronized (this.pointListeners) {
            if ((listener != null) && (!this.pointListeners.contains(listener))) {
                this.pointListeners.add(listener);
            }
        }
    }

    public void removePointListener(PointListener listener) {
        synchronized (this.pointListeners) {
            this.pointListeners.remove(listener);
        }
    }

    public void notifyPointListeners(ToggleItem task) {
        synchronized (this.pointListeners) {
            for (PointListener listener : this.pointListeners) {
                listener.onTaskUpdated(task);
            }
        }
    }

    /**
     * Receives the state value given to setAccountState.
     */
    public static abstract interface DataListener {
        public abstract void onDataChanged(int status);
    }

    /**
     * Receives 1 after task lists change, 2 after points change, 3 after gift or prize counts
     * change.
     */
    public static abstract interface StateListener {
        public abstract void onStateChanged(int status);
    }

    /**
     * Receives the task whose quantity or enabled flag changed after a redeem.
     */
    public static abstract interface PointListener {
        public abstract void onTaskUpdated(ToggleItem task);
    }
}
