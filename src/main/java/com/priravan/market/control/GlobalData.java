/*
 * Holds app-wide user and display state behind a lazily created singleton: screen metrics read
 * once into static fields, the set of package names being installed, the user's point, gift and
 * prize counts, redeem and task lists, ad data, and three observer lists. Setters that change user
 * data call the matching notify method, which runs every registered observer on the caller's
 * thread while holding that list's lock. executeRedeem ties these together: it checks the cached
 * point balance, shows confirmation dialogs, and sends the redeem request on a background
 * executor. The response then updates the balance, gift counts and redeem lists and fires the
 * observers.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.LotteryInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.model.PrizeUserDataInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.model.UserPrizeData;
import com.priravan.market.model.UserWealthInfo;
import com.priravan.market.net.protocol.tms.GetPrizeRedeemProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketPrizeGiftDialog;
import com.priravan.market.ui.MarketPrizePhoneDialog;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.MultiTextContentLayout;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * @ClassName: GlobalData
 * @Description:全局变量及静态变量
 */
public class GlobalData {
    private int mAdsStyle;//定向界面显示风格
    private static GlobalData mInstance;
    /**
     * Type codes passed to UserDataChangeObserver.onUserDataChange so a listener can tell which
     * value changed.
     */
    public static final int KEY_POINT_REDEEM_DATA_CHANGE = 1;
    public static final int KEY_POINT_NUMBER_DATA_CHANGE = 2;
    public static final int KEY_GIFT_NUMBER_DATA_CHANGE = 3;
    public static final int KEY_PRIZE_NUMBER_DATA_CHANGE = 4;
    /**
     * The number of redeem entries kept for the personal list when setTotalPointRedeemInfos
     * rebuilds it.
     */
    public static final int MAX_COUNT_PERSONAL_POINT_REDEEM = 2;

    /**
     * Called by notifyGlobalDataObserver with the notifyType given to setUCenterPersonalInfoLogin
     * or setUCenterPersonalInfoNoLogin.
     */
    public interface GlobalDataObserver {
        public void uCenterInfoNotify(int type);
    }

    /**
     * Called with one of the KEY_*_DATA_CHANGE codes whenever points, gift counts or the personal
     * redeem list are replaced.
     */
    public interface UserDataChangeObserver {
        public void onUserDataChange(int type);
    }

    /**
     * Receives the updated item after a redeem response changes its quantity or its hasMore flag.
     */
    public interface PointRedeemSuccessObserver {
        public void onRedeemSuccessRefresh(PointRedeemInfo info);
    }

    private List<GlobalDataObserver> dataObserver;
    private List<UserDataChangeObserver> mUserDataChangeObservers;
    private List<PointRedeemInfo> personalPointRedeemInfos;
    private List<PointRedeemSuccessObserver> mRedeemSuccessObservers;
    private LotteryInfo lotteryInfo;
    private UserWealthInfo userWealthInfo;
    /**
     * Volatile so that a thread reading the list sees the latest reference written by
     * setUCenterPersonalInfoLogin.
     */
    private volatile List<TaskInfo> taskInfos;
    private HashMap<String, AppInfo> toBeDownloadPrizeGiftInfos;//运营兑换点赠送的礼包信息
    private List<MultiForumAppInfo> multiForumAppInfos;// 游戏论坛列表


    //定向界面图片列表
    private List<AdsImageInfo> mManageAdsList;
    private String mLotteryUrl;// 积分抽奖H5跳转url
    private int mNumBoxIndex;
    public boolean manageAdsReqSucceed = false;

    /**
     * Set only for the duration of setTotalPointRedeemInfos and read by
     * getTheFrontPointRedeemInfos. It is null at all other times.
     */
    private List<PointRedeemInfo> totalPointRedeemInfos;
    //兑换协议返回的用户信息
    private PrizeUserDataInfo prizeUserDataInfo;
    /**
     * A stored item for later use. This class only keeps and returns it.
     */
    private PointRedeemInfo toBeRedeemInfo;

    private UserPrizeData mUserPrizeData;


    private List<BannerInfo> mUcenterBanner;

    //设备的屏幕密度
    public static float screenDensity = 0;
    public static float scaledDensity = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * 160 is only the starting value. init replaces it with the system property value, or with 160
     * again when neither property is set.
     */
    public static int displayDensity = 160;

    /**
     * Held softly, so the garbage collector may free the bitmap under memory pressure and the
     * getter then returns null.
     */
    private SoftReference<Bitmap> mDetailTopBgBmp;

    @BySDKLibInvoke
    public static boolean mAssistAutoInstallSwitchOn;

    public static boolean mAssistPacketNotice;

    @BySDKLibInvoke
    private static boolean mUsageFirst = true;

    //安智市场安装中的包名
    private static Vector<String> installPkgs;


    /**
     * Every construction runs init, which resets the static install set and the auto-install
     * switch, so a second instance would discard the tracked packages.
     */
    public GlobalData() {
        init();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized GlobalData getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalData();
        }
        return mInstance;
    }

    private void init() {
        mAssistAutoInstallSwitchOn = false;

        // installPkgs is static, so this replaces the set shared by all instances.
        installPkgs = new Vector<>();

        // The display is queried only while one of the four static metrics is still 0, so a later
        // instance reuses the values already read.
        if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0 || scaledDensity == 0) {
            Display display = ((WindowManager) MarketApplication.getApplication().
                    getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenDensity = dm.density;
            // Taking the max and min makes the values independent of orientation. A landscape
            // display reporting 1920 wide by 1080 high still gives screenWidth 1080 and
            // screenHeight 1920.
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
            screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            scaledDensity = dm.scaledDensity;
            // The density comes from a system property, then from a fallback property, and last
            // from the literal "160". A non-numeric property value would make parseInt throw
            // NumberFormatException.
            String property = SystemUtils.getSystemProperty("ro.sf.lcd_density");
            if (StringUtils.isEmpty(property)) {
                property = SystemUtils.getSystemProperty("qemu.sf.lcd_density");
                if (StringUtils.isEmpty(property)) {
                    property = "160";
                }
            }
            displayDensity = Integer.parseInt(property);
            LogUtils.i("dm.density：" + dm.density + " dm.widthPixels:" + dm.widthPixels + " dm.heightPixels:" + dm.heightPixels + " dm.scaledDensity:" + dm.scaledDensity + " screenWidth:" + screenWidth + " screenHeight:" + screenHeight);
        }

        // The observer lists are created here because the register and notify methods lock on them
        // and would fail on null.
        dataObserver = new ArrayList<GlobalDataObserver>();
        mUserDataChangeObservers = new ArrayList<>();
        mRedeemSuccessObservers = new ArrayList<PointRedeemSuccessObserver>();
        toBeDownloadPrizeGiftInfos = new HashMap<>();
        mManageAdsList = new ArrayList<AdsImageInfo>();
    }

    public Bitmap getDetailTopBgBmp() {
        // Returns null when no bitmap was ever set, and also when the collector has cleared the
        // soft reference.
        return null == mDetailTopBgBmp ? null : mDetailTopBgBmp.get();
    }

    public void setDetailTopBgBmp(Bitmap detailTopBgBmp) {
        // Passing null stores a reference to null, so the getter then returns null.
        mDetailTopBgBmp = new SoftReference<Bitmap>(detailTopBgBmp);
    }

    public void addInstallPackage(String packagename) {
        // Creates the static set on demand with a check, lock, and second check, in case it is
        // null at this point.
        if (null == installPkgs) {
            synchronized (this) {
                if (null == installPkgs)
                    installPkgs = new Vector<String>();
            }
        }

        // A name already present is not added again, so one remove call is enough to drop it.
        if (!installPkgs.contains(packagename))
            installPkgs.add(packagename);
    }

    public void removeInstallPackage(String packagename) {
        if (null == installPkgs) {
            synchronized (this) {
                if (null == installPkgs)
                    installPkgs = new Vector<String>();
            }
        }

        // Removing a name that is not present leaves the set unchanged.
        installPkgs.remove(packagename);
    }

    public boolean hasInstallingPackageFromAnzhi() {
        // True while at least one package added through addInstallPackage has not yet been removed
        // or cleared.
        return null != installPkgs && !installPkgs.isEmpty();
    }

    public boolean containsInAutoInstall(String packagename) {
        return null != installPkgs && installPkgs.contains(packagename);
    }

    public void clearInstallPackageData() {
        if (null != installPkgs)
            installPkgs.clear();
    }

    public List<PointRedeemInfo> getPersonalPointRedeemInfos() {
        return personalPointRedeemInfos;
    }

    //更改数据源
    public void setTotalPointRedeemInfos(List<PointRedeemInfo> infos) {
        this.totalPointRedeemInfos = infos;
        // The total list is set only for this call: getTheFrontPointRedeemInfos clones its first
        // entries, copies the expand state from the matching personal entries, and the result
        // becomes the new personal list. Observers are notified before the total list is cleared,
        // so a getTheFrontPointRedeemInfos call from inside a callback still sees it. Afterwards
        // only the personal list remains.
        personalPointRedeemInfos = getTheFrontPointRedeemInfos(MAX_COUNT_PERSONAL_POINT_REDEEM);
        notifyUserDataChangeObserver(KEY_POINT_REDEEM_DATA_CHANGE);
        this.totalPointRedeemInfos = null;
    }

    public PointRedeemInfo getToBeRedeemInfo() {
        return toBeRedeemInfo;
    }

    public void setToBeRedeemInfo(PointRedeemInfo toBeRedeemInfo) {
        this.toBeRedeemInfo = toBeRedeemInfo;
    }

    /**
     * Picks one of three paths from the cached point balance. A negative balance shows an error
     * toast. A price above the balance offers to open the task center. Otherwise it shows a
     * confirmation dialog, and the request runs only after the user confirms. A null item does
     * nothing.
     */
    public void executeRedeem(final MarketBaseActivity activity, final PointRedeemInfo item) {
        LogUtils.i("getUserWealthPoint:" + GlobalData.getInstance().getUserWealthPointNum());
        if (null != item) {
            if (GlobalData.getInstance().getUserWealthPointNum() < 0) {
                MarketApplication.getApplication().showToastSafe(activity.getThemeString(R.string.toast_get_point_error), Toast.LENGTH_SHORT);
            } else if (item.getPrValue() > GlobalData.getInstance().getUserWealthPointNum()) {
                activity.showCommonConfirmDialog(null,
                        R.string.dlg_redeem_point_less_content,
                        R.string.dlg_redeem_point_less_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(activity, TaskCenterActivity.class);
                                activity.startActivity(intent);
                            }
                        },
                        R.string.cancel, null);
            } else {
                MarketDialog.Builder builder = new MarketDialog.Builder(activity);
                MultiTextContentLayout frameLayout = new MultiTextContentLayout(activity, activity);
                String prValueStr = activity.getThemeString(R.string.dlg_redeem_point_first_line, item.getPrValue());
                // The highlight bounds are index 4 and the string length minus 2. A 10-character
                // first line passes 4 and 8.
                frameLayout.setTxtFirst(StringUtils.getHighLightText(prValueStr, activity.getThemeColor(R.color.task_score_color_list), 4, (prValueStr.length() - 2)));
                frameLayout.setTxtSecond(item.getPrName());
                frameLayout.setSecondColor(activity.getThemeColor(R.color.general_rule_c_7));
                frameLayout.setSecondGravity(Gravity.CENTER);
                builder.setTitle(R.string.dlg_redeem_title);
                builder.setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                builder.setPositiveButtonText(activity.getThemeString(R.string.sure));
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int m) {
                        // The network is checked only when the user confirms, so no progress
                        // dialog appears while offline.
                        if (MarketApplication.isNetworkDisabled()) {
                            activity.showToastSafe(activity.getThemeString(R.string.network_retry), Toast.LENGTH_SHORT);
                        } else {
                            final MarketProgressDialog progressDialog = new MarketProgressDialog(activity);
                            // The dialog cannot be cancelled, so it stays up until run() finishes
                            // and dismisses it on every outcome.
                            progressDialog.setCancelable(false);
                            progressDialog.setText(R.string.point_redeeming);
                            progressDialog.show();
                            UnimportantTaskExecutor.execute(new Runnable() {

                                // Copies the new quantity and hasMore flag onto the personal entry
                                // with the same prId. The list may hold clones, so that entry can
                                // be a different object from updateInfo. Redeem observers are
                                // notified even when no entry matches.
                                private void refreshRedeemDataAndNotify(MarketBaseActivity activity, PointRedeemInfo updateInfo) {
                                    if (personalPointRedeemInfos != null) {
                                        for (int i = 0; i < personalPointRedeemInfos.size(); i++) {
                                            PointRedeemInfo info = personalPointRedeemInfos.get(i);
                                            if (updateInfo.getPrId() == info.getPrId()) {
                                                info.setPrQty(updateInfo.getPrQty());
                                                info.setHasMore(updateInfo.isHasMore());
                                                break;
                                            }
                                        }
                                    }
                                    GlobalData.this.notifyRedeemSuccessChange(updateInfo);
                                }

                                @Override
                                public void run() {
                                    PrizeUserDataInfo prizeUserDataInfo = new PrizeUserDataInfo();
                                    GetPrizeRedeemProtocol prizeRedeemProtocol = new GetPrizeRedeemProtocol(activity);
                                    prizeRedeemProtocol.setPath(PathAnalysis.getPath());
                                    // The request runs synchronously on the executor thread. The
                                    // returned status code selects one of the branches below, and
                                    // any other code only dismisses the progress dialog.
                                    int statusCode = prizeRedeemProtocol.setInput(item.getPrId(), 1).setOutput(prizeUserDataInfo).request();
                                    if (200 == statusCode) {
                                        LogUtils.i("GetPrizeRedeemProtocol:" + prizeUserDataInfo);
                                        // These setters run on the executor thread, so the
                                        // user-data observers they notify are called on that
                                        // thread too.
                                        GlobalData.getInstance().setPrizeUserInfo(prizeUserDataInfo);
                                        GlobalData.getInstance().setUserWealthPointNum(prizeUserDataInfo.getCurPoints());

                                        // Type 2 adds one gift. Type 3 adds one gift and one
                                        // prize. Each of them opens its own prize dialog with the
                                        // new-task flag. Other types change only the points.
                                        switch (prizeUserDataInfo.getPrType()) {
                                            case 2:
                                                GlobalData.getInstance().addWealthGiftNum(2);
                                                Intent gIntent = new Intent(activity, MarketPrizeGiftDialog.class);
                                                gIntent.putExtra("EXTRA_FROM", 1);
                                                gIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(gIntent);
                                                break;
                                            case 3:
                                                GlobalData.getInstance().addWealthGiftNum(3);
                                                Intent pIntent = new Intent(activity, MarketPrizePhoneDialog.class);
                                                pIntent.putExtra("EXTRA_FROM", 1);
                                                pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(pIntent);
                                                break;
                                            default:
                                                break;
                                        }
                                        // The item and the personal list are updated, and
                                        // observers notified, only when the response changes the
                                        // quantity or the hasMore flag.
                                        if (!prizeUserDataInfo.getPrQty().equals(item.getPrQty()) || item.isHasMore() != prizeUserDataInfo.isHasMore()) {
                                            item.setPrQty(prizeUserDataInfo.getPrQty());
                                            item.setHasMore(prizeUserDataInfo.isHasMore());
                                            refreshRedeemDataAndNotify(activity, item);
                                        }
                                        LogUtils.i("PointRedeemHolder.STATE_TO_BE_REDEEM:" + prizeUserDataInfo);
                                    } else if (51003 == statusCode) {
                                        // For this code the item is marked as having quantity "0"
                                        // and no more stock, and observers are notified before the
                                        // server's message is shown.
                                        item.setPrQty("0");
                                        item.setHasMore(false);
                                        refreshRedeemDataAndNotify(activity, item);
                                        activity.showToastSafe(prizeRedeemProtocol.getResultMessage(), Toast.LENGTH_SHORT);
                                    } else if (prizeRedeemProtocol.isRedeemError(statusCode)) {
                                        activity.showToastSafe(prizeRedeemProtocol.getResultMessage(), Toast.LENGTH_SHORT);
                                    } else if (statusCode == 9016) {
                                        // For this code the stored user data is cleared and the
                                        // account screen is opened.
                                        DataPref.getInstance(activity).clearUserData();
                                        activity.showToastSafe(activity.getThemeString(R.string.account_invalid), Toast.LENGTH_SHORT);
                                        Intent jointent = new Intent();
                                        jointent.setClass(activity, AccountTransactionsActivity.class);
                                        activity.startActivity(jointent);
                                    }
                                    if (null != progressDialog) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButtonText(R.string.cancel);
                builder.create().showSafe();
            }
        }
    }

    public void clearUserDataWhenLogout() {
        // Only the wealth info is dropped. The wealth getters then create an empty UserWealthInfo
        // on their next call.
        setUserWealthInfo(null);
    }

    public PrizeUserDataInfo getPrizeUserInfo() {
        return prizeUserDataInfo;
    }

    public void setPrizeUserInfo(PrizeUserDataInfo prizeUserDataInfo) {
        this.prizeUserDataInfo = prizeUserDataInfo;
    }

    public long getUserWealthPointNum() {
        // Creates an empty wealth object on first access, so this getter never returns from a null
        // object. The same lazy creation is repeated in each wealth accessor below.
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        return userWealthInfo.getUserPoints();
    }

    /**
     * Adds to the current balance, starting from 0 when no wealth object exists. Example: 100
     * points plus -30 stores 70 and notifies with KEY_POINT_NUMBER_DATA_CHANGE.
     */
    public void addWealthPointNum(long point) {
        long pointNum = 0;
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        else
            pointNum = userWealthInfo.getUserPoints();
        userWealthInfo.setUserPoints(pointNum + point);
        notifyUserDataChangeObserver(KEY_POINT_NUMBER_DATA_CHANGE);
    }

    public void setUserWealthPointNum(long point) {
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        userWealthInfo.setUserPoints(point);
        notifyUserDataChangeObserver(KEY_POINT_NUMBER_DATA_CHANGE);
    }

    public long getUserWealthGiftNum() {
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        return userWealthInfo.getUserGifts();
    }

    public long getUserWealthPrizeNum() {
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        return userWealthInfo.getUserPrizes();
    }

    /**
     * The first argument is stored as the gift count and the second as the prize count.
     */
    public void setUserWealthGiftNum(long giftPrize, long giftNum) {
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        userWealthInfo.setUserGifts(giftPrize);
        userWealthInfo.setUserPrizes(giftNum);
        notifyUserDataChangeObserver(KEY_GIFT_NUMBER_DATA_CHANGE);
    }

    public void addWealthGiftNum(int type) {
        addWealthGiftNum(1, type);
    }

    /**
     * Gifts always grow by giftCount, while prizes grow only for prizeType 3. Example: with 5
     * gifts and 2 prizes, type 3 and count 1 give 6 and 3, and type 2 gives 6 and 2.
     */
    public void addWealthGiftNum(long giftCount, int prizeType) {
        long giftNum = 0;
        long giftPrizeNum = 0;
        if (userWealthInfo == null)
            userWealthInfo = new UserWealthInfo();
        else {
            giftNum = userWealthInfo.getUserPrizes();
            giftPrizeNum = userWealthInfo.getUserGifts();
        }
        if (prizeType == 3)
            userWealthInfo.setUserPrizes(giftNum + giftCount);
        userWealthInfo.setUserGifts(giftPrizeNum + giftCount);
        notifyUserDataChangeObserver(KEY_GIFT_NUMBER_DATA_CHANGE);
    }

    public void setUserWealthInfo(UserWealthInfo info) {
        // Replaces the wealth object without notifying observers, unlike the point and gift
        // setters.
        userWealthInfo = info;
    }

    /**
     * @Title: setManageAdsData
     * @Description: 设置定向返回的数据
     */
    public void setManageAdsData(List<AdsImageInfo> manageAdsList, int style) {
        // Stores the caller's list itself, so later changes the caller makes to it are visible
        // here.
        mManageAdsList = manageAdsList;
        mAdsStyle = style;
    }

    /**
     * @Title: getManageAdsList
     * @Description: 获取定向返回的数据
     */
    public List<AdsImageInfo> getManageAdsList() {
        return mManageAdsList;
    }

    /**
     * @Title: getManageAdsStyle
     * @Description: 获取定向返回的数据 展示风格
     */
    public int getManageAdsStyle() {
        return mAdsStyle;
    }

    /**
     * @Title: clearManageAdsData
     * @Description: 清除定向数据
     */
    public void clearManageAdsData() {
        manageAdsReqSucceed = false;
        mAdsStyle = 0;
        // The list is emptied before it is dropped, so any caller still holding it sees an empty
        // list. getManageAdsList returns null until new data is set.
        if (mManageAdsList != null) {
            mManageAdsList.clear();
            mManageAdsList = null;
        }

    }

    public String getLotteryUrl() {
        return mLotteryUrl;
    }

    public void setLotteryUrl(String mUrl) {
        this.mLotteryUrl = mUrl;
    }

    public int getNumBoxIndex() {
        return mNumBoxIndex;
    }

    public void setNumBoxIndex(int mNumBoxIndex) {
        this.mNumBoxIndex = mNumBoxIndex;
    }

    public void setUserPrizeData(UserPrizeData userPrizeData) {
        mUserPrizeData = userPrizeData;
    }

    public UserPrizeData getUserPrizeData() {
        return mUserPrizeData;
    }

    public void setUCenterPersonalInfoLogin(LotteryInfo lotteryInfo, UserWealthInfo userWealthInfo,  // points积分信息
                                            List<PointRedeemInfo> pointRedeemInfos,  // 个人兑换情况
                                            List<TaskInfo> taskInfos,  // 个人任务情况
                                            int notifyType) {
        // Replaces all four values and then notifies the global observers. Nothing is copied, so
        // later changes the caller makes to these lists show up here.
        this.personalPointRedeemInfos = pointRedeemInfos;
        this.lotteryInfo = lotteryInfo;
        this.userWealthInfo = userWealthInfo;
        this.taskInfos = taskInfos;
        notifyGlobalDataObserver(notifyType);
    }

    public void setUCenterPersonalInfoNoLogin(LotteryInfo lotteryInfo, List<PointRedeemInfo> pointRedeemInfos, List<TaskInfo> taskInfos, int notifyType) {
        // Passes null wealth info, so the wealth getters start again from an empty object.
        setUCenterPersonalInfoLogin(lotteryInfo, null, pointRedeemInfos, taskInfos, notifyType);
    }

    /**
     * With a non-empty total list, the result holds clones of its first viewCount entries in
     * order. Each clone takes the state of a personal entry with the same prId among the first
     * viewCount personal entries. Example: 5 total entries with viewCount 2 gives clones of the
     * first two. With no total list, the first viewCount personal entries are returned and also
     * replace the personal list. If both lists are empty, it returns null.
     */
    public List<PointRedeemInfo> getTheFrontPointRedeemInfos(int viewCount) {
        List<PointRedeemInfo> frontInfo = new ArrayList<>();
        if (totalPointRedeemInfos != null && totalPointRedeemInfos.size() > 0) {
            for (int i = 0; i < totalPointRedeemInfos.size(); i++) {
                PointRedeemInfo info = totalPointRedeemInfos.get(i).clone();
                frontInfo.add(info);
                if (personalPointRedeemInfos != null && personalPointRedeemInfos.size() > 0) {
                    for (int k = 0; k < viewCount; k++) {
                        if (k < personalPointRedeemInfos.size()) {
                            if (personalPointRedeemInfos.get(k).getPrId() == totalPointRedeemInfos.get(i).getPrId()) {
                                info.setState(personalPointRedeemInfos.get(k).getState());
                                break;
                            }
                        }
                    }
                }
                if (frontInfo.size() >= viewCount)
                    return frontInfo;
            }
            return frontInfo;
        } else if (personalPointRedeemInfos != null && personalPointRedeemInfos.size() > 0) {
            for (int i = 0; i < viewCount; i++) {
                if (i < personalPointRedeemInfos.size()) {
                    frontInfo.add(personalPointRedeemInfos.get(i));
                }
            }
            // This side effect cuts the stored personal list down to at most viewCount entries.
            personalPointRedeemInfos = frontInfo;
            return frontInfo;
        }
        return null;
    }

    public void clearPointRedeemExpandState() {
        if (personalPointRedeemInfos != null && personalPointRedeemInfos.size() > 0) {
            for (int i = 0; i < personalPointRedeemInfos.size(); i++) {
                // State 0 is written to every personal entry. The clones made by
                // getTheFrontPointRedeemInfos are separate from the total list, so the total
                // list's entries are not touched.
                personalPointRedeemInfos.get(i).setState(0);
            }
        }
    }

    public List<MultiForumAppInfo> getMultiForumAppInfos() {
        return multiForumAppInfos;
    }

    public void setMultiForumAppInfos(List<MultiForumAppInfo> infos) {
        multiForumAppInfos = infos;
    }

    public LotteryInfo getLotteryInfo() {
        return lotteryInfo;
    }

    public UserWealthInfo getUserWealthInfo() {
        return userWealthInfo;
    }

    public List<TaskInfo> getTaskInfos() {
        return taskInfos;
    }

    public HashMap<String, AppInfo> getPrizeGiftInfos() {
        // Returns the live map, so callers add and remove entries directly.
        return toBeDownloadPrizeGiftInfos;
    }

    public List<BannerInfo> getUcenterBanner() {
        return mUcenterBanner;
    }

    public void setUcenterBanner(List<BannerInfo> ucenterBanner) {
        mUcenterBanner = ucenterBanner;
    }

    /**
     * Returns null for a null or empty task list, and otherwise a new list with up to viewCount of
     * the same task objects. Example: 5 tasks with viewCount 3 gives the first three.
     */
    public List<TaskInfo> getTheFrontTaskInfos(int viewCount) {
        List<TaskInfo> frontInfo = new ArrayList<TaskInfo>();
        if (taskInfos != null && taskInfos.size() > 0) {
            for (int i = 0; i < viewCount; i++) {
                if (i < taskInfos.size())
                    frontInfo.add(taskInfos.get(i));
            }
        } else
            return null;
        return frontInfo;
    }

    //个人中心全局监听
    public void registerGlobalDataObserver(GlobalDataObserver observer) {
        synchronized (dataObserver) {
            // Registering the same observer twice has no effect.
            if (dataObserver != null && !dataObserver.contains(observer))
                dataObserver.add(observer);
        }
    }

    public void unRegisterGlobalDataObserver(GlobalDataObserver observer) {
        synchronized (dataObserver) {
            dataObserver.remove(observer);
        }
    }

    public void notifyGlobalDataObserver(int notifyType) {
        synchronized (dataObserver) {
            // The list lock is held while each observer runs, so registrations from other threads
            // wait until every callback returns.
            for (GlobalDataObserver gObserver : dataObserver) {
                gObserver.uCenterInfoNotify(notifyType);
            }
        }
    }

    public void registerUserDataChangeObserver(UserDataChangeObserver observer) {
        synchronized (mUserDataChangeObservers) {
            // Null observers and duplicates are ignored.
            if (observer != null && !mUserDataChangeObservers.contains(observer))
                mUserDataChangeObservers.add(observer);
        }
    }

    public void unRegisterUserDataChangeObserver(UserDataChangeObserver observer) {
        synchronized (mUserDataChangeObservers) {
            mUserDataChangeObservers.remove(observer);
        }
    }

    public void notifyUserDataChangeObserver(int type) {
        synchronized (mUserDataChangeObservers) {
            // Observers run in registration order on the thread that changed the data, which is
            // the executor thread during a redeem.
            for (UserDataChangeObserver observer : mUserDataChangeObservers) {
                observer.onUserDataChange(type);
            }
        }
    }

    public void registerRedeemSuccessObserver(PointRedeemSuccessObserver observer) {
        synchronized (mRedeemSuccessObservers) {
            // Null observers and duplicates are ignored.
            if (observer != null && !mRedeemSuccessObservers.contains(observer))
                mRedeemSuccessObservers.add(observer);
        }
    }

    public void unRegisterRedeemSuccessObserver(PointRedeemSuccessObserver observer) {
        synchronized (mRedeemSuccessObservers) {
            mRedeemSuccessObservers.remove(observer);
        }
    }

    public void notifyRedeemSuccessChange(PointRedeemInfo info) {
        synchronized (mRedeemSuccessObservers) {
            // Each observer gets the same info object that refreshRedeemDataAndNotify was called
            // with.
            for (PointRedeemSuccessObserver observer : mRedeemSuccessObservers) {
                observer.onRedeemSuccessRefresh(info);
            }
        }
    }

}
