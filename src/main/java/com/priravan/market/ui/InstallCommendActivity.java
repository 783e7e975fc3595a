/*
 * Builds a panel for one downloaded package, named by the intent's EXTRA_PKG_NAME. It shows a
 * header with the app's icon or animated GIF, its name and a "软件安装完成" line. Below that it shows
 * either a list of recommended apps or a blank area, then a cancel/open button bar. handleIntent
 * rebuilds the whole view tree from the DownloadInfo and the install-recommend list that
 * DownloadManager holds for that package. Icons arrive through the AsyncImageLoader callbacks,
 * keyed by two URLs from the DownloadInfo; updateIcon then picks the GIF or the static view. The
 * list adapter observes app state from startObserveAppState until stopObserveAppState is called on
 * a new intent or in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

import unnamed.ActivityReporter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.control.DownloadManager;
import unnamed.ImageUtils;
import unnamed.ProtocolRequest;
import unnamed.StatsReporter;
import unnamed.StringUtils;

/**
 * 安装推荐面板
 */
public class InstallCommendActivity extends MarketBaseActivity implements
        View.OnClickListener, AsyncImageLoader.ImageLoader {

    /** 应用图标 */
    private IconView iconView;

    /**
     * Sits on top of iconView in the same header container at the same size; updateIcon makes
     * exactly one of the two visible.
     */
    private GifImageView gifView;

    /**
     * Fetched again on every handleIntent; this activity is the ImageLoader callback for both the
     * static-icon key and the GIF key.
     */
    protected AsyncImageLoader iconLoader;

    /**
     * Stays null when no recommendation needs installing; once set, its app-state observation must
     * be stopped before it is replaced or the activity is destroyed.
     */
    private InstallCommendAdapter adapter;

    /**
     * The header, the icon keys and the open button all read this, so every path past
     * handleIntent's null check relies on it being non-null.
     */
    private DownloadInfo downloadInfo;

    /**
     * The activity's only content view; handleIntent empties and refills it for each intent.
     */
    private FrameLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before handleIntent runs, because handleIntent begins by calling
        // removeAllViews on it.
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is passed on directly, since getIntent() keeps returning the first intent
        // unless setIntent is called.
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Runs from both onCreate and onNewIntent, so the whole screen is rebuilt for each intent;
     * clearing rootLayout first keeps a reused activity from stacking a second layout on the old
     * one.
     */
    private void handleIntent(Intent intent) {

        // Becomes true when there is nothing left to recommend, which selects the blank
        // placeholder instead of the list.
        boolean empty = false;
        rootLayout.removeAllViews();
        if (adapter != null) {
            // Stops the previous adapter's observation before it is dropped, so an old list no
            // longer reacts to app-state changes.
            adapter.stopObserveAppState();
            adapter = null;
        }
        // Uses the same page id that onDestroy passes to StatsReporter.exitPage.
        StatsReporter.enterPage(137363456L);

        // 根据包名获取下载信息
        String packageName = intent.getStringExtra("EXTRA_PKG_NAME");
        // With no package name there is nothing to show, so the panel closes before any view is
        // built.
        if (StringUtils.isEmpty((CharSequence) packageName)) {
            backAndFinish();
            return;
        }

        ActivityReporter.reportActivityAnalysis(this, 2, packageName);
        // A package without a DownloadInfo also closes the panel, because the header and icon code
        // below read its fields.
        downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(packageName);
        if (downloadInfo == null) {
            backAndFinish();
            return;
        }

        // 查找是否有需要安装的推荐
        List<AppInfo> list = (List<AppInfo>) DownloadManager.getInstance(this).getInstallCommendList().get(packageName);
        // The list counts as empty when it is null, has no entries, or every entry is already
        // installed at its version code. For example, with three apps where only the third is not
        // installed, the loop sets flag at i = 2 and the list is shown. The whole list, installed
        // entries included, goes to the adapter.
        if (list != null && list.size() > 0) {
            AppManager appManager = AppManager.getInstance((Context) this);
            boolean flag = false;
            for (int i = 0; i < list.size(); i++) {
                AppInfo appInfo = list.get(i);
                if (!appManager.isInstalled(appInfo.getPackageName(),
                        appInfo.getVersionCode())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // 不需要安装
                empty = true;
            }
        } else {
            empty = true;
        }

        View content;
        // A plain View fills the middle area when there is nothing to recommend, so the header and
        // footer keep their places.
        if (empty) {
            // 没有需要安装的推荐
            content = new View(this);
        } else {

            MarketListView listView = new MarketListView(this);

            // Observation starts before the adapter is attached to the list view, and the list
            // view is handed to the adapter's constructor too.
            adapter = new InstallCommendAdapter(this, list, listView);
            adapter.startObserveAppState();
            listView.setAdapter(adapter);

            content = listView;
        }

        // The layout has the footer bar pinned to the bottom and a header 160dp tall pinned to the
        // top. The middle is placed by the ids those two views carry.
        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(this.getThemeColor(2131100112));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(handleBackKey(), params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(160));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addView(createAppHeader(packageName), params);

        if (empty) {
            // Puts the placeholder between the header (the id createAppHeader sets) and the footer
            // (the id handleBackKey sets).
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, 2131297675);
            params.addRule(RelativeLayout.ABOVE, 2131296787);

            rl.addView(content, params);

            // 底部分割线
            View footerDivider = new View(this);
            // A 1px line just above the footer; only the empty layout has it.
            footerDivider.setId(2131297470);
            footerDivider.setBackgroundDrawable(this
                    .getDrawableRes(2131231199));
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    1);
            params.addRule(RelativeLayout.ABOVE, 2131296787);
            rl.addView(footerDivider, params);
        } else {
            // 分隔栏
            View divider = new View(this);
            // This 8dp divider's id is the anchor that tvDesc is placed below.
            divider.setId(2131296783);
            divider.setBackgroundDrawable(this
                    .getDrawableRes(2131231199));
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(8));
            params.addRule(RelativeLayout.BELOW, 2131297675);
            rl.addView(divider, params);

            TextView tvDesc = new TextView(this);
            tvDesc.setId(2131297407);
            tvDesc.setEllipsize(TextUtils.TruncateAt.END);
            tvDesc.setLines(1);
            tvDesc.setGravity(Gravity.CENTER_VERTICAL);
            tvDesc.setTextColor(getColorRes(2131099894));
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getThemeDimenPixelSize(2131165759));
            String title = this.downloadInfo.getAppName();
            // Keeps the first 8 UTF-16 chars and appends "...". A 10-char name becomes 8 chars
            // plus "...", while a name of 8 or fewer chars is left as is. The header title below
            // uses the full name instead.
            if (title.length() > 8) {
                title = this.downloadInfo.getAppName().substring(0, 8) + "...";
            }
            tvDesc.setText(formatThemeString(2131559100,
                    title));
            int dp15 = getDimenPixelSize(2131165346);
            // Left and top padding use the same dimension; right padding is 0 and bottom padding
            // is 9dp.
            tvDesc.setPadding(dp15, dp15, 0, dpToPx(9));

            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, 2131296783);
            rl.addView(tvDesc, params);

            // 推荐应用列表
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The list sits between tvDesc and the footer, so it takes whatever height remains
            // between them.
            params.addRule(RelativeLayout.BELOW, 2131297407);
            params.addRule(RelativeLayout.ABOVE, 2131296787);
            rl.addView(content, params);
        }

        rootLayout.addView(rl);

        iconLoader = AsyncImageLoader.getInstance(InstallCommendActivity.this);
        // The static icon is requested unless the GIF key is a GIF icon already in ImageMemCache.
        // The GIF key is always requested. When the GIF is cached, only the GIF key load is
        // started.
        if (!ImageUtils.isGifIcon(this.getAppKey())
                || ImageMemCache.getGifIcon(this.getAppKey()) == null) {
            iconLoader.load(this.getTaskKey(), this);
        }
        iconLoader.load(this.getAppKey(), this);
    }

    /**
     * 按键区域元素
     */
    private View handleBackKey() {
        // Its id anchors the placeholder, the list and the empty-case divider above it.
        LinearLayout footerBkgView = new LinearLayout(this);
        footerBkgView.setId(2131296787);
        footerBkgView.setOrientation(LinearLayout.HORIZONTAL);
        footerBkgView.setGravity(Gravity.CENTER_VERTICAL);

        TextView cancelBtnView = new TextView(this);
        cancelBtnView.setId(2131296790);
        cancelBtnView.setGravity(Gravity.CENTER);
        cancelBtnView.setText(getThemeString(2131558969));
        cancelBtnView.setBackgroundResource(2131231015);
        cancelBtnView.setTextColor(getThemeColor(2131099894));
        cancelBtnView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getThemeDimenPixelSize(2131165538));
        // Both buttons share this activity as listener; onClick tells them apart by view id.
        cancelBtnView.setOnClickListener(this);

        View verDivider = new View(this);
        verDivider.setBackgroundResource(2131231199);
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                1, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView okButton = new TextView(this);
        // onClick matches this id to launch the downloaded app before closing.
        okButton.setId(2131296789);
        okButton.setGravity(Gravity.CENTER);
        okButton.setText(getThemeString(2131559330));
        okButton.setBackgroundResource(2131231015);
        okButton.setTextColor(getThemeColor(2131099834));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getThemeDimenPixelSize(2131165538));
        okButton.setOnClickListener(this);

        int dl_bottom_height = getThemeDimenPixelSize(2131165536);
        // The two buttons share one LayoutParams with weight 1, so they split the width equally
        // around the 1px vertical divider.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dl_bottom_height);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1;
        footerBkgView.addView(cancelBtnView, lp);
        footerBkgView.addView(verDivider, divParams);
        footerBkgView.addView(okButton, lp);
        return footerBkgView;
    }

    /**
     * 创建头部区域
     */
    private View createAppHeader(String packageName) {
        // 整个头部
        LinearLayout heard = new LinearLayout(this);
        // A centered vertical column: icon container, then app name, then the status line.
        heard.setGravity(Gravity.CENTER);
        heard.setOrientation(LinearLayout.VERTICAL);
        heard.setId(2131297675);

        // 应用图标
        int appLogoSize = this.getThemeDimenPixelSize(2131165725);

        // RelativeLayout作为IconView/GifView的容器
        RelativeLayout container = new RelativeLayout(this);
        // Neither child gets position rules, so iconView and gifView overlap exactly in this
        // appLogoSize square.
        container.setId(2131297040);
        iconView = new IconView(this);
        iconView.setId(2131297207);
        iconView.setDefaultResource(2131231293);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                appLogoSize, appLogoSize);
        container.addView(iconView, rParams);

        gifView = new GifImageView(this);
        gifView.setId(2131297203);
        gifView.animated = true;
        gifView.setFixedSize(appLogoSize,appLogoSize);
        rParams = new RelativeLayout.LayoutParams(
        		appLogoSize, appLogoSize);
        container.addView(gifView, rParams);
        heard.addView(container, new LinearLayout.LayoutParams(
                appLogoSize, appLogoSize));


        // 应用名称
        TextView title = new TextView(this);
        title.setId(android.support.v4.R.id.title);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setLines(1);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getColorRes(2131099894));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getThemeDimenPixelSize(2131165759));
        // The full app name is shown here, cut by a one-line end ellipsis rather than the 8-char
        // truncation used for tvDesc.
        title.setText(downloadInfo.getAppName());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(8);
        heard.addView(title, params);
        
        

        // 应用安装完成状态描述
        TextView desc = new TextView(this);
        desc.setId(2131297667);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setLines(1);
        desc.setGravity(Gravity.CENTER);
        desc.setTextColor(this.getColorRes(2131099890));
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getThemeDimenPixelSize(2131165738));
        desc.setText("软件安装完成");

        Drawable d = getThemeDrawable(2131231565);
        int dp15 = getDimenPixelSize(2131165639);
        // Bounds are set by hand because setCompoundDrawables draws the drawable at its current
        // bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
        d.setBounds(0, 0, dp15, dp15);
        desc.setCompoundDrawablePadding(dpToPx(5));
        desc.setCompoundDrawables(d, null, null, null);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(9);
        heard.addView(desc, params);

        return heard;
    }

    /**
     * The static icon URL, which is also the loader key for the static icon.
     */
    private String getTaskKey() {
        return this.downloadInfo.getIconUrl();
    }

    /**
     * The GIF icon URL, used as the loader key and as the GIF cache key.
     */
    private String getAppKey() {
        return this.downloadInfo.getIconGifUrl();
    }

    /**
     * 显示应用图标
     */
    private void updateIcon(Drawable icon, boolean needAnimation) {
    	// The GIF is shown only when the GIF key is a GIF icon, the GIF is already in
    	// ImageMemCache, and initResources returns true. In every other case the static drawable
    	// is shown and the GIF view is hidden.
    	if (ImageUtils.isGifIcon(this.getAppKey())
    			&& ImageMemCache.getGifIcon(this.getAppKey()) != null
    			&& this.initResources()) {
    		// GIF图标处理
    		gifView.animated = true;
    		// INVISIBLE rather than GONE, so the hidden view keeps its place in the container.
    		iconView.setVisibility(View.INVISIBLE);
    		gifView.setVisibility(View.VISIBLE);
    		// The GIF view gets the key and not a drawable; the icon passed in is not used on this
    		// path.
    		gifView.setMovieFromObject(this.getAppKey());
    		gifView.setPaused(false);
    	} else {
    		gifView.setVisibility(View.INVISIBLE);
    		iconView.setVisibility(View.VISIBLE);
    		// needAnimation comes from onLoadComplete: true for the static-icon key and false for
    		// the GIF key.
    		iconView.setContentDrawable(icon, needAnimation);
    	}
    }
    /**************************************************************/
    /*****************ImageLoaderCallBack***************************/
    /**************************************************************/

    @Override
    public Drawable getCachedImage(Object obj) {
        // When isShowIcon is false this returns null without reading the cache; otherwise
        // ImageMemCache is looked up by the key object.
        if (!this.initResources())
            return null;
        return ImageMemCache.getIcon(obj);
    }

    @Override
    public Drawable loadInBackground(Object obj) {

        // The GIF key takes its own path. The key string is the URL's hashCode, the same scheme
        // the static path uses, and the URL is passed both as the address and as the identifier.
        if (this.getAppKey() != null
                && ( obj.equals(this.getAppKey()))) {
            String url = this.getAppKey();
            String key = String.valueOf(url.hashCode());
            return com.priravan.market.util.ImageUtils.getGifIcon(
                    this, url, url, key,
                    AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
            );
        }
        
        // 从缓存加载图片
        String key = String.valueOf(obj.hashCode());
        // Disk or local storage is tried first under the hashCode key. The static-icon key uses
        // ICON_ITEM_IMAGELOAD and any other key uses ICON_DEFAULT_IMAGELOAD.
        Drawable result = AsyncImageLoader.loadLocalImage(
                this, key, false,
                obj.equals(this.getTaskKey()) ?
                        AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD :
                            AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD
        );
        // A local hit returns at once and skips the download.
        if (result != null) {
            return result;
        }

        // 下载图片并显示
        String url = (String) obj;
        // Uses the same key and type as the local lookup. The cast needs obj to be a String, which
        // holds for the two URL keys.
        return AsyncImageLoader.downloadImage(
                this, key, url, false,
                obj.equals(this.getTaskKey()) ?
                        AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD :
                            AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD
        );
    }

    @Override
    public boolean onLoadStart(Object obj) {
        // Any key other than the two icon URLs is refused; for those two, loading goes ahead only
        // while isShowIcon is true.
        if ((!obj.equals(this.getTaskKey())) && (!obj.equals(this.getAppKey()))) {
            return false;
        }
        return this.initResources();
    }

    /**
     * Returns SettingsManager's isShowIcon value unchanged; image loading and the GIF display
     * both depend on it being true.
     */
    public boolean initResources() {
        return SettingsManager.getInstance(this).isShowIcon();
    }

    @Override
    public void onLoadComplete(Object obj, Drawable value) {
        // The static icon is stored in ImageMemCache and retained before it is shown, with the
        // appear animation.
        if (obj.equals(this.getTaskKey())) {
            ImageMemCache.putIcon(obj, value);
            ImageMemCache.keepIcon(value);
            this.updateIcon(value, true);
        } else if (obj.equals(this.getAppKey())
                && ImageMemCache.getGifIcon(this.getAppKey()) != null) {
            // A loaded GIF key updates the icon only if its GIF has reached ImageMemCache;
            // otherwise the result is ignored.
            this.updateIcon(value, false);
        }
    }
    
    /**************************************************************/
    /********************ClickListenerCallBack**********************/
    /**************************************************************/
    
	@Override
    public void onClick(View v) {
		// Only the open button has a case, launching the app by package name and app id; the
		// cancel button falls to default. Every click then closes the panel.
		switch (v.getId()) {
            case 2131296789:
            	this.launchAppTracked(this.downloadInfo.getPackageName(),
                        this.downloadInfo.getAppid());
                
                break;
            default:
                
                break;
        }
        this.backAndFinish();
	}

    @Override
    protected void onDestroy() {
        // Closes the page opened in handleIntent with the same id, then commits and flushes the
        // collected stats.
        StatsReporter.exitPage(137363456L, true);
        StatsReporter.commit();
        StatsReporter.flush();
        // adapter is null when the blank layout was shown, hence the check.
        if (adapter != null) {
            adapter.stopObserveAppState();
        }
        super.onDestroy();
    }

    /**
     * Shows the recommendations as one fixed page: hasMore is false and no next-page request is
     * built. Most overrides map clicks to constant stats node ids.
     */
    class InstallCommendAdapter extends AppInfoListAdapter {

        @Override
        protected JSONProtocol getNextPageData(List list, List list2, int i, int j) {
            // Delegates to createListAdapter, which returns null.
            return this.createListAdapter(list,list2,i,j);
        }

        public InstallCommendAdapter(MarketBaseActivity activity,
                List<? extends AppInfo> list, ListView listView) {
            // Passes true as the fourth constructor flag of AppInfoListAdapter.
            super(activity, list, listView, true);
        }

        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo appInfo) {
            // The size text is built from the app's size, aid, package name and version code.
            return AppManager.getDownloadSizeText(
                    this.getActivity(),
                    appInfo.getAppSize(),
                    appInfo.getAid(),
                    appInfo.getPackageName(),
                    appInfo.getAppVersionCode()
            );
        }

        @Override
        protected CharSequence getCenterRightInfoText(int position, AppInfo appInfo) {
            // The download count followed by a themed suffix string.
            return appInfo.getDownloadNumber()
                    + getActivity().getThemeString(2131558935);
        }

        @Override
        public boolean hasMore() {
            // With no further pages, the list stays exactly what handleIntent supplied.
            return false;
        }

        @Override
        protected int getOnItemClickNode() {
            // A constant node id for item clicks, whatever the position.
            return 137363457;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // After the base item handling, the panel closes, so choosing a recommendation ends
            // this screen.
            super.onItemClick(parent, view, position, id);
            InstallCommendActivity.this.backAndFinish();
        }

        @Override
        protected int getOperatorClickNode(int cobSpace) {
            // Only cobSpace 0, 4, 5 and 8 map to node ids; any other value gives 0. For example,
            // cobSpace 5 returns 137363459.
            switch (cobSpace) {
                case 0:
                    return 137363458;
                case 4:
                    return 137363461;
                case 5:
                    return 137363459;
                case 8:
                    return 137363460;
                default:
                    return 0;
            }
        }

        @Override
        public int getBannerFourIconClickNode(int type) {
            // The same node id for every type.
            return 137363467;
        }

        @Override
        public int getBannerClickNode(int type, int index) {
            // Indexes 0 to 4 map to fixed ids no matter the type; any other index falls back to
            // the base class with both arguments.
            switch (index) {
                case 0:
                    return 137363462;
                case 1:
                    return 137363463;
                case 2:
                    return 137363464;
                case 3:
                    return 137363465;
                case 4:
                    return 137363466;
                default:
                    return super.getBannerClickNode(type, index);
            }
        }
        
        protected JSONProtocol createListAdapter(List<AppInfo> list, List<BannerInfo> list2,
                int i, int j) {
            // Always null, so getNextPageData never yields a request.
            return null;
        }

        @Override
        public int getBannerSelfClickNode() {
            // Same value as getBannerClickNode returns for index 0.
            return 137363462;
        }

        @Override
        public int getLableClickNode() {
            // A constant node id for label clicks.
            return 137363468;
        }

    }
}
