/*
 * Shows gift entries in a list, loads them a page at a time, and lets the user claim, buy,
 * download or redeem a gift. Each row's look and its action both depend on getRemaining() of the
 * GiftInfo. onActionClick stores the tapped row as GiftManager's selected type, and later steps
 * read that index back. A user who is not logged in goes to another screen first, and a
 * request-code-3 result comes back into handleGiftAction. A gift that fails checkGiftAvailable is
 * parked by package name until onPackageChanged resumes it. Each request arms a 40-second timeout,
 * which onGiftAdded or onGiftRemoved clears when the event is for the highlighted gift and this
 * activity is on top.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.priravan.market.control.DownloadManager;

public class GiftListAdapter extends PagedListAdapter2<GiftInfo>
                             implements GiftItem.GiftActionListener,
                                        PreferenceManager.OnActivityResultListener, AppManager.PackageChangeListener, GiftManager.GiftStateListener, GiftManager.GiftChangeListener{

    /**
     * Gifts with remaining code 1 that failed checkGiftAvailable, keyed by package name, so one
     * package holds at most one entry and a later put replaces it. onPackageChanged removes the
     * entry and starts the install.
     */
    private Map<String, GiftInfo> pendingFreeGifts = new HashMap<String, GiftInfo>();
    /**
     * Same as pendingFreeGifts but for remaining code 5. onPackageChanged shows alert dialog 3 and
     * starts the install.
     */
    private Map<String, GiftInfo> pendingPaidGifts = new HashMap<String, GiftInfo>();
    /**
     * Gifts with remaining code 2 that failed checkGiftAvailable. onPackageChanged removes the
     * entry and resumes it through startDownload, not startInstall.
     */
    private Map<String, GiftInfo> pendingDownloadGifts = new HashMap<String, GiftInfo>();
    /**
     * Code-4 gifts whose package was not installed when the user tapped. Unlike the other three
     * maps, onPackageChanged reads this entry but leaves it in place.
     */
    private Map<String, GiftInfo> pendingInstallGifts = new HashMap<String, GiftInfo>();

    /**
     * Shared instance from GiftManager.getInstance. It holds the selected-row index, the
     * per-category gift lists and the progress dialog that this adapter opens and closes.
     */
    protected GiftManager giftManager;
    private AppManager appManager;

    /**
     * Sent as the category to the list request, to the GiftManager list lookups and to every
     * apply, purchase and validate call. -1 until setCategoryId is called.
     */
    protected int categoryId = -1;
    /**
     * Only 1 and 2 pick a GiftManager list, in requestPage and onStateChanged. Any other value
     * skips caching in requestPage and passes a null list in onStateChanged.
     */
    private int listType;
    /**
     * One-shot flag. onRetryClick sets it, and the next requestPage clears it and skips
     * setSourceTag for that single request.
     */
    protected boolean suppressProgress = false;
    private boolean resumed = false;
    protected String sourceTag;
    /**
     * Compared against GiftInfo.getFlag() in isHighlighted. At the default of -1 nothing is ever
     * highlighted, because a flag of -1 is excluded.
     */
    protected int highlightId = -1;
    /**
     * Set only on the anonymous path that opens AccountTransactionsActivity. onActivityResult uses
     * it to decide whether the result belongs to this adapter.
     */
    private GiftInfo selectedGift;

    // Cancels a request that has been waiting for 40 seconds
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // If no task is running when the 40 seconds end, the runnable does nothing. A timeout
            // that outlives a finished request therefore has no effect.
            if (giftManager != null && giftManager.getRunningTask() != null){
                giftManager.getRunningTask().cancel();
                giftManager.closeActivity(getActivity4());
                getActivity4().showToast(R.string.gift_downlaod_waiting_too_long, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Registers with the activity for results, which is how onActivityResult is reached. Package
     * and gift listeners are not added here; registerListeners adds them.
     */
    public GiftListAdapter(MarketBaseActivity context, List<? extends GiftInfo> objects, ListView listView, String sourceTag, int listType, int highlightId) {
        super(context, objects, listView);

        context.addActivityResultListener(this);
        listView.setSelector(context.getThemeDrawable(R.drawable.list_item_background));
        this.sourceTag = sourceTag;
        giftManager = GiftManager.getInstance(context);
        appManager = AppManager.getInstance(context);
        this.listType = listType;
        this.highlightId = highlightId;
        giftManager.registerActivity(context);
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Adds this adapter to one package listener and two gift listeners on shared managers. Pair
     * each call with unregisterListeners. Managers are fetched again if null, so this works even
     * when the fields were never set.
     */
    public void registerListeners() {
        if (giftManager == null) {
            giftManager = GiftManager.getInstance(getActivity4());
        }

        if (appManager == null) {
            appManager = AppManager.getInstance(getActivity4());
        }

        appManager.addPackageChangeListener(this);
        giftManager.addChangeListener(this);
        giftManager.addStateListener(this);
    }

    /**
     * Mirrors registerListeners and removes the same three registrations. It re-fetches the
     * managers if needed so the removal reaches the same shared instances.
     */
    public void unregisterListeners() {
        if (giftManager == null) {
            giftManager = GiftManager.getInstance(getActivity4());
        }

        if (appManager == null) {
            appManager = AppManager.getInstance(getActivity4());
        }

        appManager.removePackageChangeListener(this);
        giftManager.removeChangeListener(this);
        giftManager.removeStateListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows share the ListView's position numbering, so they are subtracted. With one
        // header, a click at position 1 maps to items2 index 0.
        AbsListView listView = getListView();
        if (listView instanceof ListView) {
            position -= ((ListView)listView).getHeaderViewsCount();
        }

        // Clicks on a header (now negative) or on a footer past the data are ignored.
        if (position < 0 || position >= items2.size()) {
            return;
        }

        GiftInfo info = items2.get(position);

        // getDefaultId ignores the flag here, so every click reports the same id unless a subclass
        // overrides it.
        StatsReporter.report(getDefaultId(info.getFlag()));
        AdStatistics.getInstance().reportClicked(info);
        Intent intent = new Intent();
        intent.setClass(getActivity4(), GiftDetailActivity.class);
        // The detail screen gets the row index, with listType as APP_TYPE_EXTRA, categoryId as
        // LIST_TYPE_EXTRA and request type 1.
        intent.putExtra(GiftDetailActivity.POSITION_EXTRA, position);
        intent.putExtra(GiftDetailActivity.APP_TYPE_EXTRA, listType);
        intent.putExtra(GiftDetailActivity.LIST_TYPE_EXTRA, categoryId);
        intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 1);
        getActivity4().startActivity(intent);
    }

    @Override
    public int requestPage(List<GiftInfo> data, List<AppBaseInfo2> extra, int offset, int length) {
        final GiftListRequest request = new GiftListRequest(getActivity4());

        // The first request after a retry omits the source tag. Clearing the flag here means later
        // pages set it again.
        if (suppressProgress) {
            suppressProgress = false;
        } else {
            request.setSourceTag(sourceTag);
        }

        int count = request.setParams(Integer.valueOf(categoryId), Integer.valueOf(offset), Integer.valueOf(length), Integer.valueOf(listType)).setGiftList(data, Integer.valueOf(highlightId)).execute();
        long timeStamp=System.currentTimeMillis();
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.setLastUpdateTimestampGift(timeStamp);

        // A null or empty page adds nothing to the cache.
        if (data != null && data.size() > 0) {
            switch (listType) {
                case 1:{
                    giftManager.getType1Gifts(categoryId).addAll(data);
                    break;
                }
                case 2:{
                    giftManager.getType2Gifts(categoryId).addAll(data);
                    break;
                }
                default:
                    break;
            }
        }
        return count;
    }

    @Override
    protected ListItemRootView createItem(int position, ListItemRootView view) {
        Object obj = getItem(position);
        if (!( obj instanceof GiftInfo)) {
            return null;
        }
        final GiftInfo info = (GiftInfo)obj;

        GiftItem item = null;
        if (view instanceof GiftItem) {
            item = (GiftItem)view;
            item.setData(info);
        } else {
            item = new GiftItem(getActivity4(), this, info);
            item.setExpandListener(this);
        }

        // The stored position is what onActionClick reads back through item.getPosition().
        item.updatePosition(position);

        bindGiftItem(position, item, info);

        return item;
    }

    /**
     * Sets the name and size first, then applies at most one state branch in a fixed order: a
     * pending dialog gift, another gift in progress, then remaining codes 1, 0, 4, 5, 2 and 3. A
     * code outside these keeps the base fields set at the top. Every state branch also needs a
     * non-null giftManager.
     */
    protected void bindGiftItem(int position, GiftItem item, GiftInfo info) {
        if ((item != null) && (info != null)) {
            item.setName(info.getStartDate());

            // The progress bar is shareText divided by shareUrl as a percentage. For "3" and
            // "200", 1.5 truncates to 1. For "1" and "400", 0.25 truncates to 0, but because the
            // numerator is above zero it shows 1.
            if (!StringUtils.isEmpty(info.getShareText())&&!StringUtils.isEmpty(info.getShareUrl())) {
                item.setInfo(info.getShareText()+"/"+info.getShareUrl());
                try {
                    // A denominator of "0" gives Infinity in float division, which the int cast
                    // turns into Integer.MAX_VALUE rather than an exception.
                    int pro=(int)(Float.parseFloat(info.getShareText())/Float.parseFloat(info.getShareUrl())*100);
                    // Integer.parseInt on a decimal such as "1.5" throws NumberFormatException.
                    // That is logged and the progress is left unset.
                    item.setProgress(Integer.parseInt(info.getShareText())>0&&pro==0?1:pro);
                }catch (NumberFormatException ex){
                    Logger.logError(ex);
                }
            }
            item.setProgressVisible(true);
            item.setSize(getActivity4().getThemeString(R.string.update_version_name_format, info.getIconUrl()));


            // A gift already waiting on GiftManager's dialog is locked with the waiting text. This
            // check comes before the remaining code so it wins over every other state.
            if (giftManager!=null && giftManager.hasDialogGift(info)) {
                item.setActionEnabled2(false);
                item.setActionText(getActivity4().getThemeString(R.string.reward_get_waiting));
                item.setProgressVisible(true);
                item.setInfoVisible(true);
                item.setDateVisible(false);
            } else if (giftManager!=null && giftManager.hasOtherGift(info)) {
                item.setActionEnabled2(false);
                item.setActionText(getActivity4().getThemeString(R.string.reward_forbid_other_download));
                item.setProgressVisible(true);
                item.setInfoVisible(true);
                item.setDateVisible(false);
            }else if(giftManager!=null && info.getRemaining() == 1){
                // An empty iconUrl means no version string, so size falls back to imageUrl in the
                // apk_size format.
                if(StringUtils.isEmpty(info.getIconUrl())){
                    item.setSize(getActivity4().getThemeString(R.string.apk_size, info.getImageUrl()));
                }
                item.setActionEnabled2(true);
                item.setDateVisible(false);
                item.setActionText(info.getDetailUrlValue());
                item.setProgressVisible(true);
                item.setInfoVisible(true);
            } else if(giftManager!=null && info.getRemaining()==0){
                item.setActionEnabled2(false);
                item.setDateVisible(false);
                item.setActionText(info.getDetailUrlValue());
                item.setProgressVisible(true);
                item.setInfoVisible(true);
            } else if(giftManager!=null && info.getRemaining()==4){
                item.setActionEnabled2(true);
                item.setDateVisible(false);
                item.setActionText(info.getDetailUrlValue());
                item.setProgressVisible(true);
                item.setInfoVisible(true);
            } else if(giftManager!=null && info.getRemaining()==5){
                item.setActionEnabled2(true);
                item.setDateVisible(false);
                item.setActionText(info.getDetailUrlValue());
                item.setProgressVisible(true);
                item.setInfoVisible(true);
            } else if (giftManager!=null && info.getRemaining() == 2) {
                item.setActionEnabled2(true);
                item.setActionText(getActivity4().getString(R.string.reward_buy_btn_start));
                item.setProgressVisible(false);
                item.setInfoVisible(false);
                item.setDateVisible(true);
                item.setProgress(giftManager.buildGiftCountText(info.getSortOrder(), getActivity4()));
                item.setSize(getActivity4().getThemeString(R.string.price_format, info.getImageUrl()));
            } else if (giftManager!=null && info.getRemaining() == 3) {
                item.setActionText(info.getDetailUrlValue());
                item.setProgress(giftManager.buildGiftCountText(info.getSortOrder(), getActivity4()));
                item.setSize(getActivity4().getThemeString(R.string.price_format, info.getImageUrl()));
                item.setActionEnabled2(true);
                item.setProgressVisible(false);
                item.setDateVisible(true);
                item.setInfoVisible(false);
            }
        }
    }

    /**
     * Ignores flag and always returns the same id; subclasses may override it.
     */
    public int getDefaultId(int flag) {
        int id = 4849665;
        return id;
    }

    /**
     * Returns 0 for every input, so onActionClick reports 0 unless a subclass overrides this.
     */
    public int getItemOffset(int id, int highlightId) {
        return 0;
    }

    @Override
    public void onActionClick(final GiftItem item) {
        // Later steps read the row index back from GiftManager, not from the item, including the
        // delayed resume in onActivityResult.
        giftManager.setSelectedType(item.getPosition());

        // Only the anonymous transactions path shows this toast. Codes 4 and 5 keep the empty
        // string.
        String toastText = "";
        final GiftInfo info = (GiftInfo)item.getData3();

        switch (info.getRemaining()) {
            case 1:{
                StatsReporter.report(getItemOffset(1, info.getFlag()));
                toastText = getActivity4().getString(R.string.reward_tip_start_download);
                break;
            }
            case 2:{
                StatsReporter.report(getItemOffset(2, info.getFlag()));
                toastText = getActivity4().getString(R.string.reward_tip_order_top_begin);
                break;
            }
            case 3:{
                StatsReporter.report(getItemOffset(3, info.getFlag()));
                toastText = getActivity4().getString(R.string.reward_tip_start_download);
                break;
            }
            case 5:
                StatsReporter.report(getItemOffset(5, info.getFlag()));
                break;
            default:
                break;
        }

        // Logged in: handle the action now. Not logged in: open a detail or transactions screen
        // first. The transactions screen returns with request code 3, and onActivityResult then
        // resumes the same action.
        if (!AppPrefs.getInstance(context).isAnonymous()) {
            // The position argument is used only by the code-2 download. The other cases read
            // GiftManager's selected type.
            handleGiftAction(item.getPosition());
        } else {
            // HotGiftAdapter opens the detail screen with a login prompt and startActivity. No
            // result comes back here, so the action is not resumed by onActivityResult.
            if(this instanceof HotGiftAdapter){
                Intent intent = new Intent();
                intent.setClass(getActivity4(), GiftDetailActivity.class);
                intent.putExtra(GiftDetailActivity.INFO_EXTRA,item.getData3());
                intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 5);
                intent.putExtra(GiftDetailActivity.IS_POP_LOGIN_EXTRA, true);
                intent.putExtra("ENTER_GIFT_TYPE", 1);
                intent.putExtra("EXTRA_BACK2PARENT", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity4().startActivity(intent);
            } else{
                Intent intent = new Intent(getActivity4(), AccountTransactionsActivity.class);
                intent.putExtra("PAGE_TYPE", 2);
                // Stored so onActivityResult can check that the returning result is for a
                // highlighted gift.
                selectedGift = getItems().get(giftManager.getSelectedType());
                intent.putExtra("GIFT_ID", selectedGift.getTitle());
                intent.putExtra("GIFT_PACKAGE_NAME", selectedGift.getPackageName());
                getActivity4().startActivityForResult(intent, 3);
                getActivity4().showToast(toastText, Toast.LENGTH_SHORT);
            }
        }
    }

    private void handleGiftAction(int position) {
        // Guards against a selection past the end, for example after onStateChanged replaced the
        // list with a shorter one.
        if(giftManager.getSelectedType() >= getItems().size()){
            return;
        }
        final GiftInfo giftInfo = getItems().get(giftManager.getSelectedType());
        // createItem with a null view always builds a new GiftItem for the selected row.
        final GiftItem giftItem = (GiftItem)createItem(giftManager.getSelectedType(), null);
        if (giftInfo == null){
            return;
        }
        switch (giftInfo.getRemaining()) {
            case 1:{
                // Code 1: if the gift is not available yet, it waits in pendingFreeGifts for a
                // matching package event. Otherwise the progress dialog and timeout go up first,
                // so the timeout covers the whole install.
                if (!giftManager.checkGiftAvailable(giftInfo, getActivity4())) {
                    pendingFreeGifts.put(giftInfo.getPackageName(), giftInfo);
                    break;
                }
                giftManager.showAlertDialog(0, getActivity4());
                armTimeout();
                // startInstall runs off the UI thread, and the row text change is posted back with
                // post2.
                BackgroundExecutor.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        getActivity4().post2(new Runnable() {
                            @Override
                            public void run() {
                                giftItem.setActionText(getActivity4().getThemeString(R.string.reward_get_waiting));
                                giftItem.setActionEnabled2(false);
                            }
                        });
                        startInstall(giftInfo, giftManager.getSelectedType(), true, StatsReporter.getPath());
                    }
                });

                break;
            }
            case 2:{
                // Code 2 parks in pendingDownloadGifts and, once available, starts a download on
                // the calling thread rather than in the background.
                if (!giftManager.checkGiftAvailable(giftInfo, getActivity4())) {

                    pendingDownloadGifts.put(giftInfo.getPackageName(), giftInfo);
                    break;
                }
                giftManager.showAlertDialog(1, getActivity4());
                armTimeout();
                startDownload(giftInfo, position, 1, StatsReporter.getPath());
                break;
            }
            case 3:{
                // Code 3 asks for confirmation first. Only the positive button opens the dialog,
                // arms the timeout and calls validateGift.
                new MarketDialog.Builder(getActivity4())
                .setTitle(R.string.dialog_tip)
                .setTextContent(R.string.reward_get_code_tip)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        giftManager.showAlertDialog(2, getActivity4());
                        armTimeout();
                        giftManager.validateGift(categoryId, giftInfo, 0, getActivity4(), 0);
                    }
                }).create().show();
                break;
            }
            // Code 4 copies the gift code at once, then builds one dialog that depends on whether
            // the package is installed.
            case 4:{
                if(giftManager != null){
                    final GiftInfo selectedInfo =  getItems().get(giftManager.getSelectedType());
                    giftManager.copyGiftCode(selectedInfo, getActivity4());
                    MarketDialog.Builder builder=new MarketDialog.Builder(getActivity4());
                    builder.setNegativeButtonVisible(true).setNegativeButtonText(getActivity4().getString(R.string.lbutton_cancel));
                    builder.setTitle(getActivity4().getString(R.string.dialog_tip));
                    if (AppManager.getInstance(getActivity4()).isInstalled(selectedInfo.getPackageName())) {
                        builder.setPositiveButtonText(getActivity4().getString(R.string.start_game));
                        builder.setTextContent(getActivity4().getString(R.string.gift_get4));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The path is read on the UI thread before queuing, so the launch
                                // report carries the path current at click time.
                                getActivity4().launchAppTracked(selectedInfo.getPackageName(),selectedInfo.getCacheTime());
                                final String path = StatsReporter.getPath();
                                TaskExecutor2.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        PostLaunchedProtocol request = new PostLaunchedProtocol(getActivity4());
                                        request.addParams(5,selectedInfo.getTitle(),selectedInfo.getCacheTime(),selectedInfo.getPackageName());
                                        request.setPath(path);
                                        request.send();
                                    }
                                });

                            }
                        });
                    }else {
                        // Parked before the download-state check, so a later package event for
                        // this app can show the launch dialog.
                        pendingInstallGifts.put(giftInfo.getPackageName(), giftInfo);
                        final Integer downState = DownloadManager.getInstance(getActivity4()).getDownloadState(selectedInfo.getCacheTime());
                        // States 1 and 2 only toast, and state 3 resumes the download and toasts.
                        // Both return without showing the dialog.
                        if(downState!=null && (downState == 1 || downState == 2)){
                            getActivity4().showToast(getActivity4().getString(R.string.gift_start_download_immediately),Toast.LENGTH_SHORT);
                            return;
                        }else if(downState!=null && downState == 3){
                            DownloadManager.getInstance(getActivity4()).checkAndResumeDownload(getActivity4(), selectedInfo.getCacheTime());
                            getActivity4().showToast(getActivity4().getString(R.string.gift_start_download_immediately),Toast.LENGTH_SHORT);
                            return;
                        }else{
                            builder.setPositiveButtonText(getActivity4().getString(R.string.download));
                            builder.setTextContent(getActivity4().getString(R.string.gift_get3));
                            builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // State 5 installs the downloaded file. A null or 0 state
                                    // opens the detail screen with automatic download. Any other
                                    // state makes the positive button do nothing.
                                    if(downState!= null && downState == 5){
                                        DownloadManager.getInstance(getActivity4()).installDownloaded(selectedInfo.getCacheTime(), false, false);
                                    }else if(downState == null || downState == 0 ){
                                        Intent intent = new Intent(getActivity4(), AppDetailsActivity.class);
                                        AppInfo appInfo = new AppInfo();
                                        appInfo.setPackageName(selectedInfo.getPackageName());
                                        appInfo.setDownloadUrl(selectedInfo.getLinkUrl());
                                        intent.putExtra("EXTRA_DATA", appInfo);
                                        intent.putExtra("EXTRA_AUTODOWN", 1);
                                        intent.putExtra("EXTRA_DATA_TYPE", 5);
                                        try {
                                            getActivity4().startActivity(intent);
                                        } catch (Exception e) {
                                            Logger.logError(e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    builder.create().show();
                }
                break;
            }
            case 5:{
                // Code 5 follows the code-1 flow with dialog 3, pendingPaidGifts and a different
                // locked-button text.
                if (!giftManager.checkGiftAvailable(giftInfo, getActivity4())) {
                    pendingPaidGifts.put(giftInfo.getPackageName(), giftInfo);
                    break;
                }
                giftManager.showAlertDialog(3, getActivity4());
                armTimeout();
                BackgroundExecutor.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        getActivity4().post2(new Runnable() {

                            @Override
                            public void run() {
                                giftItem.setActionText(getActivity4().getThemeString(R.string.reward_forbid_other_download));
                                giftItem.setActionEnabled2(false);
                            }
                        });
                        startInstall(giftInfo, giftManager.getSelectedType(), true, StatsReporter.getPath());
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Removing first keeps at most one pending timeout, and each call restarts the window. Armed
     * at 0 s and again at 30 s, it fires at 70 s.
     */
    private void armTimeout() {
        getActivity4().removeCallbacks(timeoutRunnable);
        getActivity4().postDelayed2(timeoutRunnable, 40000L);
    }

    /**
     * Applies for the gift at position in categoryId with a fixed step of 1, passing info's
     * ranking and the stats path.
     */
    public void startDownload(GiftInfo info, int position, int step, String path) {
        giftManager.applyGiftAt(categoryId, position, 1, getActivity4(), path, info.getRanking(),0);
    }

    /**
     * Purchases the gift at position in categoryId, always with the triggered flag true, passing
     * info's ranking and the stats path.
     */
    public void startInstall(GiftInfo info, int position, boolean isOuterTriggered, String path) {
        Logger.logDebug("AppType:" + info.getRanking());
        giftManager.purchaseGiftAt(categoryId, position, true, path, getActivity4(),info.getRanking(),0);
    }

    protected boolean isHighlighted(GiftInfo info) {
        // Example: highlightId 7 and flag 7 give true. A flag of -1 is never highlighted, even
        // when highlightId is also -1.
        return (info != null && info.getFlag() != -1 && info.getFlag() == highlightId);
    }

    @Override
    public void onGiftAdded(final GiftInfo giftInfo) {
        // The list refreshes for every added gift. The dialog and timeout handling below applies
        // only on the top activity and for the highlighted gift.
        getActivity4().notifyAdapterChanged(this);
        if (!giftManager.isSameAsTopActivity(getActivity4())) {
            return;
        }
        if (!isHighlighted(giftInfo)){
            return;
        }
        if(giftInfo == null){
            return;
        }
        // Price 0 clears the timeout and closes the dialog. It shows message 4 for code 5, or
        // message 0 unless count is 3. Price 1 copies the code and shows the confirm dialog on the
        // UI thread. Any other price leaves the timeout armed.
        switch (giftInfo.getPrice()) {
            case 0:{
                getActivity4().removeCallbacks(timeoutRunnable);
                giftManager.closeActivity(getActivity4());
                if(giftInfo.getRemaining() == 5){
                    giftManager.showGiftMessage(4, giftInfo, getActivity4());
                }else if(giftInfo.getCount() != 3){
                    giftManager.showGiftMessage(0, giftInfo, getActivity4());
                }
                getActivity4().notifyAdapterChanged(this);
                break;
            }
            case 1 :{
                getActivity4().removeCallbacks(timeoutRunnable);
                giftManager.closeActivity(getActivity4());
                getActivity4().post2(new Runnable(){
                    @Override
                    public void run() {
                        giftManager.copyGiftCode(giftInfo, getActivity4());
                        giftManager.showConfirmDialog(giftInfo, getActivity4());
                    }
                });
                break;
            }
            default:
                 break;
        }
    }

    @Override
    public void onGiftRemoved(final GiftInfo giftInfo) {
        // Same guards as onGiftAdded. Here the timeout and dialog are cleared before the null
        // check.
        getActivity4().notifyAdapterChanged(this);
        if(!giftManager.isSameAsTopActivity(getActivity4())){
            return;
        }
        if (!isHighlighted(giftInfo)){
            return;
        }
        getActivity4().removeCallbacks(timeoutRunnable);
        giftManager.closeActivity(getActivity4());
        if(giftInfo == null){
            return;
        }
        // Received gifts: code 3 opens the action dialog and code 2 toasts. Unreceived gifts map
        // codes 3, 2 and 1 to messages 2, 1 and 3.
        if (giftInfo.isReceived()) {
            if (3 == giftInfo.getRemaining()) {
                getActivity4().post2(new Runnable(){
                    @Override
                    public void run() {
                        giftManager.showGiftActionDialog(giftInfo,getActivity4());
                    }
                });
            } else if (2 == giftInfo.getRemaining()) {
                getActivity4().showToast(R.string.reward_receive_over, Toast.LENGTH_SHORT);
            }
        } else {
            if (3 ==  giftInfo.getRemaining()) {
                this.giftManager.showGiftMessage(2, giftInfo, getActivity4());
            } else if (2 ==  giftInfo.getRemaining()) {
                this.giftManager.showGiftMessage(1, giftInfo, getActivity4());
            } else if (1 ==  giftInfo.getRemaining()) {
                this.giftManager.showGiftMessage(3, giftInfo, getActivity4());
            }
        }
    }

    @Override
    protected void onRetryClick() {
        // Set before super so the next requestPage call sees it and skips the source tag.
        suppressProgress = true;
        super.onRetryClick();
    }

    @Override
    public void onPackageChanged(final PackageInfo packageInfo, final boolean isInstalled) {
        if (!giftManager.isSameAsTopActivity(getActivity4())) {
            return;
        }

        getActivity4().post2(new Runnable() {

            @Override
            public void run() {

                // Builds a new GiftItem for GiftManager's selected row to lock. If that row is not
                // a GiftInfo, createItem returns null and no parked gift is resumed.
                final GiftItem giftItem = (GiftItem)createItem(giftManager.getSelectedType(), null);
                if(giftItem == null) return;
                synchronized (giftItem) {
                    if (pendingFreeGifts.containsKey(packageInfo.packageName)) {


                        // Removing before starting means a second event for the same package does
                        // not start the install again.
                        final GiftInfo info = pendingFreeGifts.get(packageInfo.packageName);
                        pendingFreeGifts.remove(packageInfo.packageName);

                        if (info != null) {
                                getActivity4().post2(new Runnable(){
                                    @Override
                                    public void run() {
                                        giftManager.showAlertDialog(0, getActivity4());
                                        armTimeout();
                                        giftItem.setActionText(getActivity4().getThemeString(R.string.reward_get_waiting));
                                        giftItem.setActionEnabled2(false);
                                    }
                                });
                                BackgroundExecutor.runInBackground(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Uses the parked info and its own index in the list.
                                        startInstall(info, getItems().indexOf(info), true, sourceTag);
                                    }
                                });
                        }
                    } else if (pendingPaidGifts.containsKey(packageInfo.packageName)) {
                        final GiftInfo info = pendingPaidGifts.get(packageInfo.packageName);
                        pendingPaidGifts.remove(packageInfo.packageName);

                        if (info != null) {
                            getActivity4().post2(new Runnable(){
                                @Override
                                public void run() {
                                    giftManager.showAlertDialog(3, getActivity4());
                                    armTimeout();
                                    giftItem.setActionText(getActivity4().getThemeString(R.string.reward_forbid_other_download));
                                    giftItem.setActionEnabled2(false);
                                }
                            });
                            BackgroundExecutor.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // Resumed work uses sourceTag as the path, not
                                    // StatsReporter.getPath(). indexOf gives -1 if the parked gift
                                    // is no longer in the list.
                                    startInstall(info, getItems().indexOf(info), true, sourceTag);
                                }
                            });
                        }
                    } else if (pendingInstallGifts.containsKey(packageInfo.packageName)) {
                        // The copy-and-launch dialog from code 4, shown once the package event
                        // arrives.
                        final GiftInfo info = pendingInstallGifts.get(packageInfo.packageName);
                        giftManager.copyGiftCode(info, getActivity4());
                        MarketDialog.Builder builder=new MarketDialog.Builder(getActivity4());
                        builder.setNegativeButtonVisible(true).setNegativeButtonText(getActivity4().getString(R.string.lbutton_cancel));
                        builder.setTitle(getActivity4().getString(R.string.dialog_tip));
                        builder.setPositiveButtonText(getActivity4().getString(R.string.start_game));
                        builder.setTextContent(getActivity4().getString(R.string.gift_get4));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity4().launchAppTracked(info.getPackageName(),info.getCacheTime());
                                final String path = StatsReporter.getPath();
                                TaskExecutor2.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        PostLaunchedProtocol request = new PostLaunchedProtocol(getActivity4());
                                        request.addParams(5,info.getTitle(),info.getCacheTime(),info.getPackageName());
                                        request.setPath(path);
                                        request.send();
                                    }
                                });
                            }
                        }).create().show();
                    } else if (pendingDownloadGifts.containsKey(packageInfo.packageName)) {
                        final GiftInfo info = pendingDownloadGifts.get(packageInfo.packageName);
                        pendingDownloadGifts.remove(packageInfo.packageName);

                        if (info != null) {
                            getActivity4().post2(new Runnable(){
                                @Override
                                public void run() {
                                    giftManager.showAlertDialog(1, getActivity4());
                                    armTimeout();
                                }
                            });
                            BackgroundExecutor.runInBackground(new Runnable() {

                                @Override
                                public void run() {
                                    startDownload(info, getItems().indexOf(info), 1, sourceTag);
                                }
                            });
                        }
                    }
                }


            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(selectedGift == null || !isHighlighted(selectedGift)){
            return false;
        }
        if (requestCode == 3) {
            if (resultCode == -1) {
            	getActivity4().postDelayed2(new Runnable(){
                    public void run() {
                        handleGiftAction(giftManager.getSelectedType());
                    }
                }, 1000L);
                return true;
            }
        }
        return false;

    }

    @Override
    public void onStateChanged(int state) {
        List<GiftInfo> listGift=null;
        switch (listType){
            case 1:
                listGift=GiftManager.getInstance(getActivity4()).getType1Gifts(categoryId);
                break;
            case 2:
                listGift=GiftManager.getInstance(getActivity4()).getType2Gifts(categoryId);
                break;
        }
        replaceItems(listGift);
        getActivity4().post2(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAppStateChanged(String packageName, boolean installed) {

    }
}
