/*
 * Builds and drives a list card for one VideoInfo item: a title row, a row of three image frames
 * sized from the screen's short side, and a bottom line with left and right info text. Click
 * handling follows the same action-type dispatch as the single card: a web page, launching or a
 * cooperate page for an installed app, or a download dialog. Here notifyCardClicked only sends the
 * scan record. Images come from the first three tags of the data. Each ImageLoader4 callback
 * matches its tag against those three URLs to find the frame slot it belongs to.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class TripleAppCard extends BaseItem<VideoInfo> 
    implements View.OnClickListener, ImageLoader4.ImageCallback, PageRootView {

    /**
     * Vertical stack: the title, then iconRow, then the info line.
     */
    private LinearLayout rootLayout;
    private LinearLayout iconRow;
    private TextView titleView;
    /**
     * Fixed at three slots; onShow, initViews, needsLoad, showDrawable and needsRefresh all loop
     * over exactly three indices.
     */
    private ImageFrame[] iconFrames = new ImageFrame[3];
    private TextView leftInfoView;
    private TextView rightInfoView;
    
    private ImageLoader4 imageLoader;
    
    /**
     * Sent as EXTRA_COOPERATE_ID and in the scan record request; bindItem can replace it.
     */
    private int cooperateId = 0;
    /**
     * 0 reports the counter value plus 2 on click; every other value reports the fixed count.
     */
    private int displayMode = 0;
    
    public TripleAppCard(MarketBaseActivity activity, 
            VideoInfo data, ListItemController controller, int cooperateId) {
        this(activity, data, controller, cooperateId, 0);
    }
    
    public TripleAppCard(MarketBaseActivity activity, 
            VideoInfo data, ListItemController controller, int cooperateId, int displayMode) {
        super(activity, data, controller);
        imageLoader = ImageLoader4.getInstance(this.activity);
        this.cooperateId = cooperateId;
        this.displayMode = displayMode;
        
        buildViews();
    }

    @Override
    public View getRootView() {
        return this.rootLayout;
    }
    
    /**
     * Returns the tag at index, or null when there is no data or the index is past the end of the
     * list, for example index 2 with two tags.
     */
    public String getImageUrl(int index) {
        VideoInfo info = getData();
        if (info != null) {
            List<String> imageList = info.getTags();
            if (imageList != null && index < imageList.size()) {
                return imageList.get(index);
            }
        }
        return null;
    }
    
    /**
     * Indices at or beyond three are ignored, as are frames that have not been created.
     */
    public void setIconDrawable(Drawable drawable, int index) {
        if (this.iconFrames != null && index < iconFrames.length) {
            ImageFrame frame = iconFrames[index];
            if (frame != null) {
                frame.setForegroundDrawable(drawable);
            }
        }
    }
    
    public void setTitle(String text) {
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }
    
    public void setSubtitle(String text) {
        if (this.rightInfoView != null) {
            this.rightInfoView.setText(text);
        }
    }
    
    public void setInfo(String text) {
        if (this.leftInfoView != null) {
            this.leftInfoView.setText(text);
        }
    }
    
    /**
     * Note the crossed naming: setInfo writes the left view with the category, and setSubtitle
     * writes the right view with label2.
     */
    public void refreshViews() {
        VideoInfo info = getData();
        if (info == null) {
            return;
        }
        
        setTitle(info.getTitle());
        setInfo(info.getCategory());
        setSubtitle(info.getLabel2());
    }
    
    /**
     * Replaces the data and cooperateId only; call refreshViews and onShow to update the text and
     * images.
     */
    public void bindItem(VideoInfo cardData, int cooperateId) {
        super.setData(cardData);
        this.cooperateId = cooperateId;
    }
    
    public void buildViews() {
        rootLayout = new LinearLayout(this.activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(
                this.activity.getThemeDrawable(2131230905));
        
        int padding = activity.dpToPx(12.0f);
        titleView = new TextView(activity);
        // Horizontal padding matches iconRow and the info line, so the three rows line up.
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165652));
        titleView.setTextColor(activity.getThemeColor(2131099859));
        // Fixed at 40dp high, with the text centred vertically by the gravity above.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, activity.dpToPx(40.0f));
        rootLayout.addView(titleView, rootLayoutParams);

        iconRow = new LinearLayout(activity);
        iconRow.setPadding(padding, 0, padding, 0);
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        // Runs before iconRow is added to the root, but after iconRow exists, which
        // createIconFrames needs.
        createIconFrames();
        LinearLayout.LayoutParams iconRowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(iconRow, iconRowLayoutParams);
        
        RelativeLayout moreInfoLayout = new RelativeLayout(activity);
        moreInfoLayout.setPadding(padding, activity.dpToPx(6.0f), padding, activity.dpToPx(7.0f));
        // Shares the iconRowLayoutParams instance with iconRow, so changing that object later
        // affects both rows.
        rootLayout.addView(moreInfoLayout, iconRowLayoutParams);
        
        leftInfoView = new TextView(activity);
        leftInfoView.setId(3);
        leftInfoView.setSingleLine(true);
        leftInfoView.setEllipsize(TextUtils.TruncateAt.END);
        leftInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165738));
        leftInfoView.setTextColor(activity.getThemeColor(2131099857));
        RelativeLayout.LayoutParams statLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        moreInfoLayout.addView(leftInfoView, statLayoutParams);
        
        rightInfoView = new TextView(activity);
        rightInfoView.setSingleLine(true);
        rightInfoView.setEllipsize(TextUtils.TruncateAt.END);
        rightInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165738));
        rightInfoView.setTextColor(activity.getThemeColor(2131099857));
        Drawable downloadIcon = activity.getThemeDrawable(2131231305);
        rightInfoView.setCompoundDrawablePadding(activity.dpToPx(3.0f));
        // The download icon sits to the left of the right-hand text, 3dp from it.
        rightInfoView.setCompoundDrawablesWithIntrinsicBounds(downloadIcon, null, null, null);
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreInfoLayout.addView(rightInfoView, infoLayoutParams);
        
        rootLayout.setOnClickListener(this);
    }
    
    /**
     * Adds the three frames left to right with the same size; each frame after the first gets a
     * 10dp left margin, matching the two gaps in computeIconSize.
     */
    public void createIconFrames() {
        int[] sizes = new int[2];
        computeIconSize(sizes);
        
        for (int i = 0; i < iconFrames.length; i++) {
            iconFrames[i] = new ImageFrame(activity);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                    sizes[0], sizes[1]);
            if (i != 0) {
                frameLayoutParams.leftMargin = activity.dpToPx(10.0f);
            }
            this.iconRow.addView(iconFrames[i], frameLayoutParams);
        }
    }
    
    /**
     * Fills sizes with width then height. The width is the short screen side minus two paddings
     * and two gaps, split three ways.
     */
    public void computeIconSize(int[] sizes) {
        int availableWidth = AppSessionState.screenShortSide;
        int iconVGap = activity.dpToPx(10.0f);
        int padding = activity.dpToPx(12.0f);
        // three icons share the row width, height at 3:4 of the width
        float iconWidth = (availableWidth - padding * 2 - iconVGap * 2) / 3.0f + 0.5f;
        // With a 1080px short side at density 3, the width is (1080 - 72 - 60) / 3 + 0.5 = 316.5,
        // giving 316. The height is 316.5 * 0.75 = 237.375, giving 237.
        sizes[0] = (int) (iconWidth);
        sizes[1] = (int) (iconWidth * 0.75f);
    }
    
    @Override
    public void onClick(View view) {
        // Returns with no data; otherwise it reports counts and the ad click before dispatching on
        // the action type.
        VideoInfo cardData = getData();
        if (cardData == null) {
            return;
        }
        
        int actionType = cardData.getActionType();
        
        if (displayMode == 0) {
            StatCounter statCounter = StatsReporter.getCounter();
            if (statCounter != null) {
                StatsReporter.reportCount(statCounter.getValue() + 2L);
            }
        } else {
            StatsReporter.reportCount(55705604L);
        }
        
        AdStatistics.getInstance().reportClicked(cardData);
        
        // Action 1 opens a web page in a new task, with the id sent as a String and EXTRA_FROM set
        // to 7.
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
        } else if(actionType == 2){
            openCooperatePage();
        }
        
    }
    
    /**
     * Starts the cooperate page for a result with request code 19079474, sending the item's app
     * info, page title, related wap id and URL.
     */
    public void openCooperatePage() {
        Intent intent2 = new Intent(activity, CooperateWebPageActivity.class);
        intent2 = new Intent(activity, CooperateWebPageActivity.class);
        intent2.putExtra("EXTRA_APPINFO", getData().getAppInfo());
        intent2.putExtra("EXTRA_TITLE", getData().getPageTitle());
        intent2.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
        intent2.putExtra("EXTRA_URL", getData().getUrl());
        intent2.putExtra("EXTRA_ID", getData().getId());
        intent2.putExtra("EXTRA_SHARE", getData().getShareText());
        intent2.putExtra("EXTRA_TAG_ID", getData().getTagId());
        intent2.putExtra("EXTRA_COOPERATE_ID", cooperateId);
        intent2.putExtra("EXTRA_FROM", 1);
        activity.startActivityForResult(intent2, 19079474);
    }
    
    /**
     * Opens appUrl with an intent limited to the app's package, then sends the scan record.
     */
    public void launchApp(AppInfo mAppInfo, String appUrl) {
        Intent intent = new Intent();
        intent.setPackage(mAppInfo.getPackageName());
        intent.setData(Uri.parse(appUrl));
        activity.startActivity(intent);
        notifyCardClicked();
    }
    
    /**
     * Sends the scan record with the tag id, item id and cooperateId on TaskExecutor2. Unlike the
     * single card, no result is passed back to the hosting page.
     */
    public void notifyCardClicked() {
        final VideoInfo cardData = getData();
        if (cardData == null) {
            return;
        }
        
        TaskExecutor2.execute(new Runnable() {
            
            @Override
            public void run() {
                CooperateScanRecordRequest sreq = 
                    new CooperateScanRecordRequest(activity);
                sreq.setPath(StatsReporter.getPath());
                sreq.setIds(cardData.getTagId(), cardData.getId(), cooperateId).send();
            }
        });
    }
    
    /**
     * Shows the download dialog. The positive button installs a finished download, or records the
     * card position, reports the counter plus 3, and starts a checked download that opens
     * DownloadActivity.
     */
    public void showDownloadDialog(final AppInfo appInfo, final String msg) {
        
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        final MarketDialog dialog = builder.create();
        DialogContentLayout dialogView = dialog.getDialogView();
        dialogView.setLogoVisible(true);
        dialogView.setBtnCloseVisible(true);
        dialogView.setTitle(getActivity().getString(2131558919));
        dialogView.setTextContent(msg);
        dialogView.setPositiveButtonText(getActionLabel(appInfo));
        dialogView.setNegativeButtonText(getActivity().getString(2131558612));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isDownloading(appInfo)) {
                    DownloadManager manager = DownloadManager.getInstance(activity);
                    manager.installDownloaded(manager.getDownloadInfo(appInfo.getAppId()));
                } else {
                    appInfo.setSrcPosition(getPosition());
                    StatCounter statCounter = StatsReporter.getCounter();
                    if (statCounter != null) {
                        StatsReporter.reportCount(statCounter.getValue() + 3L);
                    }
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
     * True when DownloadManager reports the app id as downloaded; both the dialog label and the
     * positive action depend on it.
     */
    public boolean isDownloading(AppInfo appInfo) {
        DownloadManager manager = DownloadManager.getInstance(activity);
        return manager.isDownloaded(appInfo.getAppId());
    }
    
    /**
     * Selects one of two string resources by the download state.
     */
    public String getActionLabel(AppInfo appInfo) {
        if (isDownloading(appInfo)) {
            return getActivity().getString(2131559101);
        } else {
            return getActivity().getString(2131558930);
        }
    }

    @Override
    public void onShow() {
        // Each slot is cancelled, cleared and reloaded in turn; slots beyond the tag list get a
        // null URL from getImageUrl.
        for (int i = 0; i < 3; i++) {
            imageLoader.cancel(getImageUrl(i), this);
            setIconDrawable(null, i);
            imageLoader.display(getImageUrl(i), this);
        }
    }
    
    @Override
    public void initViews() {
        // Cancels pending loads for all three slots; the frames keep their current icons.
        for (int i = 0; i < 3; i++) {
            imageLoader.cancel(getImageUrl(i), this);
        }
    }

    /**
     * {@link ImageCallback}接口，获取读取失败时显示的图片
     * @param tag UI相关的Tag对象
     * @return 图片
     */
    @Override
    public Drawable getErrorDrawable(Object tag) {
        // The cached small drawable is returned only while the settings allow image loading.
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
        // The tag's hashCode as a String is the cache key; on a cache miss the tag is cast to
        // String and loaded as a URL.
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
        // Accepts a tag that matches any of the three current slot URLs, subject to the image
        // setting.
        for (int i = 0; i < 3; i++) {
            if (getImageUrl(i) != null && getImageUrl(i).equals(tag)) {
                return isImageLoadEnabled();
            }
        }
        return false;
    }
    
    /**
     * 设置图片显示
     * @param tag 需要绑定的UI Tag
     * @param drawable 图片对象
     */
    @Override
    public void showDrawable(Object tag, Drawable drawable) {
        // needsRefresh runs before the put, so the rebind happens only when some slot was still
        // missing its image and the item is visible.
        if (needsRefresh() || !isItemVisible()) {
            DrawableCache.putSmallDrawable(tag, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
        } else {
            DrawableCache.putSmallDrawable(tag, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            rebindIfNeeded();
        }
        // Stops at the first null slot, because URLs fill the slots from index 0; if two slots
        // share a URL, both get the drawable.
        for (int i = 0; i < 3; i++) {
            if (getImageUrl(i) == null) {
                return;
            }
            if (getImageUrl(i).equals(tag)) {
                setIconDrawable(drawable, i);
            }
        }
    }
    
    @Override
    protected boolean needsRefresh() {
        // True only when every non-null slot URL is cached; with slots A cached and B not cached
        // the result is false, and with no URLs it is true.
        boolean smallDrawableLoaded = true;
        for (int i = 0; i < 3; i++) {
            if (getImageUrl(i) != null) {
                smallDrawableLoaded &= 
                    DrawableCache.getSmallDrawable(getImageUrl(i)) != null;
            }
        }
        return smallDrawableLoaded;
    }
    
    
    /**
     * The setting is read on every call, so a change applies to the next load decision.
     */
    public boolean isImageLoadEnabled() {
        return AppSettings.getInstance(activity).isPicLoadAllowed();
    }
}
