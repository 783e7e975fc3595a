/*
 * Builds a paged list page that first shows the user's followed content and falls back to
 * recommended content. A LoadingFrame calls loadPage to fetch a first page of 20 items from the
 * follows protocol. When that request reports zero new items or returns 204, loadNoContentData
 * refills the shared lists from the un-follows protocol. createLoadedView then wraps mAppList,
 * mBannerList and mImages in a FollowsAdapter and adds header rows chosen by the isNoContentData
 * and isFollowsData flags. The adapter keeps paging and switches to recommended items once
 * followed items run short, and it drives gift obtain, reserve and use actions for gift banners.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.VotePostManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerAppGiftInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.CustomBannerAppListProtocol;
import com.priravan.market.net.protocol.FollowsBannerListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.UnFollowsBannerListProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.FeaturedAppInfoListAdapter;
import com.priravan.market.ui.holder.BannerAppGiftHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.FollowTakePlaceHolder;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the data that the protocols write into and the adapter reads, so fields set during
 * loadPage (mLoadNewCnt, mTopBanner, mLargeImage, mTipMsg, mMinimumCnt and the two flags) must be
 * in place before createLoadedView runs. The inner FollowsAdapter is non-static and reads several
 * of these fields directly while paging.
 */
public class FollowsView {

    /**
     * Height-to-width ratio of the large header image in addHeaderView; with a 1080 px screen
     * width the frame is (int)(1080 * 0.2875) = 310 px high.
     */
    private final float RATIO_UNFOLLOW_TOP = 0.2875F;
    private MarketBaseActivity mActivity;
    private PageGroup mPageGroup;
    /**
     * Sent as the third input of the follows protocol, both for the first page in loadPage and for
     * later pages in FollowsAdapter.getNextPageData.
     */
    private long mLastPageTms;
    private LoadingFrame mLoadingFrame;
    /**
     * Parsed from the loadNewCnt output. A value of 0 switches loadPage to the no-content
     * fallback, and createLoadedView passes the value to the adapter as its starting count.
     */
    private int mLoadNewCnt;
    /**
     * Parsed from the tipPkgMinimumCnt output of a successful follows request;
     * FollowsAdapter.isFollowMore switches to recommended items only while the last loaded count
     * is below this value.
     */
    private int mMinimumCnt;
    /**
     * Replaced on every load; loadNoContentData overwrites the follows protocol with the
     * un-follows one, so after a fallback it refers to the second request.
     */
    private CustomBannerAppListProtocol mProtocol;
    private List<BannerInfo> mBannerList;
    private List<FeaturedAppInfo> mAppList;
    /**
     * Icon URLs written by the protocol. The capacity of 10 is only an initial size, and
     * addFollowsIconView shows at most the first 6.
     */
    private List<String> mImages;
    /**
     * Copied from the largeImage output only when the follows response reports zero new items;
     * createLoadedView hands it to addAttentionView, which shows it as the tip line's text.
     */
    private String mLargeImage;
    private FollowsAdapter mAdapter;
    private CommonHeaderHolder mHeader;
    /**
     * Picked from mBannerList by TopBannerUtils after a successful load; when non-null,
     * createLoadedView adds a CommonHeaderHolder header above the list items.
     */
    private BannerInfo mTopBanner;
    /**
     * Text for the placeholder row that getMoreData inserts before the recommended items; when it
     * is empty, a string resource is used instead.
     */
    private String mTipMsg;
    /**
     * True while the list shows followed content and false once loadNoContentData has run. The
     * adapter uses it to pick the next-page protocol and every analytics node value it returns.
     */
    private boolean isFollowsData = true;
    /**
     * True only when the follows request succeeded but reported zero new items. It selects the
     * icon header with divider plus the attention tip, and the resized top banner.
     */
    private boolean isNoContentData = false;

    /**
     * Same as the three-argument constructor, but with no page group.
     */
    public FollowsView(MarketBaseActivity activity, long lastPageTms) {
        this(activity, lastPageTms, null);
    }

    /**
     * The lists are created before initView because the LoadingFrame's hasContent reads mAppList,
     * and loadPage clears and fills these same instances.
     */
    public FollowsView(MarketBaseActivity activity, long lastPageTms,
                       PageGroup pageGroup) {
        mActivity = activity;
        mAppList = new ArrayList<FeaturedAppInfo>();
        mBannerList = new ArrayList<BannerInfo>();
        mImages = new ArrayList<String>(10);
        mLastPageTms = lastPageTms;
        mPageGroup = pageGroup;
        initView();
    }

    /**
     * Creates the frame again if it is missing, then asks it to show; getRootView returns this
     * frame.
     */
    public void show() {
        if (mLoadingFrame == null) {
            initView();
        }
        mLoadingFrame.show();
    }

    /**
     * When no frame exists, a fresh one is built in place of a reset, so the new frame starts in
     * its initial state.
     */
    public void reset() {
        if(mLoadingFrame == null){
            initView();
        }else{
            mLoadingFrame.reset();
        }
    }

    /**
     * Same pattern as reset, but it calls the frame's resetNo.
     */
    public void resetNo() {
        if(mLoadingFrame == null){
            initView();
        }else{
            mLoadingFrame.resetNo();
        }
    }

    /**
     * This is the view to attach to a layout; createLoadedView's list is placed inside it by the
     * frame.
     */
    public View getRootView() {
        return mLoadingFrame;
    }

    /**
     * Null until the frame has called createLoadedView at least once; each later call replaces the
     * adapter.
     */
    public FollowsAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The anonymous LoadingFrame forwards its load and view-creation hooks back to this object, so
     * loading state lives in FollowsView rather than in the frame.
     */
    private void initView() {
        mLoadingFrame = new LoadingFrame(mActivity) {
            @Override
            public boolean load(View contentFrame) {
                return FollowsView.this.loadPage();
            }

            @Override
            public View createLoadedView() {
                return FollowsView.this.createLoadedView();
            }

            @Override
            public boolean hasContent() {
                // Content means at least one app item; banners or icon URLs alone count as empty.
                return mAppList != null && mAppList.size() > 0;
            }


        };
    }

    /**
     * Returns true on success. On a status other than 200 or 204 it returns false only when
     * JSONProtocol.isServerError accepts the code, so a non-server error is still reported as a
     * finished load.
     */
    private boolean loadPage() {
        // Items from an earlier load are removed, so a reload fills empty lists.
        mAppList.clear();
        // The flags are reset together with the lists, so a reload starts in follows mode even if
        // the previous load fell back.
        mBannerList.clear();
        mImages.clear();
        isFollowsData = true;
        isNoContentData = false;
        mProtocol = new FollowsBannerListProtocol(mActivity);
        // The protocol returns its scalar results through these builders, which act as out
        // parameters for the count, large image text, tip text and minimum count.
        StringBuilder loadNewCnt = new StringBuilder();
        StringBuilder largeImage = new StringBuilder();
        StringBuilder tipMsg = new StringBuilder();
        StringBuilder tipPkgMinimumCnt = new StringBuilder();
        mProtocol.setPath(PathAnalysis.getPath());
        // Offset 0 and count 20: 20 is the page size that the adapter constructor compares against
        // to decide whether more follows pages exist.
        mProtocol.setInput(0, 20, mLastPageTms);
        mProtocol.setOutput(mAppList, mImages, loadNewCnt, mBannerList, largeImage, tipMsg, tipPkgMinimumCnt);
        int httpStatusCode = mProtocol.request();
        if (httpStatusCode == 200) {
            // On a 200 response the protocol must have written a decimal number into both count
            // builders, because Integer.parseInt throws on empty or non-numeric text.
            mLoadNewCnt = Integer.parseInt(loadNewCnt.toString());
            mTipMsg = tipMsg.toString();
            mMinimumCnt = Integer.parseInt(tipPkgMinimumCnt.toString());
            // Zero new followed items: the large image text is kept for the attention header, and
            // the result of the recommended-list request becomes the result of this load.
            if (mLoadNewCnt == 0) {
                isNoContentData = true;
                mLargeImage = largeImage.toString();
                return loadNoContentData();
            } else {
                // Only the follows branch picks the top banner here; the fallback picks its own
                // inside loadNoContentData.
                mTopBanner = TopBannerUtils.getTopBanner(mBannerList);
            }
            return true;
        } else if (httpStatusCode == 204) {
            return loadNoContentData();
        } else {
            return !JSONProtocol.isServerError(httpStatusCode);
        }
    }

    /**
     * isFollowsData is cleared before the request, so the adapter built later pages with the
     * un-follows protocol and reports the un-follows analytics nodes.
     */
    private boolean loadNoContentData() {
        isFollowsData = false;
        StringBuilder loadNewCnt = new StringBuilder();
        mProtocol = new UnFollowsBannerListProtocol(mActivity);
        mProtocol.setPath(PathAnalysis.getPath());
        // Two-argument input: the recommended list takes no timestamp.
        mProtocol.setInput(0, 20);
        // In no-content mode mImages already holds the followed icons for the header, so null is
        // passed to keep the recommended list from writing images into it; after a 204 the images
        // of this response are wanted.
        if(isNoContentData){
            mProtocol.setOutput(mAppList, null, loadNewCnt, mBannerList);
        }else{
            mProtocol.setOutput(mAppList, mImages, loadNewCnt, mBannerList);
        }
        int httpStatusCode = mProtocol.request();
        if (httpStatusCode == 200) {
            // Both the top banner and the count come from this response; mTipMsg and mMinimumCnt
            // are not touched here.
            mTopBanner = TopBannerUtils.getTopBanner(mBannerList);
            mLoadNewCnt = Integer.parseInt(loadNewCnt.toString());
            return true;
        } else {
            return !JSONProtocol.isServerError(httpStatusCode);
        }
    }

    /**
     * A new list view is built on each call. The previous adapter stops observing first, so the
     * GiftManager and VotePostManager registrations made by startObserveAppState do not pile up.
     */
    private View createLoadedView() {
        final MarketListView listView = new MarketListView(mActivity);
        if (mAdapter != null) {
            mAdapter.stopObserveAppState();
        }
        // The adapter receives the same list instances that loadPage filled, so the data shown is
        // what the protocols wrote.
        mAdapter = new FollowsAdapter(mActivity, mAppList, mBannerList, listView, mLoadNewCnt, mPageGroup);
        mAdapter.startObserveAppState();
        mAdapter.setToEndEnabled(true);
        // Header rows need at least one icon URL. No-content mode gets the icon strip with divider
        // plus the tip, follows mode gets the icon strip alone, and the 204 fallback gets a large
        // image from the first URL.
        if (mActivity != null && mImages != null && mImages.size() > 0) {
            if (isNoContentData) {
                addFollowsIconView(listView, true);
                addAttentionView(listView, mLargeImage);
            } else if (isFollowsData) {
                addFollowsIconView(listView, false);
            } else {
                addHeaderView(listView, mImages.get(0));
            }
        }

        // ListView shows headers in the order they are added, so the top banner sits below any
        // image or icon header added above.
        if (mTopBanner != null) {
            mHeader = new CommonHeaderHolder(mActivity, listView,
                    null, mTopBanner, -1, mAdapter,mPageGroup);
            mAdapter.setListHeader(mHeader);
            TopBannerUtils.setSingleBannerHolder(mAdapter,
                    mHeader.getTopSingleHolder());
            // In no-content mode the single top banner view is stretched to full width and given
            // the height TopBannerUtils computes for it before the header is added.
            if (isNoContentData) {
                TopBannerUtils.setHighTopLineVisible(mHeader
                        .getTopSingleHolder());
                View topSingleView = mHeader.getTopSingleView();
                if (topSingleView != null) {
                    ViewGroup.LayoutParams params = topSingleView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = TopBannerUtils
                            .getBannerTopHeight(mHeader.getTopSingleHolder());
                    topSingleView.setLayoutParams(params);
                }
                listView.addHeaderView(mHeader.getRootView(), null, true);
            } else {
                listView.addHeaderView(mHeader.getRootView(), null, true);
            }

        }
        // The adapter is set last because, on older Android versions, addHeaderView throws once an
        // adapter has been set.
        listView.setAdapter(mAdapter);
        return listView;
    }

    /**
     * Adds a header with one line of centred text on the attention background. Header dividers are
     * turned off so no divider line is drawn after the header rows.
     */
    private void addAttentionView(MarketListView listView, String bottomTip) {
        RelativeLayout attentionLayout = new RelativeLayout(mActivity);
        attentionLayout.setId(R.id.my_follow_permission);
        attentionLayout.setBackgroundDrawable(mActivity
                .getResDrawable(R.drawable.bg_attention));
        attentionLayout.setGravity(15);
        TextView bottomTxt = new TextView(mActivity);
        bottomTxt.setId(R.id.follow_list_bottom_tip);
        // The text is the value kept in mLargeImage; null or empty input gives an empty line of
        // the fixed tip height.
        bottomTxt.setText(bottomTip);
        bottomTxt.setLines(1);
        bottomTxt.setTextColor(mActivity
                .getThemeColor(R.color.general_rule_c_3));
        bottomTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
                .getResources().getDimensionPixelSize(R.dimen.text_size_15_pt));
        bottomTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mActivity
                .getThemeDimensionPixel(R.dimen.follow_manager_bottom_tip_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        attentionLayout.addView(bottomTxt, params);
        listView.addHeaderView(attentionLayout);
        listView.setHeaderDividersEnabled(false);
        // Setting a null listener still marks the view clickable, so taps on this header are taken
        // by the view instead of reaching the list's item click handling.
        attentionLayout.setOnClickListener(null);
    }

    /**
     * Adds a full-width image header whose height follows RATIO_UNFOLLOW_TOP, loading the image
     * asynchronously; an empty URL adds nothing.
     */
    private void addHeaderView(MarketListView listView, final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        LinearLayout line = new LinearLayout(mActivity);
        line.setOrientation(LinearLayout.VERTICAL);

        final ImageFrame imageFrame = new ImageFrame(mActivity);
        // Width comes from GlobalData.screenWidth, not from the list's measured width, so the
        // frame size is fixed at creation.
        int width = GlobalData.screenWidth;
        int height = (int) (width * RATIO_UNFOLLOW_TOP);
        line.addView(imageFrame, new LinearLayout.LayoutParams(width, height));

        if (!StringUtils.isEmpty(url)) {
            AsyncImageLoader.getInstance(mActivity).load(url,
                    new AsyncImageLoader.ImageLoader() {

                        @Override
                        public void onLoadComplete(Object param,
                                                   Drawable drawable) {
                            // The callback checks the URL so a completed load for a different
                            // request cannot set this frame's image.
                            if (param.equals(url)) {
                                ImageMemCache.putIcon(param, drawable);
                                ImageMemCache.keepIcon(drawable);
                                imageFrame.setForegroundDrawable(drawable);
                            }
                        }

                        @Override
                        public Drawable loadInBackground(Object param) {
                            // The local file key is the URL's hash code as decimal text. A stored
                            // copy is tried first, and a download under the same key is done only
                            // when none exists.
                            String path = String.valueOf(param.hashCode());
                            Drawable d = AsyncImageLoader.loadLocalImage(
                                    mActivity, path, false);
                            if (d != null) {
                                return d;
                            }
                            return AsyncImageLoader.downloadImage(mActivity,
                                    path, (String) param, false);
                        }

                        @Override
                        public Drawable getCachedImage(Object param) {
                            // The memory cache is consulted only for this header's own URL; any
                            // other key reports a miss.
                            if (param.equals(url)) {
                                return ImageMemCache.getIcon(param);
                            }
                            return null;
                        }

                        @Override
                        public boolean onLoadStart(Object param) {
                            return true;
                        }

                    });

        }
        listView.addHeaderView(line);
        // As in addAttentionView, the null listener makes the header clickable without an action,
        // so list item clicks are not fired for it.
        line.setOnClickListener(null);
    }

    /**
     * Builds a 63 dp header row with a label, up to six 27 dp icon tiles and a right arrow;
     * tapping the row opens MyFollowManager. When isAddLeastDivider is true, an 8 dp divider is
     * added below.
     */
    private void addFollowsIconView(MarketListView listview,
                                    boolean isAddLeastDivider) {
        RelativeLayout root = new RelativeLayout(mActivity);
        LinearLayout iconHolder = new LinearLayout(mActivity);
        iconHolder.setId(R.id.layout_top);
        iconHolder.setOrientation(LinearLayout.HORIZONTAL);
        iconHolder.setGravity(Gravity.CENTER_VERTICAL);
        TextView followbtn = new TextView(mActivity);
        followbtn.setText(mActivity.getThemeString(R.string.menu_follows));
        followbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(14.0F));
        followbtn.setTextColor(mActivity.getThemeColor(R.color.dlg_msg));
        followbtn.setLines(1);
        LinearLayout.LayoutParams linearparm = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearparm.gravity = Gravity.CENTER_VERTICAL;
        int margin = mActivity.dip2px(12.0F);
        linearparm.rightMargin = margin;
        linearparm.leftMargin = margin;
        iconHolder.addView(followbtn, linearparm);
        // Caps the tiles at six: 9 URLs give 6 tiles, 3 URLs give 3, and an empty list gives just
        // the label and arrow.
        int iconCnt = Math.min(mImages.size(), 6);
        for (int i = 0; i < iconCnt; i++) {
            RelativeLayout layout = new RelativeLayout(mActivity);
            // Each tile has a plain view that shows the default icon until its image arrives, with
            // a second view on top that draws the rounded selector frame.
            final View iconView = new View(mActivity);
            iconView.setBackgroundResource(R.drawable.ic_app_default);
            RelativeLayout.LayoutParams rparm = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(iconView, rparm);
            View f = new View(mActivity);
            f.setBackgroundDrawable(mActivity
                    .getResDrawable(R.drawable.item_round_backgroud_selector));
            layout.addView(f, rparm);
            LinearLayout.LayoutParams iconParm = new LinearLayout.LayoutParams(
                    mActivity.dip2px(27.0F), mActivity.dip2px(27.0F));
            iconParm.rightMargin = mActivity.dip2px(10.0F);
            iconParm.gravity = Gravity.CENTER_VERTICAL;
            iconHolder.addView(layout, iconParm);
            // The loop index is copied to a final local so the anonymous loader can read it.
            final int finalI = i;
            AsyncImageLoader.getInstance(mActivity).load(mImages.get(i),
                    new AsyncImageLoader.ImageLoader() {

                        @Override
                        public void onLoadComplete(Object param,
                                                   Drawable drawable) {
                            // A failed load leaves the default icon in place and caches nothing.
                            if (drawable == null) {
                                return;
                            }
                            ImageMemCache.putIcon(param, drawable);
                            ImageMemCache.keepIcon(drawable);
                            if (mActivity != null) {
                                // The drawable must be a BitmapDrawable, or the cast throws. A new
                                // BitmapDrawable is made over the same bitmap so the tile does not
                                // share the drawable instance stored in ImageMemCache.
                                Bitmap bm = ((BitmapDrawable) drawable)
                                        .getBitmap();
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                                        mActivity.getResources(), bm);
                                iconView.setBackgroundDrawable(bitmapDrawable);
                            }

                        }

                        @Override
                        public Drawable loadInBackground(Object param) {
                            String path = String.valueOf(param.hashCode());
                            Drawable d = AsyncImageLoader
                                    .loadLocalImage(
                                            mActivity,
                                            path,
                                            false,
                                            param.equals(mImages.get(finalI)) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
                                                    : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
                            if (d != null) {
                                return d;
                            }
                            return AsyncImageLoader
                                    .downloadImage(
                                            mActivity,
                                            path,
                                            (String) param,
                                            false,
                                            param.equals(mImages.get(finalI)) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
                                                    : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
                        }

                        @Override
                        public Drawable getCachedImage(Object param) {
                            return ImageMemCache.getIcon(param);
                        }

                        @Override
                        public boolean onLoadStart(Object param) {
                            return true;
                        }

                    });
        }
        ImageView arrow = new ImageView(mActivity);
        // The arrow needs an id because the icon holder is positioned with a LEFT_OF rule that
        // refers to it.
        arrow.setId(androidx.media.R.id.icon);
        arrow.setImageResource(R.drawable.arrow_right_sigle);

        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r.addRule(RelativeLayout.CENTER_VERTICAL);
        r.rightMargin = margin;
        r.leftMargin = margin;
        root.addView(arrow, r);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        // The icon holder fills the width to the left of the arrow, so tiles cannot run under it.
        p.addRule(RelativeLayout.LEFT_OF, arrow.getId());

        root.addView(iconHolder, p);
        LinearLayout rootHeader = new LinearLayout(mActivity);
        rootHeader.setOrientation(LinearLayout.VERTICAL);
        rootHeader.addView(
                root,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.dip2px(63.0F)));
        // Only the no-content layout adds the 8 dp divider between this row and the attention tip
        // below it.
        if(isAddLeastDivider){
            View v = new View(mActivity);
            v.setId(R.id.divider_line);
            v.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
            rootHeader.addView(v,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.dip2px(8.0F)));
        }
        listview.addHeaderView(rootHeader);
        rootHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path node is appended before the activity starts, so the analytics path
                // records this tap.
                PathAnalysis.append(12648449L);
                Intent itMyFollows = new Intent(mActivity,
                        MyFollowManager.class);
                mActivity.startActivity(itMyFollows);
            }

        });
    }

    /**
     * Adds to the featured list adapter two things. First, paging that continues from followed
     * items into recommended items, with a placeholder row marking the switch. Second, gift
     * actions on gift banner rows. Because it is an inner class, it reads the outer isFollowsData,
     * mMinimumCnt, mTipMsg and mLastPageTms, so these must be set before it is built.
     */
    public class FollowsAdapter extends FeaturedAppInfoListAdapter implements
            GiftManager.ObtainGiftObsever, AppManager.PackageObserver, PreferenceManager.OnActivityResultListener,
            GiftManager.GiftDataChangeObserver,
            BannerAppGiftHolder.OnOperationClickListener {

        /**
         * View type ids returned by getBannerType for banner types 37 and 1001;
         * getItemViewTypeCount adds two slots for them.
         */
        public static final int VIEW_TYPE_APP_GIFT_BANNER_HOLDER = 52;
        public static final int VIEW_TYPE_TAKE_PALCE = 53;

        /**
         * Set by clickRefresh and cleared by the next getNextPageData, which adds a path suffix to
         * that one request.
         */
        private boolean clickRefreshed =false;
        protected GiftManager mGiftManager;

        /**
         * The four maps hold gifts whose action could not run yet, keyed by game package: obtain,
         * rush obtain and reserve when installCheck fails, and use when the game is not installed.
         * onPackageAdded looks the package up to resume the action.
         */
        private Map<String, GiftInfo> mObtainGiftMap; // 領取Map
        private Map<String, GiftInfo> mOverObtainGiftMap; // 搶號領取
        private Map<String, GiftInfo> mReserveGiftMap; // 預定禮包
        private Map<String, GiftInfo> mUseGiftMap; // 使用禮包


        /**
         * 0 until getMoreData inserts the placeholder row, then 1; it is subtracted from
         * recommended-list offsets so the synthetic row is not counted as server data.
         */
        private int mTakeData;
        /**
         * Snapshot of mLoadNewCnt taken at the switch to recommended items; it is subtracted from
         * later offsets, and getMoreData compares against it to find the first recommended page.
         */
        private int mFollowData; // 關注數量
        /**
         * Turns true once, in isFollowMore, when paging moves from followed to recommended items;
         * from then on getNextPageData uses the un-follows protocol.
         */
        private boolean isMoreFollow = false;

        /**
         * mLoadNewCnt is the running count of followed items loaded, raised through
         * setLoadNewCntAdd. mloadedNewLastCnt is its value when the current load-more started, so
         * the difference is the size of the page just received.
         */
        private int mLoadNewCnt, mloadedNewLastCnt;

        /**
         * Sent as the third input of the un-follows protocol; 0 before the switch and 1 after it.
         */
        private int mUnFollowsMore = 0;
        /**
         * Set at the switch to one more than the item count and passed to the un-follows protocol
         * through setOffset.
         */
        private int mOffset = 0;

        // Cancels a gift request that got no answer in time
        private Runnable mProtocolTimeoutCallback = new Runnable() {
            @Override
            public void run() {
                // Acts only while GiftManager still has a protocol in flight. It then cancels it,
                // closes the processing dialog and shows a connection error toast.
                if (mGiftManager != null && mGiftManager.getCurrentProtocol() != null) {
                    mGiftManager.getCurrentProtocol().cancel();
                    mGiftManager.dismissProcessingDialog(getActivity());
                    getActivity().showToastSafe(R.string.service_connection_error_title, Toast.LENGTH_LONG);
                }
            }
        };

        /**
         * Decides whether more pages exist. A first page of 20 or more means more follows pages.
         * In follows mode a shorter first page may switch to recommended items through
         * isFollowMore(204): 7 loaded with a minimum of 10 switches, while 7 loaded with a minimum
         * of 5 stops. A fallback list gets no more pages.
         */
        public FollowsAdapter(MarketBaseActivity context,
                              List<FeaturedAppInfo> dataList, List<BannerInfo> bannerInfo,
                              ListView listView, int loadNewCnt, PageGroup pageGroup) {
            super(context, dataList, bannerInfo, listView,pageGroup,null);
            mObtainGiftMap = new HashMap<String, GiftInfo>();
            mOverObtainGiftMap = new HashMap<String, GiftInfo>();
            mReserveGiftMap = new HashMap<String, GiftInfo>();
            mUseGiftMap = new HashMap<String, GiftInfo>();

            mLoadNewCnt = loadNewCnt;
            mloadedNewLastCnt = loadNewCnt;
            mGiftManager = GiftManager.getInstance(context);
            // Registers the activity as foreground with GiftManager; the completion callbacks and
            // onPackageAdded check isForgroundActivity before showing dialogs.
            mGiftManager.addForgrounActivity(context);
            isMoreFollow = false;
            if (mloadedNewLastCnt >= 20) {
                setHasMore(true);
            } else {
                if(isFollowsData){
                    setHasMore(isFollowMore(204));
                }else{
                    setHasMore(false);
                }
            }
        }

        /**
         * Increases the running followed-item count that getLoadMoreStartPosition and isHasMore
         * read.
         */
        public void setLoadNewCntAdd(int add) {
            mLoadNewCnt += add;
        }

        /**
         * Performs the switch to recommended items at most once. It needs a 204 status and a last
         * count below mMinimumCnt. It then records the followed count, sets the un-follows flag to
         * 1 and stores getItemCount() + 1 as the offset; later calls return false.
         */
        public boolean isFollowMore(int statusCode){
            if (!isMoreFollow && statusCode == 204 && mloadedNewLastCnt < mMinimumCnt) {
                isMoreFollow = true;
                mFollowData = mLoadNewCnt;
                mUnFollowsMore = 1;
                mOffset = getItemCount() + 1;
                return true;
            }
            return false;
        }


        @Override
        protected int getItemViewTypeCount() {
            return super.getItemViewTypeCount() + 2;
        }

        @Override
        protected ImageItem getItemHolder(int position, ImageItem child) {
            Object obj = getItem(position);
            if (obj instanceof BannerAppGiftInfo) {
                BannerAppGiftInfo bannerAGInfo = (BannerAppGiftInfo) obj;
                BannerAppGiftHolder bagholder = null;
                if (child instanceof BannerAppGiftHolder) {
                    bagholder = (BannerAppGiftHolder) child;

                } else {
                    bagholder = new BannerAppGiftHolder(getActivity(),
                            bannerAGInfo, this, bannerAGInfo.getAppInfo());
                    bagholder.setOnOperationClickListener(this);
                }
                bagholder.setData(bannerAGInfo, bannerAGInfo.getAppInfo());
                bagholder.setPosition(position);
                bagholder.setupHolder();
                // getNeedTop decides the top separator; addTypeNeedTop below excludes both added
                // view types.
                bagholder.setTopLineVisible(getNeedTop(position));
                return bagholder;
            }
            return super.getItemHolder(position, child);
        }

        @Override
        protected ImageItem getHolder(int index, ImageItem convertView) {
            if (index < 0 || index >= getItemCount()) {
                return null;
            }

            // ItemViewType
            int itemViewType = getContentItemViewType(index);
            if (itemViewType == VIEW_TYPE_TAKE_PALCE) {
                Object obj = getItem(index);
                if (obj instanceof BannerInfo) {
                    boolean needTop = getNeedTop(index);
                    FollowTakePlaceHolder fh;
                    if (convertView instanceof FollowTakePlaceHolder) {
                        fh = (FollowTakePlaceHolder) convertView;
                    } else {
                        fh = new FollowTakePlaceHolder(getActivity(), (BannerInfo) obj);
                    }
                    fh.setTopLineVisible(needTop);
                    return fh;
                }
                return null;
            }

            return super.getHolder(index, convertView);
        }

        @Override
        protected int getBannerType(BannerInfo bannerInfo) {
            int type = super.getBannerType(bannerInfo);
            if (type == -1 && bannerInfo != null) {
                int bannerType = bannerInfo.getType();
                switch (bannerType) {
                    case 37:
                        return VIEW_TYPE_APP_GIFT_BANNER_HOLDER;
                    case 1001:
                        return VIEW_TYPE_TAKE_PALCE;
                }
            }
            return type;
        }

        @Override
        protected CharSequence getCenterInfoText(int posistion, AppInfo info) {
            return AppManager.getDownloadSizeText(getActivity(),
                    info.getAppSize(), info.getAid(), info.getPackageName(),
                    info.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int posistion,
                                                      AppInfo info) {
            // Download count followed by the localized downloads label.
            return info.getDownloadNumber()
                    + getActivity().getThemeString(R.string.downloadnums);
        }

        @Override
        protected int getLoadMoreStartPosition() {
            mloadedNewLastCnt = mLoadNewCnt;
            return mLoadNewCnt;
        }

        @Override
        protected boolean isHasMore(int offset, int pageSize, int statusCode) {
            if (mLoadNewCnt - mloadedNewLastCnt < pageSize) {
                return isFollowMore(statusCode);
            }
            return true;
        }

        @Override
        public int getListInitSize(int offset) {
            if (isMoreFollow) {
                return offset + 1;
            }
            return super.getListInitSize(offset);
        }

        @Override
        protected JSONProtocol getNextPageData(List<FeaturedAppInfo> data, List<BannerInfo> bannerList, int offset, int count) {
            CustomBannerAppListProtocol protocol = null;
            if(isFollowsData && !isMoreFollow){
                protocol = new FollowsBannerListProtocol(getActivity());
                protocol.setInput(offset, count, mLastPageTms);
                protocol.setOutput(data, null, this);
            }else{
                protocol = new UnFollowsBannerListProtocol(getActivity());
                offset = offset - mFollowData - mTakeData;
                protocol.setInput(offset, count, mUnFollowsMore);
                ((UnFollowsBannerListProtocol)protocol).setOffset(mOffset);
                protocol.setOutput(data, null, this, bannerList);
            }
            protocol.setPosition(mLoadedCount);
            // After a click refresh, one request carries an extra path node, and the flag is
            // cleared so later pages use the plain path.
            if (clickRefreshed) {
                protocol.setPath(PathAnalysis.getPath() + ",57016326");
                clickRefreshed = false;
            } else {
                protocol.setPath(PathAnalysis.getPath());
            }
            return protocol;
        }

        @Override
        protected int getMoreData(List<FeaturedAppInfo> data, List<BannerInfo> bannerList, int offset, int count) {
            int status = super.getMoreData(data, bannerList, offset, count);
            if (offset - mFollowData == 0 && isMoreFollow) {
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setId("-1");
                bannerInfo.setName(StringUtils.isEmpty(mTipMsg) ? getActivity().getThemeString(R.string.follow_recommend_more) : mTipMsg);
                bannerInfo.setType(1001);
                FeaturedAppInfo followAppInfo = new FeaturedAppInfo();
                followAppInfo.setId("-1");
                followAppInfo.setBannerInfo(bannerInfo);
                followAppInfo.setType(1);
                data.add(0, followAppInfo);
                mTakeData = 1;
            }
            return status;
        }

        @Override
        protected void clickRefresh() {
            clickRefreshed = true;
            super.clickRefresh();
        }

        @Override
        public void startObserveAppState() {
            super.startObserveAppState();
            if (mGiftManager == null) {
                mGiftManager = GiftManager.getInstance(getActivity());
            }
            mGiftManager.registerObtainGiftObsever(this);
            mGiftManager.registerDataChangeObserver(this);

            VotePostManager.getInstance(getActivity()).registerVotePostObserver(
                    this);
        }

        @Override
        public void stopObserveAppState() {
            super.stopObserveAppState();
            if (mGiftManager == null) {
                mGiftManager = GiftManager.getInstance(getActivity());
            }
            mGiftManager.unregisterObtainGiftObsever(this);
            mGiftManager.unregisterDataChangeObserver(this);
            VotePostManager.getInstance(getActivity()).unregisterVotePostObserver(
                    this);
        }

        @Override
        public int getBannerClickNode(int position, int type) {
            if(isFollowsData){
                switch (type) {
                    case 0:
                        return 12648455;
                    case 1:
                        return 12648456;
                    case 2:
                        return 12648457;
                    case 3:
                        return 12648458;
                    case 4:
                        return 12648459;
                }
            }else{
                switch (type) {
                    case 0:
                        return 12648471;
                    case 1:
                        return 12648472;
                    case 2:
                        return 12648473;
                    case 3:
                        return 12648474;
                    case 4:
                        return 12648475;
                }
            }
            return super.getBannerClickNode(position, type);
        }

        @Override
        protected int getOnItemClickNode() {
            if(isFollowsData){
                return 12648450;
            }else{
                return 12648466;
            }
        }

        @Override
        protected int getOperatorClickNode(int which) {
            if(isFollowsData){
                switch (which) {
                    case 0:
                        return 12648451;
                    case 5:
                        return 12648452;
                    case 8:
                        return 12648453;
                    case 4:
                        return 12648454;
                }
            }else{
                switch (which) {
                    case 0:
                        return 12648467;
                    case 5:
                        return 12648468;
                    case 8:
                        return 12648469;
                    case 4:
                        return 12648470;
                }
            }
            return 0;
        }

        @Override
        public int getBannerSelfClickNode() {
            return isFollowsData ? 12648455 : 12648471;
        }

        @Override
        public int getBannerFourIconClickNode(int position) {
            return isFollowsData ? 12648460 : 12648476;
        }

        @Override
        public int getLableClickNode() {
            return isFollowsData ? 12648461 : 12648477;
        }

        /**
         * Works on GiftManager's current position, set in onOperationClick, and returns silently
         * if that position is past the end, is not a gift banner or has no gift. The gift state
         * picks the action: 1 obtain, 5 rush obtain, 3 confirm and cancel a reservation, 2
         * reserve, 4 use.
         */
        private void doOperationClick(int position) {
            if ((mGiftManager.getCurrPosition() >= getItemCount())) {
                return;
            }

            Object tag = getItem(mGiftManager.getCurrPosition());
            if (!(tag instanceof BannerAppGiftInfo)) {
                return;
            }
            BannerAppGiftInfo info = ((BannerAppGiftInfo) tag);
            final GiftInfo giftInfo = info.getGiftInfo();
            final BannerAppGiftHolder holder = (BannerAppGiftHolder) getHolder(
                    mGiftManager.getCurrPosition(), null);

            if (giftInfo == null) {
                return;
            }
            switch (giftInfo.getIsObtain()) {
                case 1:// 领取
                    // When installCheck fails, the gift is parked by package, and onPackageAdded
                    // repeats the obtain after that package installs.
                    if (mGiftManager
                            .installCheck(giftInfo, getActivity())) {
                        // The processing dialog starts a 40 second timeout before the request
                        // runs. The request runs on CommonTaskExecutor, while the button text
                        // change is posted to the UI thread.
                        mGiftManager.showProcessingDialog(
                                0, getActivity());
                        getActivity().postDelayed(mProtocolTimeoutCallback,
                                40000L);
                        CommonTaskExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        holder
                                                .setGiftOperatorTxt(getActivity()
                                                        .getThemeString(
                                                                R.string.game_gift_obtaining));
                                        holder.setGiftOperatorEnable(false);
                                    }
                                });
                                obtainGiftInfo(giftInfo,
                                        mGiftManager.getCurrPosition(), true,
                                        PathAnalysis.getPath());
                            }
                        });

                    } else {
                        mObtainGiftMap.put(giftInfo.getGamePkg(), giftInfo);
                    }
                    break;
                case 5:// 抢号领取
                    // Same flow as state 1 with the rush-obtain dialog and label; a failed
                    // installCheck parks the gift in mOverObtainGiftMap.
                    if (mGiftManager
                            .installCheck(giftInfo, getActivity())) {
                        mGiftManager.showProcessingDialog(
                                3,
                                getActivity());
                        getActivity().postDelayed(mProtocolTimeoutCallback,
                                40000L);

                        CommonTaskExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        holder
                                                .setGiftOperatorTxt(getActivity()
                                                        .getThemeString(
                                                                R.string.game_gift_over_obtaining));
                                        holder.setGiftOperatorEnable(false);
                                    }
                                });
                                obtainGiftInfo(giftInfo,
                                        mGiftManager.getCurrPosition(), true,
                                        PathAnalysis.getPath());
                            }
                        });

                    } else {
                        mOverObtainGiftMap.put(giftInfo.getGamePkg(),
                                giftInfo);
                    }
                    break;
                case 3:
                    // State 3 asks for confirmation first; the positive button sends reserveGift
                    // with 0, after the processing dialog and timeout are started.
                    MarketDialog.Builder builder = new MarketDialog.Builder(
                            getActivity());
                    builder.setTitle(R.string.dialog_exit_title).setTextContent(
                            R.string.dlg_cancel_reserve_gift).setPositiveButtonListener(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mGiftManager.showProcessingDialog(
                                            2,
                                            getActivity());
                                    getActivity().postDelayed(
                                            mProtocolTimeoutCallback, 40000L);
                                    mGiftManager.reserveGift(giftInfo.getGiftType(), giftInfo, 0,
                                            getActivity(), 0);
                                }
                            }).create().show();
                    break;
                case 2:
                    // Reserving also needs installCheck; otherwise the gift waits in
                    // mReserveGiftMap for the package.
                    if (mGiftManager
                            .installCheck(giftInfo, getActivity())) {
                        mGiftManager.showProcessingDialog(
                                1,
                                getActivity());
                        getActivity().postDelayed(mProtocolTimeoutCallback,
                                40000L);
                        reserveGift(giftInfo, position, 1,
                                PathAnalysis.getPath());

                    } else {
                        mReserveGiftMap.put(giftInfo.getGamePkg(),
                                giftInfo);
                    }
                    break;
                case 4:
                    if (mGiftManager != null) {
                        // Marks the gift used, then builds a dialog. An installed game gets a
                        // launch button. For a missing game, download states 1 and 2 only show a
                        // toast, 3 resumes the download and shows a toast, and any other state
                        // gets an install button.
                        mGiftManager.useGift(giftInfo, getActivity());
                        MarketDialog.Builder buider = new MarketDialog.Builder(
                                getActivity());
                        buider.setNegativeButtonVisible(true).setNegativeButtonText(getActivity().getString(R.string.cancel));
                        buider.setTitle(getActivity().getString(R.string.dialog_exit_title));
                        if (AppManager.getInstance(getActivity())
                                .isInstalled(giftInfo.getGamePkg())) {
                            buider.setPositiveButtonText(getActivity().getString(
                                    R.string.gift_use_dlg_btn_launcher));
                            buider.setTextContent(getActivity().getString(
                                    R.string.gift_use_dlg_installed));
                            buider.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Launches the game, then reports the launch on
                                    // UnimportantTaskExecutor. The path is read before the hop so
                                    // the report carries the path as of the tap.
                                    getActivity().startActivityForBackupLauncher(
                                            giftInfo.getGamePkg(), giftInfo.getAid());
                                    final String path = PathAnalysis.getPath();
                                    UnimportantTaskExecutor.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            AppLaunchedProtocol appRunProtocol = new AppLaunchedProtocol(
                                                    getActivity());
                                            appRunProtocol
                                                    .setInput(
                                                            5,
                                                            Long.valueOf(giftInfo.getGiftId()),
                                                            giftInfo.getAid(), giftInfo.getGamePkg());
                                            appRunProtocol.setPath(path);
                                            appRunProtocol.request();
                                        }
                                    });

                                }
                            });
                        } else {
                            // Parked so that installing the game later brings up the launch dialog
                            // from onPackageAdded.
                            mUseGiftMap.put(giftInfo.getGamePkg(), giftInfo);
                            DownloadManager dm = DownloadManager
                                    .getInstance(getActivity());
                            final Integer value = dm.getDownloadState(giftInfo.getAid());
                            if (value != null
                                    && (value == 1 || value == 2)) {
                                getActivity().showToastSafe(
                                        getActivity().getString(
                                                R.string.gift_toast_download),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            if (value != null
                                    && value == 3) {
                                DownloadManager.getInstance(getActivity())
                                        .checkAndResumeDownload(getActivity(),
                                                giftInfo.getAid());
                                getActivity().showToastSafe(
                                        getActivity().getString(
                                                R.string.gift_toast_download),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            buider.setPositiveButtonText(getActivity().getString(
                                    R.string.install));
                            buider.setTextContent(getActivity().getString(
                                    R.string.gift_use_dlg_not_installed));
                            buider.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The state was captured before the dialog opened. State 5
                                    // installs the downloaded file, null or 0 opens the details
                                    // page with auto download, and any other value does nothing on
                                    // the button.
                                    if (value != null
                                            && value == 5) {
                                        DownloadManager.getInstance(
                                                getActivity())
                                                .installDownloaded(
                                                        giftInfo.getAid(), false,
                                                        false);
                                    } else if (value == null
                                            || value == 0) {
                                        Intent intent = new Intent(
                                                getActivity(),
                                                AppDetailsActivity.class);
                                        AppInfo appInfo = new AppInfo();
                                        appInfo.setPackageName(giftInfo.getGamePkg());
                                        appInfo.setAppName(giftInfo.getGameName());
                                        intent.putExtra(
                                                "EXTRA_DATA",
                                                appInfo);
                                        intent.putExtra(
                                                "EXTRA_AUTODOWN",
                                                1);
                                        intent.putExtra("EXTRA_DATA_TYPE", 5);
                                        // A failed start is logged and the dialog simply closes.
                                        try {
                                            getActivity().startActivity(intent);
                                        } catch (Exception e) {
                                            LogUtils.e(e);
                                        }
                                    }
                                }
                            });

                        }
                        MarketDialog dlg = buider.create();
                        dlg.show();
                    }
                    break;
            }
        }

        /**
         * Only info is used: the request is sent with 1 and the info's gift type, and position,
         * reserve and path are not passed on.
         */
        protected void reserveGift(GiftInfo info, int position, int reserve,
                                   String path) {
            if (info != null) {
                GiftManager.getInstance(getActivity()).reserveGift(info.getGiftType(), info, 1, getActivity(), 0);
            }
        }

        /**
         * Forwards to GiftManager with the gift type, operation flag and path; position is not
         * used.
         */
        protected void obtainGiftInfo(GiftInfo giftInfo, int position,
                                      boolean isOperation, String path) {
            GiftManager.getInstance(getActivity()).obtainGiftInfo(giftInfo.getGiftType(), giftInfo, isOperation, path, getActivity(), 0);
        }

        @Override
        public void reserveGiftComplete(final GiftInfo info) {
            setDataChange(info, 3);

            getActivity().refreshAdapterViewSafe(this);
            if (!mGiftManager.isForgroundActivity(getActivity())) {
                return;
            }
            mGiftManager.dismissProcessingDialog(getActivity());
            if (info != null) {
                if (info.getReserveSuccess()) {
                    if (3 == info
                            .getIsObtain()) {
                        getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                mGiftManager.showDialogForReserveSuccess(
                                        info, getActivity());
                            }
                        });

                    } else if (2 == info
                            .getIsObtain()) {
                        getActivity().showToastSafe(
                                R.string.gift_reserve_cancle_success,
                                Toast.LENGTH_SHORT);
                    }

                } else {
                    if (3 == info
                            .getIsObtain()) {
                        mGiftManager.showFailToast(
                                2, info,
                                getActivity());
                    } else if (2 == info
                            .getIsObtain()) {
                        mGiftManager.showFailToast(
                                1,
                                info, getActivity());
                    } else if (1 == info.getIsObtain()) {
                        mGiftManager.showFailToast(
                                3, info,
                                getActivity());
                    }
                }
            }

        }

        @Override
        public void obtainGiftComplete(final GiftInfo info) {
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    GiftManager.getInstance(getActivity()).useGift(info, getActivity());
                }
            });
            setDataChange(info, 1);
            getActivity().refreshAdapterViewSafe(this);
            if (!mGiftManager.isForgroundActivity(getActivity())) {
                return;
            }
            if (info != null) {
                switch (info.getGiftObtainState()) {
                    case 0:
                        mGiftManager.dismissProcessingDialog(getActivity());
                        if (info.getIsObtain() == 5) {
                            mGiftManager.showFailToast(
                                    4,
                                    info, getActivity());
                        } else {
                            if (info.getFailedCode() != 3) {
                                mGiftManager.showFailToast(
                                        0,
                                        info, getActivity());
                            }
                        }
                        getActivity().refreshAdapterViewSafe(this);
                        break;
                    case 1:
                        mGiftManager.dismissProcessingDialog(getActivity());
                        getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                mGiftManager.useGift(info, getActivity());
                                mGiftManager.showDialogForObtainSuccess(
                                        info, getActivity());
                            }
                        });
                        break;

                }
            }
        }

        /**
         * Scans the list for the first gift banner (type 37) whose gift id matches and copies the
         * result into it with the given mode. A type 37 banner must be a BannerAppGiftInfo with
         * non-null gift info, or the cast or equals call throws.
         */
        private void setDataChange(GiftInfo temp, int mode) {
            if (temp == null) {
                return;
            }
            for (FeaturedAppInfo item : getData()) {
                BannerInfo bannerInfo = item.getBannerInfo();
                if (bannerInfo != null
                        && bannerInfo.getType() == 37) {
                    GiftInfo inItem = ((BannerAppGiftInfo) bannerInfo)
                            .getGiftInfo();
                    if (inItem.getGiftId().equals(temp.getGiftId())) {
                        mGiftManager.setAppDetailGiftInfoCompat(inItem, temp, mode);
                        break;
                    }
                }
            }
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                getActivity().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doOperationClick(mGiftManager.getCurrPosition());
                    }
                }, 1000L);
                return true;
            }
            return false;
        }

        @Override
        public void onPackageAdded(final PackageInfo info, boolean replacing) {
            super.onPackageAdded(info, replacing);
            if (!mGiftManager.isForgroundActivity(getActivity())) {
                return;
            }
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    ImageItem currGiftInfoHolder = getHolder(
                            mGiftManager.getCurrPosition(), null);
                    if (!(currGiftInfoHolder instanceof BannerAppGiftHolder)) {
                        return;
                    }

                    final BannerAppGiftHolder holder = (BannerAppGiftHolder) currGiftInfoHolder;

                    synchronized (holder) {
                        if (mObtainGiftMap.containsKey(info.packageName)) {
                            final GiftInfo giftInfo = mObtainGiftMap.get(info.packageName);
                            mObtainGiftMap.remove(info.packageName);
                            if (giftInfo != null) {
                                // Dialog, timeout and label change run on the UI thread, while the
                                // obtain request goes to CommonTaskExecutor.
                                getActivity().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mGiftManager.showProcessingDialog(
                                                0,
                                                getActivity());
                                        getActivity()
                                                .postDelayed(
                                                        mProtocolTimeoutCallback,
                                                        40000L);
                                        holder.setGiftOperatorTxt(getActivity()
                                                .getThemeString(
                                                        R.string.game_gift_obtaining));
                                        holder.setGiftOperatorEnable(false);
                                    }
                                });
                                CommonTaskExecutor
                                        .execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                obtainGiftInfo(
                                                        giftInfo,
                                                        mGiftManager.getCurrPosition(), true,
                                                        PathAnalysis.getPath());
                                            }
                                        });
                            }
                        } else {
                            if (mOverObtainGiftMap.containsKey(info.packageName)) {
                                final GiftInfo giftInfo = mOverObtainGiftMap.get(info.packageName);
                                mOverObtainGiftMap.remove(info.packageName);
                                if (giftInfo != null) {
                                    getActivity().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            mGiftManager.showProcessingDialog(
                                                    3,
                                                    getActivity());
                                            getActivity()
                                                    .postDelayed(
                                                            mProtocolTimeoutCallback,
                                                            40000L);
                                            holder
                                                    .setGiftOperatorTxt(getActivity()
                                                            .getThemeString(
                                                                    R.string.game_gift_over_obtaining));
                                            holder.setGiftOperatorEnable(false);
                                        }
                                    });
                                    CommonTaskExecutor
                                            .execute(new Runnable() {

                                                @Override
                                                public void run() {
                                                    obtainGiftInfo(
                                                            giftInfo,
                                                            mGiftManager.getCurrPosition(), true,
                                                            PathAnalysis.getPath());
                                                }
                                            });
                                }
                            } else {
                                if (mUseGiftMap.containsKey(info.packageName)) {
                                    final GiftInfo giftInfo = mUseGiftMap.get(info.packageName);
                                    // The game is now installed, so the use dialog goes straight
                                    // to the launch button instead of the download checks in
                                    // doOperationClick.
                                    mGiftManager.useGift(giftInfo, getActivity());
                                    MarketDialog.Builder buider = new MarketDialog.Builder(
                                            getActivity());
                                    buider.setNegativeButtonVisible(true);
                                    buider.setNegativeButtonText(getActivity().getString(R.string.cancel));
                                    buider.setTitle(getActivity().getString(
                                            R.string.dialog_exit_title));
                                    buider.setPositiveButtonText(getActivity()
                                            .getString(
                                                    R.string.gift_use_dlg_btn_launcher));
                                    buider.setTextContent(getActivity()
                                            .getString(
                                                    R.string.gift_use_dlg_installed));
                                    buider.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            getActivity().startActivityForBackupLauncher(
                                                    giftInfo.getGamePkg(), giftInfo.getAid());
                                            final String path = PathAnalysis
                                                    .getPath();
                                            UnimportantTaskExecutor
                                                    .execute(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            AppLaunchedProtocol appRunProtocol = new AppLaunchedProtocol(
                                                                    getActivity());
                                                            appRunProtocol
                                                                    .setInput(
                                                                            5,
                                                                            Long.valueOf(giftInfo.getGiftId()),
                                                                            giftInfo.getAid(),
                                                                            giftInfo.getGamePkg());
                                                            appRunProtocol
                                                                    .setPath(path);
                                                            appRunProtocol
                                                                    .request();
                                                        }
                                                    });

                                        }
                                    });
                                    MarketDialog dlg = buider.create();
                                    dlg.show();

                                } else {
                                    if (mReserveGiftMap
                                            .containsKey(info.packageName)) {
                                        final GiftInfo giftInfo = mReserveGiftMap
                                                .get(info.packageName);
                                        mReserveGiftMap.remove(info.packageName);
                                        if (giftInfo != null) {
                                            // Reserve resumes with the processing dialog and
                                            // timeout; the request itself runs on
                                            // CommonTaskExecutor.
                                            getActivity().post(
                                                    new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mGiftManager
                                                                    .showProcessingDialog(
                                                                            1,
                                                                            getActivity());
                                                            getActivity()
                                                                    .postDelayed(
                                                                            mProtocolTimeoutCallback,
                                                                            40000L);
                                                        }
                                                    });
                                            CommonTaskExecutor
                                                    .execute(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            reserveGift(
                                                                    giftInfo,
                                                                    mGiftManager.getCurrPosition(), 1,
                                                                    PathAnalysis
                                                                            .getPath());
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onPackageRemoved(String packageName, boolean replacing) {
            super.onPackageRemoved(packageName, replacing);
        }

        @Override
        public void onOperationClick(BannerAppGiftHolder holder) {
            mGiftManager.setCurrPosition(holder.getPosition());
            final GiftInfo info = holder.getData().getGiftInfo();
            String login;
            switch (info.getIsObtain()) {
                case 1:
                    PathAnalysis.append(getGifiOpNode(1, info.getAdapterPos()));
                    login = getActivity().getString(
                            R.string.toast_gift_login_obtain);
                    break;
                case 2:
                    PathAnalysis.append(getGifiOpNode(2, info.getAdapterPos()));
                    login = getActivity().getString(
                            R.string.toast_gift_login_reserve);
                    break;
                case 3:
                    PathAnalysis.append(getGifiOpNode(3, info.getAdapterPos()));
                    login = getActivity().getString(
                            R.string.toast_gift_login_obtain);
                    break;
                case 5:
                    PathAnalysis.append(getGifiOpNode(5, info.getAdapterPos()));
                    // Rush obtain and unknown states have no login hint, so an empty toast text is
                    // passed.
                    login = "";
                    break;
                default:
                    login = "";
                    break;
            }
            if (DataPref.getInstance(mContext).userNameIsEmpty()) {
                Intent itIntent = new Intent(getActivity(),
                        AccountTransactionsActivity.class);
                itIntent
                        .putExtra(
                                "PAGE_TYPE",
                                2);
                getActivity()
                        .startActivityForResult(
                                itIntent,
                                3);
                getActivity().showToastSafe(login, Toast.LENGTH_SHORT);
            } else {
                doOperationClick(holder.getPosition());
            }
        }

        @Override
        public void giftDataChanage(int position) {
        }

        @Override
        protected boolean addTypeNeedTop(int itemViewType) {
            switch (itemViewType) {
                case FollowsAdapter.VIEW_TYPE_APP_GIFT_BANNER_HOLDER:
                case FollowsAdapter.VIEW_TYPE_TAKE_PALCE:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * Maps the gift states 1, 2, 3 and 5 to path nodes; pos is not used, and any other state
         * returns 0.
         */
        public int getGifiOpNode(int state, int pos) {
            switch (state) {
                case 1:
                    return 25165875;
                case 2:
                    return 25165876;
                case 3:
                    return 25165877;
                case 5:
                    return 25165878;
            }
            return 0;
        }
    }
}
