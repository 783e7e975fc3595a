/*
 * Builds and drives one list card for a VideoInfo item: an icon frame on the left, a two-line
 * title, a subtitle, and an info line with a download icon at the bottom right. The constructor
 * builds the view tree once, refreshViews copies text from the bound data, and onShow starts the
 * icon load through ImageLoader4. The ImageLoader4 callbacks needsLoad, getLoadingDrawable,
 * getErrorDrawable and showDrawable are implemented here and keyed by the first entry of the
 * data's tag list. A click reports counts, then, by the data's action type, opens a web page,
 * launches an installed app, opens a cooperate page, or shows a download dialog. cooperateId and
 * displayMode go into the intents and counts that are sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * One card acts as its own click listener, as the image callback for its icon and as the page root
 * view that returns rootLayout.
 */
public class SingleAppCard extends BaseItem<VideoInfo> 
    implements View.OnClickListener, ImageLoader4.ImageCallback, PageRootView {

    /**
     * Created in buildViews during construction; each setter checks for null before writing to
     * these views.
     */
    private RelativeLayout rootLayout;
    private ImageFrame iconFrame;
    private TextView titleView;
    private TextView subtitleView;
    private TextView infoView;
    
    private ImageLoader4 imageLoader;
    
    /**
     * Sent as EXTRA_COOPERATE_ID and in the scan record request; bindItem can replace it when the
     * card is reused.
     */
    private int cooperateId = 0;
    /**
     * Chooses the click count to report: 0 reports the counter value plus 2, 1 reports a fixed
     * count, and any other value reports nothing in this class.
     */
    private int displayMode = 0;
    
    /**
     * Delegates with displayMode 0, the counter-based click report.
     */
    public SingleAppCard(MarketBaseActivity activity, VideoInfo data, ListItemController controller, int cooperateId) {
        this(activity, data, controller, cooperateId, 0);
    }
    
    public SingleAppCard(MarketBaseActivity activity, 
            VideoInfo data, ListItemController controller, int cooperateId, int displayMode) {
        super(activity, data, controller);
        // Shared loader instance; onShow and initViews use it to start and cancel loads with this
        // card as the callback.
        imageLoader = ImageLoader4.getInstance(activity);
        this.cooperateId = cooperateId;
        this.displayMode = displayMode;
        
        // Runs after the fields are set, so rootLayout exists before getRootView can return it.
        buildViews();
    }
    
    @Override
    public View getRootView() {
        return this.rootLayout;
    }
    
    /**
     * Returns the first tag as the icon URL, or null when there is no data or the tag list is null
     * or empty.
     */
    public String getImageUrl() {
        VideoInfo info = getData();
        if (info != null) {
            List<String> imageList = info.getTags();
            if (imageList != null && imageList.size() > 0) {
                return imageList.get(0);
            }
        }
        return null;
    }
    
    public void setIconDrawable(Drawable drawable) {
        if (this.iconFrame != null) {
            this.iconFrame.setForegroundDrawable(drawable);
        }
    }
    
    public void setTitle(String text) {
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }
    
    public void setSubtitle(String text) {
        if (this.subtitleView != null) {
            this.subtitleView.setText(text);
        }
    }
    
    public void setInfo(String text) {
        if (this.infoView != null) {
            this.infoView.setText(text);
        }
    }
    
    /**
     * Category goes to the subtitle and label2 to the info line; with no data the views keep their
     * previous text.
     */
    public void refreshViews() {
        VideoInfo info = getData();
        if (info == null) {
            return;
        }
        
        setTitle(info.getTitle());
        setSubtitle(info.getCategory());
        setInfo(info.getLabel2());
    }
    
    /**
     * Swaps the data and cooperateId only; the text and icon stay as they were until refreshViews
     * and onShow run again.
     */
    public void bindItem(VideoInfo cardData, int cooperateId) {
        super.setData(cardData);
        this.cooperateId = cooperateId;
    }
    
    public void buildViews() {
        rootLayout = new RelativeLayout(this.activity);
        rootLayout.setBackgroundDrawable(
                this.activity.getThemeDrawable(2131230905));
        // 12dp, reused as the frame margins and the text block padding.
        int padding = activity.dpToPx(12.0f);
        
        // Frame with a fixed 50dp square icon, centred in the 80 by 64dp area set below.
        iconFrame = new ImageFrame(activity) {

            @Override
            public int[] getSpecifyIconSize() {
                int iconSize = SingleAppCard.this.activity.dpToPx(50.0f);
                return new int[]{iconSize, iconSize};
            }

            @Override
            public boolean isCustomFrame() {
                return true;
            }
        };
        // Ids 1, 2 and 3 act as anchors for the RIGHT_OF, BELOW and ALIGN_BOTTOM rules and must
        // differ within their layout.
        iconFrame.setId(1);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                activity.dpToPx(80.0f), activity.dpToPx(64.0f));
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        frameLayoutParams.rightMargin = padding;
        frameLayoutParams.leftMargin = padding;
        rootLayout.addView(iconFrame, frameLayoutParams);
        
        RelativeLayout infoRootLayout = new RelativeLayout(activity);
        // No left padding, because the icon frame's right margin already gives the gap.
        infoRootLayout.setPadding(0, padding, padding, padding);
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconFrame.getId());
        rootLayout.addView(infoRootLayout, infoLayoutParams);
        
        titleView = new TextView(activity);
        titleView.setId(2);
        // A fixed two lines with an end ellipsis keep the card height the same whatever the title
        // length.
        titleView.setLines(2);
        titleView.setLineSpacing(activity.dpToPx(4.0f), 1.0f);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165652));
        titleView.setTextColor(activity.getThemeColor(2131099859));
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoRootLayout.addView(titleView, titleLayoutParams);
        
        subtitleView = new TextView(activity);
        subtitleView.setId(3);
        subtitleView.setSingleLine(true);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165738));
        subtitleView.setTextColor(activity.getThemeColor(2131099857));
        RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        subtitleLayoutParams.topMargin = activity.dpToPx(4.0f);
        infoRootLayout.addView(subtitleView, subtitleLayoutParams);
        
        // Has no id because no rule in this layout anchors to it.
        infoView = new TextView(activity);
        infoView.setSingleLine(true);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165738));
        infoView.setTextColor(activity.getThemeColor(2131099857));
        Drawable downloadIcon = activity.getThemeDrawable(2131231305);
        infoView.setCompoundDrawablesWithIntrinsicBounds(downloadIcon, null, null, null);
        infoView.setCompoundDrawablePadding(activity.dpToPx(3.0f));
        RelativeLayout.LayoutParams infoLayoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right-aligned and bottom-aligned with the subtitle, so both sit on the same last row.
        infoLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoLayoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, subtitleView.getId());
        infoRootLayout.addView(infoView, infoLayoutParams2);
        
        // The whole card is the click target, not the individual views.
        rootLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        VideoInfo cardData = getData();
        if (cardData == null) {
            return;
        }
        
        int actionType = cardData.getActionType();

        // With displayMode 0 and a counter value of 100, reportCount receives 102; a null counter
        // skips the report.
        if (displayMode == 0) {
            StatCounter statCounter = StatsReporter.getCounter();
            if (statCounter != null) {
                StatsReporter.reportCount(statCounter.getValue() + 2L);
            }
        } else if (displayMode == 1) {
            StatsReporter.reportCount(55705604L);
        }
        
        AdStatistics.getInstance().reportClicked(cardData);
        
        // Action 1 opens a web page in a new task; unlike openCooperatePage, the id is sent here
        // as a String, and EXTRA_FROM is 7.
        if(actionType == 1){
            Intent intent = new Intent(activity, WebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", getData().getUrl());
            intent.putExtra("EXTRA_TITLE", getData().getTitle());
            intent.putExtra("EXTRA_ID", "" + getData().getId());
            intent.putExtra("EXTRA_SHARE", getData().getShareText());
            intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
            intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
            intent.putExtra("EXTRA_FROM", 7);
            activity.startActivity(intent);
        }else if(actionType == 3){
            AppInfo mAppInfo = cardData.getAppInfo();
            int minVersionCode = cardData.getMinVersionCode();
            AppManager appManager = AppManager.getInstance((Context) activity);
            // getInstalledInfo returns null for a package that is not installed, which selects the
            // download dialog below.
            InstalledAppInfo installedInfo = appManager.getInstalledInfo(mAppInfo.getPackageName());
            
            if(installedInfo != null){                
                if(installedInfo.getVersionCode() >= minVersionCode){
                    launchApp(mAppInfo, cardData.getAppUrl());
                } else {
                    openCooperatePage();
                }
            } else {
                showDownloadDialog(mAppInfo, cardData.getDialogText());
            }
        }else if(actionType == 2){
            openCooperatePage();
        }
    }
    
    /**
     * Starts the cooperate page for a result with request code 19079474, the same code
     * notifyCardClicked uses when it delivers a result itself.
     */
    public void openCooperatePage() {
        Intent intent = new Intent(activity, CooperateWebPageActivity.class);
        intent.putExtra("EXTRA_APPINFO", getData().getAppInfo());
        intent.putExtra("EXTRA_TITLE", getData().getPageTitle());
        intent.putExtra("EXTRA_URL", getData().getUrl());
        intent.putExtra("EXTRA_ID", getData().getId());
        intent.putExtra("EXTRA_SHARE", getData().getShareText());
        intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
        intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
        intent.putExtra("EXTRA_FROM", 1);
        intent.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
        // Because this is started for a result, the hosting activity receives the result when the
        // page closes.
        activity.startActivityForResult(intent, 19079474);
    }
    
    /**
     * Builds an implicit intent limited to the app's package with appUrl as its data, then records
     * the click. If no component in that package handles the Uri, startActivity throws
     * ActivityNotFoundException and notifyCardClicked is not reached.
     */
    public void launchApp(AppInfo mAppInfo, String appUrl) {
        Intent intent = new Intent();
        intent.setPackage(mAppInfo.getPackageName());
        intent.setData(Uri.parse(appUrl));
        activity.startActivity(intent);
        notifyCardClicked();
    }
    
    /**
     * Captures the current data in a final local so the task reports the item that was clicked. It
     * sends a scan record and then feeds a RESULT_OK carrying the item id to the hosting page, as
     * if the cooperate page had returned.
     */
    public void notifyCardClicked() {
        final VideoInfo cardData = getData();
        if (cardData == null) {
            return;
        }
        
        // Runs on TaskExecutor2, so the request does not run in the click handler.
        TaskExecutor2.execute(new Runnable() {
            
            @Override
            public void run() {
                CooperateScanRecordRequest sreq = 
                    new CooperateScanRecordRequest(activity);
                sreq.setPath(StatsReporter.getPath());
                // The ids are sent in the order tag id, item id, cooperateId.
                sreq.setIds(cardData.getTagId(), cardData.getId(), cooperateId).send();
                // In MainActivity the result goes to the recommend tab; in
                // CooperateSubChannelActivity it goes to the page returned by initViews.
                if (getActivity() instanceof MainActivity) {
                    final DiscoverPage tab = MainActivity.getInstance().getRecommendTab();
                    final Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID", getData().getId());
                    if (tab != null) {
                        // Posted to the UI thread so the tab handles the result there; nothing is
                        // posted when the tab is null.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tab.onActivityResult(
                                        19079474, 
                                        Activity.RESULT_OK, intent);
                            }
                        });
                    }
                } else if (getActivity() instanceof CooperateSubChannelActivity) {
                    CooperateChannelPage subChannelPage = 
                        ((CooperateSubChannelActivity) getActivity()).initViews();
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID", getData().getId());
                    // Called directly from the executor task, with no post to the UI thread.
                    subChannelPage.onActivityResult(
                            19079474, 
                            Activity.RESULT_OK, intent);
                }
            }
        });
    }
    
    /**
     * Shows a dialog with msg as its body. The positive button either installs an already
     * downloaded file or starts a checked download that opens DownloadActivity once the check
     * answers. The close button only dismisses the dialog.
     */
    public void showDownloadDialog(final AppInfo appInfo, final String msg) {
        
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        final MarketDialog dialog = builder.create();
        DialogContentLayout dialogView = dialog.getDialogView();
        dialogView.setLogoVisible(true);
        dialogView.setBtnCloseVisible(true);
        dialogView.setTitle(getActivity().getString(2131558919));
        dialogView.setTextContent(msg);
        // The positive label comes from getActionLabel, so it matches the branch the listener
        // takes.
        dialogView.setPositiveButtonText(getActionLabel(appInfo));
        dialogView.setNegativeButtonText(getActivity().getString(2131558612));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isDownloading(appInfo)) {
                    DownloadManager manager = DownloadManager.getInstance(activity);
                    manager.installDownloaded(manager.getDownloadInfo(appInfo.getAppId()));
                } else {
                    // Records the card's list position on the AppInfo before the download begins;
                    // the counter report here adds 3 instead of 2.
                    appInfo.setSrcPosition(getPosition());
                    StatCounter statCounter = StatsReporter.getCounter();
                    if (statCounter != null) {
                        StatsReporter.reportCount(statCounter.getValue() + 3L);
                    }
                    
                    // onChecked opens the download list whatever result value the check reports.
                    DownloadManager.getInstance(activity).checkAndDownload(activity, 
                            appInfo, new DownloadManager.DownloadCheckListener() {
                        
                                @Override
                                public void onChecked(long result) {
                                     Intent intent = new Intent(getActivity(), DownloadActivity.class);
                                     getActivity().startActivity(intent);
                                }
                    });
                }
            }
        });
        dialogView.setCloseButtonListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showInActivity();
    }
    
    /**
     * True when DownloadManager reports the app id as downloaded; both the label and the positive
     * action depend on it.
     */
    public boolean isDownloading(AppInfo appInfo) {
        DownloadManager manager = DownloadManager.getInstance(activity);
        return manager.isDownloaded(appInfo.getAppId());
    }
    
    /**
     * Picks one of two string resources, depending on whether the download has finished.
     */
    public String getActionLabel(AppInfo appInfo) {
        if (isDownloading(appInfo)) {
            return getActivity().getString(2131559101);
        } else {
            return getActivity().getString(2131558930);
        }
    }
    
    /**
     * True when the small drawable cache already holds the icon for the current URL.
     */
    @Override
    protected boolean needsRefresh() {
        boolean smallDrawableLoaded = 
            DrawableCache.getSmallDrawable(getImageUrl()) != null;
        return smallDrawableLoaded;
    }

    /**
     * Cancels any pending load for this card and clears the icon before loading again, so a reused
     * card does not keep the previous item's icon while loading.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(getImageUrl(), this);
        setIconDrawable(null);
        imageLoader.display(getImageUrl(), this);
    }
    
    /**
     * Only cancels the pending load for the current URL; the views and icon stay as they are.
     */
    @Override
    public void initViews() {
        imageLoader.cancel(getImageUrl(), this);
    }

    /**
     * {@link ImageCallback}接口，获取读取失败时显示的图片
     * @param tag UI相关的Tag对象
     * @return 图片
     */
    @Override
    public Drawable getErrorDrawable(Object tag) {
        // The cached small drawable is the fallback only while the settings allow image loading.
        if (isImageLoadEnabled()) {
            return DrawableCache.getSmallDrawable(tag);
        } else {
            return null;
        }
    }
    
    /**
     * {@link ImageCallback}接口，获取图片读取过程中显示的临时图片
     * @param tag UI相关的Tag对象
     * @return 图片
     */
    @Override
    public Drawable getLoadingDrawable(Object tag) {
        if (tag == null) {
            return null;
        }
        // The tag's hashCode as a String is the cache key; a cached icon is used first, otherwise
        // the tag is cast to String and loaded as a URL, so the tag must be a String.
        String key = String.valueOf(tag.hashCode());
        Drawable drawable = ImageLoader4.loadIcon(activity, key, false);
        if (drawable != null) {
            return drawable;
        } else {
            return ImageLoader4.loadUrlDrawable(activity, key, (String) tag, (false));
        }
    }
    
    /**
     * 返回Tag对象是否符合加载条件
     * @param tag UI相关的Tag对象
     * @return 返回是否需要读取网络图片
     */
    @Override
    public boolean needsLoad(Object tag) {
        if (tag == null) {
            return false;
        }
        // Only the card's current URL is loaded, and only when the settings allow images; a stale
        // URL from earlier data is refused.
        if (tag.equals(getImageUrl())) {
            return isImageLoadEnabled();
        } else {
            return false;
        }
    }
    
    /**
     * 设置图片显示
     * @param tag 需要绑定的UI Tag
     * @param drawable 图片对象
     */
    @Override
    public void showDrawable(Object tag, Drawable drawable) {
        // needsRefresh is checked before the put, so rebindIfNeeded runs only when the icon was
        // not cached yet and the item is visible.
        if (needsRefresh() || !isItemVisible()) {
            DrawableCache.putSmallDrawable(tag, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
        } else {
            DrawableCache.putSmallDrawable(tag, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            rebindIfNeeded();
        }

        // The icon is set only when the tag still matches the current URL, so a late result for
        // earlier data does not overwrite it.
        if (tag != null && tag.equals(getImageUrl())){ 
            setIconDrawable(drawable);
        }
    }
    
    /**
     * The setting is read on every call, so a change applies to the next load decision.
     */
    public boolean isImageLoadEnabled() {
        return AppSettings.getInstance(activity).isPicLoadAllowed();
    }
}
