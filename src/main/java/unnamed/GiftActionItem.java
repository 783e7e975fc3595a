/*
 * A list row shows one gift's name, claimed/total count, progress and size, and drives claiming
 * that gift through the shared GiftManager. A click on the action button goes to openTransactions,
 * which reports a stats event. If the user is not anonymous it runs handleGiftAction at once;
 * otherwise it opens the account transactions screen for result, and onActivityResult runs the
 * action after RESULT_OK. A gift whose app is not installed yet is parked in a per-type map keyed
 * by package name, and onPackageAdded resumes it when that package appears. GiftManager and
 * package callbacks re-run bindGift through post2. buildLayout registers this item with the
 * AppManager and GiftManager singletons and the activity, so each call needs a matching
 * unregisterListeners.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.HashMap;
import java.util.Map;
import com.priravan.market.control.DownloadManager;

/**
 * 礼包列表的项
 */
public class GiftActionItem extends GiftItem implements PreferenceManager.OnActivityResultListener,
        View.OnClickListener, AppManager.PackageChangeListener, GiftManager.GiftStateListener,
        GiftManager.GiftChangeListener {
    /**
     * Chooses between the two stats event IDs at every report call: 0 picks the first ID and any
     * other value picks the second.
     */
    private int mode;
    /**
     * This is the GiftManager singleton for the activity's context. The item registers with it as
     * change and state listener in buildLayout, and every claim path goes through it.
     */
    protected GiftManager installManager;
    /**
     * 等待应用安装的类型一礼包，包名到礼包信息的映射表
     */
    private Map<String, GiftInfo> pendingTypeOneGifts = new HashMap<String, GiftInfo>();
    /**
     * 等待应用安装的类型五礼包，包名到礼包信息的映射表
     */
    private Map<String, GiftInfo> pendingTypeThreeGifts = new HashMap<String, GiftInfo>();
    /**
     * 等待应用安装的类型二礼包，包名到礼包信息的映射表
     */
    private Map<String, GiftInfo> pendingTypeTwoGifts = new HashMap<String, GiftInfo>();
    /**
     * 等待应用安装的类型四礼包，包名到礼包信息的映射表
     */
    private Map<String, GiftInfo> pendingDownloadGifts = new HashMap<String, GiftInfo>();
    /**
     * 当前的礼包信息
     */
    private GiftInfo currentGift;

    /**
     * 构造一个指定的列表项 {@param ac} 表示上下文对象 {@param adapter} 表示此视图项所属的适配器 {@param gift}
     * 表示此视图项指定的礼包信息 {@param mode} 表示统计上报时使用的来源类型
     */
    public GiftActionItem(MarketBaseActivity ac, ListItemController adapter, GiftInfo gift, int mode) {
        super(ac, adapter, gift);
        // This must be assigned before bindGift runs. Every type branch in bindGift requires
        // installManager to be non-null, and hasDialogGift and hasOtherGift query it, so binding
        // first would skip all of the action-button setup.
        installManager = GiftManager.getInstance((Context) ac);
        // 设置了背景
        getItemContainer().setBackgroundResource(2131230905);
        // 设置了容器点击监听器
        getItemContainer().setOnClickListener(this);
        // bindGift does not read mode, so setting mode after the first bind does not change the
        // first bind.
        bindGift(gift);
        this.mode = mode;
    }

    /**
     * Each registration here keeps this item reachable from the singletons and from the activity.
     * From then on, package and gift events can call back from whatever thread the managers use,
     * which is why the callbacks post their UI work.
     */
    public void buildLayout() {
        // 注册包变动监听器
        AppManager.getInstance((Context) activity).addPackageChangeListener(this);
        // 注册变动监听器
        installManager.addChangeListener(this);
        // 注册状态监听器
        installManager.addStateListener(this);
        // Without this, the request-code-3 result from the account transactions screen would never
        // reach onActivityResult, and an anonymous user's claim would not continue after signing
        // in.
        activity.addActivityResultListener(this);
    }

    public void unregisterListeners() {
        // 去掉包变动监听器
        AppManager.getInstance((Context) activity).removePackageChangeListener(this);
        // 去掉变动监听器
        installManager.removeChangeListener(this);
        // 去掉状态监听器
        installManager.removeStateListener(this);
        activity.removeActivityResultListener(this);
    }

    /**
     * 使用礼包信息数据设置界面 {@param gift} 表示要绑定的礼包数据
     */
    protected void bindGift(final GiftInfo gift) {
        // A null gift leaves the row exactly as it was; callbacks pass getData3(), so this also
        // guards an unset item.
        if (gift == null) {
            return;
        }
        // 设置了视图名称
        setName(gift.getName());
        // The count text and progress are only touched when both counts are non-empty; otherwise
        // the values from an earlier bind stay on screen.
        if (!StringUtils.isEmpty(gift.getCurrentCount()) && !StringUtils.isEmpty(gift.getTotalCount())) {
            // 设置了信息
            setInfo(gift.getCurrentCount() + "/" + gift.getTotalCount());
            // 设置了进度
            try {
                float curCount = Float.parseFloat(gift.getCurrentCount());
                float maxCount = Float.parseFloat(gift.getTotalCount());
                // Percentage truncated toward zero. For example, 200 of 400 gives 50, and 3 of 400
                // gives 0.75, which truncates to 0. A total of "0" gives Infinity, which casts to
                // Integer.MAX_VALUE; 0/0 gives NaN, which casts to 0.
                int progress = (int) (curCount / maxCount * 100);
                // This bumps a truncated 0 to 1 whenever the current count is positive, so 3 of
                // 400 shows 1 rather than an empty bar. Integer.parseInt accepts only whole
                // numbers: text such as "2.5" parses as a float above but throws here, and the
                // catch then skips setProgress.
                progress = Integer.parseInt(gift.getCurrentCount()) > 0 && progress == 0 ? 1 : progress;
                setProgress(progress);
            } catch (NumberFormatException e) {
                Logger.error(e);
            }

        }
        // Each branch below sets progress visibility again, so this value only remains when no
        // branch matches.
        setProgressVisible(true);
        // 显示礼包大小
        setSize(getActivity6().getThemeString(2131559023, gift.getSizeText()));

        // The branches are tested in order. The two GiftManager checks come first and override the
        // gift's own remaining value; after them, the remaining value picks the layout. A
        // remaining value outside 0–5 leaves the button text and enabled state from the previous
        // bind.
        if (installManager != null && installManager.hasDialogGift(gift)) {
            setActionEnabled2(false);
            setActionText(getActivity6().getThemeString(2131558988));
            setProgressVisible(true);
            setInfoVisible(true);
            setDateVisible(false);

        } else if (installManager != null && installManager.hasOtherGift(gift)) {
            setActionEnabled2(false);
            setActionText(getActivity6().getThemeString(2131558989));
            setProgressVisible(true);
            setInfoVisible(true);
            setDateVisible(false);

        } else if (installManager != null && gift.getRemaining() == 1) {
            // 类型一
            if (StringUtils.isEmpty(gift.getSizeText())) {
                // For type one, an empty size text replaces the size line set above with a
                // subtitle-based string.
                setSize(getActivity6().getThemeString(2131559022, gift.getSubtitle()));
            }
            setActionEnabled2(true);
            setDateVisible(false);
            setActionText(gift.getActionText());
            setProgressVisible(true);
            setInfoVisible(true);

        } else if (installManager != null && gift.getRemaining() == 0) {
            // 类型零
            setActionEnabled2(false);
            // Type zero shows the gift's own action text, but the button stays disabled.
            setDateVisible(false);
            setActionText(gift.getActionText());
            setProgressVisible(true);
            setInfoVisible(true);
        } else if (installManager != null && gift.getRemaining() == 4) {
            // 类型四
            setActionEnabled2(true);
            setDateVisible(false);
            setActionText(gift.getActionText());
            setProgressVisible(true);
            setInfoVisible(true);
        } else if (installManager != null && gift.getRemaining() == 5) {
            // 类型五
            setActionEnabled2(true);
            setDateVisible(false);
            setActionText(gift.getActionText());
            setProgressVisible(true);
            setInfoVisible(true);
        } else if (installManager != null && gift.getRemaining() == 2) {
            // 类型二
            setActionEnabled2(true);
            // Type two uses a fixed string instead of the gift's action text. Like type three, it
            // switches the row to date mode: count info and progress bar hidden, date shown.
            setActionText(getActivity6().getString(2131559429));
            setProgressVisible(false);
            setInfoVisible(false);
            setDateVisible(true);
            // This passes text rather than a number: the count text built from the gift's sort
            // order goes to the text overload of setProgress.
            setProgress(installManager.buildGiftCountText(gift.getSortOrder(), (Context) getActivity6()));
            setSize(getActivity6().getThemeString(2131559027, gift.getSubtitle()));
        } else if (installManager != null && gift.getRemaining() == 3) {
            // 类型三
            setActionText(gift.getActionText());
            setProgress(installManager.buildGiftCountText(gift.getSortOrder(), (Context) getActivity6()));
            setSize(getActivity6().getThemeString(2131559027, gift.getSubtitle()));
            setActionEnabled2(true);
            setProgressVisible(false);
            setDateVisible(true);
            setInfoVisible(false);
        }
    }

    /**
     * 按礼包类型上报点击，然后直接执行礼包操作或打开帐户交易界面
     */
    private void openTransactions() {
        // 用户的提示文本
        String message = "";
        // 根据礼包的类型上报统计并选择提示文本
        int state = getData3().getRemaining();
        // Types 1, 2, 3 and 5 each report a distinct event ID. Type 4 and any other value report
        // nothing and leave the message empty, so an anonymous user then sees an empty toast.
        switch (state) {
            case 1:
                StatsReporter.report(mode == 0 ? 44105735L : 52428808L);
                message = getActivity6().getString(2131559642);
                break;
            case 2:
                StatsReporter.report(mode == 0 ? 44105736L : 52428809L);
                message = getActivity6().getString(2131559643);
                break;
            case 3:
                StatsReporter.report(mode == 0 ? 44105737L : 52428810L);
                message = getActivity6().getString(2131559642);
                break;
            case 5:
                StatsReporter.report(mode == 0 ? 44105738L : 52428811L);
                break;
        }
        // Only an anonymous user is sent to the transactions screen; every other user claims
        // directly.
        if (!AppPrefs.getInstance(activity).isAnonymous()) {
            handleGiftAction();
        } else {
            // 附加礼包详情信息
            Intent intent = new Intent(getActivity6(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 2);
            // This is the only place currentGift is set. Until it is non-null, onActivityResult
            // returns false for every result.
            currentGift = getData3();
            intent.putExtra("GIFT_ID", currentGift.getTitle());
            intent.putExtra("GIFT_PACKAGE_NAME", currentGift.getPackageName());
            // Request code 3 is the value onActivityResult waits for to retry handleGiftAction.
            getActivity6().startActivityForResult(intent, 3);
            // 弹出提示
            getActivity6().showToast((CharSequence) message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 按礼包类型执行对应的操作
     */
    private void handleGiftAction() {
        final GiftInfo gift = getData3();
        String packageName = null;
        if (gift == null) {
            return;
        }
        // The gift's remaining value acts as a type code here. Types 1, 2 and 5 first ask
        // checkGiftAvailable: on success they claim, and on failure they park the gift under its
        // package name. Type 3 confirms through a dialog, and type 4 copies a code and then
        // launches or downloads the app.
        switch (gift.getRemaining()) {
            case 1:
                packageName = gift.getPackageName();
                // When the check fails, the gift is stored in pendingTypeOneGifts, and
                // onPackageAdded resumes it once that package is installed.
                if (installManager.checkGiftAvailable(gift, getActivity6())) {
                    installManager.showAlertDialog(0, getActivity6());
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The purchase runs on a background thread, so the button change is
                            // posted to the UI thread before installGift starts.
                            getActivity6().post2(new Runnable() {
                                @Override
                                public void run() {
                                    setActionText(getActivity6().getThemeString(2131558988));
                                    setActionEnabled2(false);
                                }
                            });
                            // installGift does not read its type argument; the purchase uses the
                            // gift's ranking. StatsReporter.getPath() is read when the background
                            // task runs, not when the user clicked.
                            installGift(gift, installManager.getSelectedType(), true,
                                    StatsReporter.getPath());
                        }
                    });
                } else {
                    pendingTypeOneGifts.put(packageName, gift);
                }
                break;
            case 2:
                packageName = gift.getPackageName();
                if (installManager.checkGiftAvailable(gift, getActivity6())) {
                    installManager.showAlertDialog(1, getActivity6());
                    // Unlike types 1 and 5, validation here runs on the calling thread, with
                    // validate mode 1.
                    installGiftDirect(gift, 1, StatsReporter.getPath());
                } else {
                    pendingTypeTwoGifts.put(packageName, gift);
                }
                break;
            case 3:
                // Type 3 makes no availability check. Nothing happens until the user confirms;
                // then validateGift runs with ranking -1 and mode 0.
                MarketDialog.Builder builder = new MarketDialog.Builder(getActivity6());
                builder.setTitle(2131558826)
                        .setMessage(2131558850)
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installManager.showAlertDialog(2, getActivity6());
                                installManager.validateGift(-1, gift, 0, getActivity6(), 0);
                            }
                        });
                builder.create().show();

                break;
            case 4:
                if (installManager != null) {
                    final GiftInfo selectedGift = getData3();
                    // The code is copied before any install or download check, so every type-4
                    // click copies it.
                    installManager.copyGiftCode(selectedGift, getActivity6());
                    MarketDialog.Builder b = new MarketDialog.Builder(getActivity6());
                    b.setNegativeEnabled(true).setNegativeText(getActivity6().getString(2131558612));
                    b.setTitle(getActivity6().getString(2131558826));
                    final AppManager appManager = AppManager.getInstance((Context) getActivity6());
                    // An installed app is offered for launch. The launch is recorded, and a
                    // PostLaunchedProtocol with task type 5 is sent on TaskExecutor2 together with
                    // the path read at click time.
                    if (appManager.isInstalled(selectedGift.getPackageName())) {
                        b.setMessage(getActivity6().getString(2131559045));
                        b.setPositiveText(getActivity6().getString(2131559046));
                        b.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity6().launchAppTracked(selectedGift.getPackageName(),
                                        selectedGift.getCacheTime());
                                final String path = StatsReporter.getPath();
                                TaskExecutor2.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final PostLaunchedProtocol post = new PostLaunchedProtocol(
                                                getActivity6());
                                        post.setTaskInfo(5, Long.valueOf(selectedGift.getTitle()),
                                                Long.valueOf(selectedGift.getCacheTime()),
                                                selectedGift.getPackageName());
                                        post.setCallbackPath(path);
                                        post.send();
                                    }
                                });
                            }
                        });
                    } else {
                        // The gift is parked before the download checks, so the early returns
                        // below also leave it parked for onPackageAdded.
                        pendingDownloadGifts.put(gift.getPackageName(), gift);
                        final Integer downloadState = DownloadManager.getInstance(getActivity6())
                                .getDownloadState(selectedGift.getCacheTime());
                        // Download states 1 and 2 only show a toast, and state 3 resumes the
                        // download first; neither case shows the dialog.
                        if (downloadState != null
                                && (downloadState == 1 || downloadState == 2)) {
                            getActivity6().showToast((CharSequence) getActivity6().getString(2131559044),
                                    Toast.LENGTH_SHORT);
                            return;
                        } else if (downloadState != null && downloadState == 3) {
                            DownloadManager.getInstance(getActivity6()).checkAndResumeDownload(getActivity6(),
                                    selectedGift.getCacheTime());
                            getActivity6().showToast((CharSequence) getActivity6().getString(2131559044),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        b.setMessage(getActivity6().getString(2131559091));
                        b.setPositiveText(getActivity6().getString(2131559047));
                        b.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // downloadState was read when the action button was clicked, not
                                // when the dialog button is pressed. State 5 installs the
                                // downloaded file. Null or 0 opens the app details page with
                                // auto-download. Any other state does nothing on the positive
                                // button.
                                if (downloadState != null
                                        && downloadState == 5) {
                                    DownloadManager.getInstance(getActivity6()).installDownloaded(
                                            selectedGift.getCacheTime(), false, false);
                                } else if (downloadState == null
                                        || downloadState == 0) {
                                    Intent intent = new Intent(getActivity6(),
                                            AppDetailsActivity.class);
                                    AppInfo appInfo = new AppInfo();
                                    appInfo.setPackageName(selectedGift.getPackageName());
                                    appInfo.setTopicUrl(selectedGift.getLinkUrl());
                                    intent.putExtra("EXTRA_DATA", appInfo);
                                    intent.putExtra("EXTRA_AUTODOWN", 1);
                                    intent.putExtra("EXTRA_DATA_TYPE", 5);
                                    // A failure to start the details activity is only logged, and
                                    // the dialog closes as usual.
                                    try {
                                        getActivity6().startActivity(intent);
                                    } catch (Exception e) {
                                        Logger.error(e);
                                    }
                                }
                            }
                        });
                    }
                    b.create().show();
                }
                break;
            case 5:
                packageName = gift.getPackageName();
                // This mirrors type 1, but uses alert dialog 3, the other pending label, and
                // pendingTypeThreeGifts for a failed check.
                if (installManager.checkGiftAvailable(gift, getActivity6())) {
                    installManager.showAlertDialog(3, getActivity6());
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getActivity6().post2(new Runnable() {
                                @Override
                                public void run() {
                                    setActionText(getActivity6().getThemeString(2131558989));
                                    setActionEnabled2(false);
                                }
                            });
                            installGift(gift, installManager.getSelectedType(), true,
                                    StatsReporter.getPath());
                        }
                    });
                } else {
                    pendingTypeThreeGifts.put(packageName, gift);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGiftAdded(final GiftInfo gift) {
        // The event is ignored unless its title matches this row's gift title, because every row
        // on the screen receives every event.
        if (gift == null || StringUtils.isEmpty(gift.getTitle())
                || !gift.getTitle().equals(getData3().getTitle())) {
            return;
        }
        // 更新UI
        getActivity6().post2(new Runnable() {
            @Override
            public void run() {
                // This binds the gift object from the event, not getData3(), so the row shows the
                // manager's newest state.
                bindGift(gift);
            }
        });
        // 如果当前窗口不是活跃窗口则直接返回
        if (!installManager.isSameAsTopActivity(getActivity6())) {
            // The dialogs below appear only while this activity is the manager's top activity; the
            // rebind above still happens.
            return;
        }

        getActivity6().post2(new Runnable() {
            @Override
            public void run() {
                if (gift == null) {
                    return;
                }
                // The price selects the follow-up. Price 0 closes the manager's activity, shows
                // message 4 for type 5 or message 0 unless the count is 3, and rebinds. Price 1
                // closes, copies the code and asks for confirmation. Any other price gets only the
                // earlier rebind.
                switch (gift.getPrice()) {
                    case 0:
                        installManager.closeActivity(getActivity6());
                        if (gift.getRemaining() == 5) {
                            installManager.showGiftMessage(4, gift, getActivity6());
                        } else if (gift.getCount() != 3) {
                            installManager.showGiftMessage(0, gift, getActivity6());
                        }
                        bindGift(gift);
                        break;
                    case 1:
                        installManager.closeActivity(getActivity6());
                        installManager.copyGiftCode(gift, getActivity6());
                        installManager.showConfirmDialog(gift, getActivity6());
                        break;
                }
            }
        });
    }

    /**
     * type is unused. Purchase mode 0 goes through the gift's ranking, with asyn and referer
     * passed through unchanged.
     */
    protected void installGift(GiftInfo gift, int type, boolean asyn, String referer) {
        installManager.purchaseGift(gift.getRanking(), gift, asyn, referer, getActivity6(), 0);
    }

    /**
     * A null gift is a no-op; otherwise the gift is validated with mode 1, the mode that
     * handleGiftAction's type-2 path uses.
     */
    protected void installGiftDirect(GiftInfo gift, int type, String referer) {
        if (gift != null) {
            installManager.validateGift(gift.getRanking(), gift, 1, getActivity6(), 0);
        }
    }

    /**
     * The state value is ignored; any state change rebinds the row from its current data on the UI
     * thread.
     */
    @Override
    public void onStateChanged(int state) {
        getActivity6().post2(new Runnable() {
            @Override
            public void run() {
                bindGift(getData3());
            }
        });
    }

    @Override
    public void onGiftRemoved(final GiftInfo gift) {
        if (gift == null || StringUtils.isEmpty(gift.getTitle())
                || !gift.getTitle().equals(getData3().getTitle())) {
            return;
        }
        getActivity6().post2(new Runnable() {
            @Override
            public void run() {
                // This rebinds from getData3(), not from the removed gift, so the row shows its
                // own data again.
                bindGift(getData3());
            }
        });
        // 如果当前窗口不是活跃窗口则直接返回
        if (!installManager.isSameAsTopActivity(getActivity6())) {
            return;
        }

        // 移除界面
        installManager.closeActivity(getActivity6());

        // gift is already known to be non-null here. The outcome depends on whether the gift was
        // received, then on its type. Received: type 3 posts the action dialog and type 2 shows a
        // toast. Not received: types 3, 2 and 1 show messages 2, 1 and 3.
        if (gift != null) {
            if (gift.isReceived()) {
                if (3 == gift.getRemaining()) {
                    getActivity6().post2(new Runnable() {
                        @Override
                        public void run() {
                            installManager.showGiftActionDialog(getData3(), getActivity6());
                        }
                    });
                } else if (2 == gift.getRemaining()) {
                    getActivity6().showToast(2131559037, Toast.LENGTH_SHORT);
                }
            } else {
                if (3 == gift.getRemaining()) {
                    installManager.showGiftMessage(2, gift, getActivity6());
                } else if (2 == gift.getRemaining()) {
                    installManager.showGiftMessage(1, gift, getActivity6());
                } else if (1 == gift.getRemaining()) {
                    installManager.showGiftMessage(3, gift, getActivity6());
                }
            }
        }
    }

    @Override
    public void onPackageAdded(final PackageInfo packageInfo, boolean replacing) {
        // A finishing activity ignores installs, and the parked gifts stay in their maps.
        if (activity.isFinishing()) {
            return;
        }
        getActivity6().post2(new Runnable() {
            @Override
            public void run() {
                // The maps are checked in a fixed order: type one, type five, download, type two.
                // Only the first map holding the package is served on each install event.
                if (pendingTypeOneGifts.containsKey(packageInfo.packageName)) {
                    final GiftInfo info = pendingTypeOneGifts.get(packageInfo.packageName);
                    // Removing the entry makes the resume one-shot: a reinstall of the same
                    // package does not claim again.
                    pendingTypeOneGifts.remove(packageInfo.packageName);
                    if (info != null) {
                        getActivity6().post2(new Runnable() {
                            @Override
                            public void run() {
                                installManager.showAlertDialog(0, getActivity6());
                                setActionText(getActivity6().getThemeString(2131558988));
                                setActionEnabled2(false);
                            }
                        });
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // This claims the row's current gift rather than the parked entry,
                                // and passes an empty referer instead of the stats path.
                                installGift(getData3(), installManager.getSelectedType(), true, "");
                            }
                        });
                    }
                } else if (pendingTypeThreeGifts.containsKey(packageInfo.packageName)) {
                    final GiftInfo info = pendingTypeThreeGifts.get(packageInfo.packageName);
                    pendingTypeThreeGifts.remove(packageInfo.packageName);
                    if (info != null) {
                        getActivity6().post2(new Runnable() {
                            @Override
                            public void run() {
                                installManager.showAlertDialog(3, getActivity6());
                                setActionText(getActivity6().getThemeString(2131558989));
                                setActionEnabled2(false);
                            }
                        });

                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                installGift(getData3(), installManager.getSelectedType(), true, "");
                            }
                        });
                    }
                } else if (pendingDownloadGifts.containsKey(packageInfo.packageName)) {
                    // This repeats handleGiftAction's installed-app path for type 4: copy the
                    // code, then offer to launch the app and record the launch.
                    final GiftInfo info = pendingDownloadGifts.get(packageInfo.packageName);
                    installManager.copyGiftCode(info, getActivity6());
                    MarketDialog.Builder b2 = new MarketDialog.Builder(getActivity6());
                    b2.setNegativeEnabled(true).setNegativeText(getActivity6().getString(2131558612));
                    b2.setTitle(getActivity6().getString(2131558826));
                    b2.setMessage(getActivity6().getString(2131559045));
                    b2.setPositiveText(getActivity6().getString(2131559046));
                    b2.setPositiveListener(new DialogInterface.OnClickListener() {
                         @Override
                        public void onClick(DialogInterface dialog, int which) {
                             getActivity6().launchAppTracked(info.getPackageName(),
                                    info.getCacheTime());
                             final String path = StatsReporter.getPath();
                             TaskExecutor2.execute(new Runnable() {
                                 @Override
                                 public void run() {
                                     final PostLaunchedProtocol post = new PostLaunchedProtocol(
                                             getActivity6());
                                     post.setTaskInfo(5, Long.valueOf(info.getTitle()),
                                             Long.valueOf(info.getCacheTime()),
                                             info.getPackageName());
                                     post.setCallbackPath(path);
                                     post.send();
                                 }
                             });
                         }
                     }).create().show();
                } else if (pendingTypeTwoGifts.containsKey(packageInfo.packageName)) {
                    final GiftInfo info = pendingTypeTwoGifts.get(packageInfo.packageName);
                    pendingTypeTwoGifts.remove(packageInfo.packageName);
                    if (info != null) {
                        getActivity6().post2(new Runnable() {
                            @Override
                            public void run() {
                                installManager.showAlertDialog(1, getActivity6());
                            }
                        });

                        // Unlike the direct type-2 click, validation after an install runs on a
                        // background thread.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                installGiftDirect(info, 1, "");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Per-package status updates are not used by this item.
     */
    @Override
    public void onPackageStatus(String packageName, boolean installed) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentGift == null) {
            return false;
        }

        // Only a RESULT_OK for request code 3 continues the claim; a cancel, or the detail
        // screen's request 1, returns false so other listeners can handle it.
        if (requestCode == 3
                && resultCode == Activity.RESULT_OK) {
            if (getActivity6() != null && !getActivity6().isFinishing()) {
                // The claim is retried 1000 ms later, and only while the activity is still alive.
                // The result is consumed either way.
                getActivity6().postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        handleGiftAction();
                    }
                }, 1000);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the action button and the row container react; any other view passed in is ignored.
        if (v == getActionView()) {
            // 点击了操作按钮
            openTransactions();
        } else if (v == getItemContainer()) {
            // A row click reports the detail-open event and opens the gift's detail page with
            // request code 1, which onActivityResult does not handle.
            StatsReporter.report(mode == 0 ? 44105734L : 52428807L);
            Intent intent = new Intent();
            intent.setClass(getActivity6(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.INFO_EXTRA, getData3());
            intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 4);
            getActivity6().startActivityForResult(intent, 1);
        }
    }
}
