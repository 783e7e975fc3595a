/*
 * Builds and fills the introduction tab of an app detail screen as a single ListView: the inflated
 * center layout, ad views, the comment list and the app's info rows are header views, and
 * DetailFeedAdapter supplies the recommendation rows after them. initView creates every view and
 * must run before getView, onLoaded or any refresh. onLoaded then pushes the AppInfo to the group,
 * fills the views through refreshUI and refreshTag, and may start an automatic download or
 * install. The constructor registers this view for five DownloadManager and AppManager event
 * types, and onActivityFinish removes the same five; the callbacks mostly ask DetailsGroup to
 * refresh its button state and app size. The inner adapter starts with one placeholder item. That
 * item's holder fetches the first batch, later pages come from getNextPageData, and it runs gift
 * obtain, reserve and use flows, parking gifts by package name until that package is installed.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.FlowLayout;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VotePostManager;
import com.priravan.market.csj.CSJAdUtils;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerAppGiftInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.model.VideoInfo;
import com.priravan.market.net.protocol.AppDetailFeedBatchProtocol;
import com.priravan.market.net.protocol.AppDetailFeedListProtocol;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.FeaturedAppInfoListAdapter;
import com.priravan.market.ui.holder.ActionInfoListHolder;
import com.priravan.market.ui.holder.AppCommentListHolder;
import com.priravan.market.ui.holder.AppIntroductionGiftHolder;
import com.priravan.market.ui.holder.AppIntroductionNewServerHolder;
import com.priravan.market.ui.holder.AppIntroductionNewsHolder;
import com.priravan.market.ui.holder.AppIntroductionOpenTestHolder;
import com.priravan.market.ui.holder.AppIntroductionRaiderHolder;
import unnamed.AppOsaeTagList;
import com.priravan.market.ui.holder.AppThumbnailHolder;
import com.priravan.market.ui.holder.BannerAppGiftHolder;
import com.priravan.market.ui.holder.BannerMoudleNameHolder;
import com.priravan.market.ui.holder.BannerMultipleRecommendAppHolder;
import com.priravan.market.ui.holder.BannerScanInnerSinglePicHolder;
import com.priravan.market.ui.holder.BannerScanInnerThreePicHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.NewStyleTopicInfoHolder;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketViewFliper;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.ui.widget.WrapperMarketListView;
import com.priravan.market.ui.widget.recycler.MarketRecyclerView;
import com.priravan.market.ui.widget.recycler.MarketRecyclerViewAdapter;
import com.priravan.market.ui.widget.recycler.RecycleUserDownOtherHolder;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 软件详情介绍
 */
public class AppIntroductionView extends BaseDetailsView implements View.OnClickListener,
        DownloadManager.DownloadObserver, AppManager.PackageObserver, AsyncImageLoader.ImageLoader,
        AppManager.AppUpdateObserver, AppManager.DeltaUpdateObserver, DownloadManager.InstallObserver {
    /**
     * Height-to-width ratio of each screenshot tile. updateScreenThumbView multiplies the tile
     * width by it and truncates, so a 336 px wide tile becomes (int)(336 * 1.67) = 561 px tall.
     */
    public static final float SCREEN_THUMBNAILS_RATE = 1.67f;
    private static final String UNKNOWN = "Unknown";
    private static final int TXT_ANXIAOZHI_MAX_LINES = 2;// 安小知描述的最大显示行数
    private static final int USER_OTHER_DOWNLOAD_COLUMN_SIZE = 3;
    private static final int USER_OTHER_DOWNLOAD_PAGE_SIZE = 9;

    /**
     * The whole scrolling content of this tab. Everything above the feed is added to it as header
     * views, and the feed adapter supplies the rows that follow. It is created in initView, so
     * getView, scrollToPosView and refreshDetailsTheme all depend on initView having run first.
     */
    private WrapperMarketListView mScrollView;
    protected Animation rotateAnimation;

    private LinearLayout relUpdateDesc;
    private LinearLayout relIntroduction;
    private TextView updateTag;
    private TextView mUpdateContent;
    /**
     * Screenshot tile holders kept by index across calls to updateScreenThumbView, so a refresh
     * re-binds existing tiles instead of creating new ones. releaseScreenThumb releases and clears
     * them when the activity finishes.
     */
    private List<AppThumbnailHolder> mThumbHolderCache;
    private Map<Long, RecycleUserDownOtherHolder> mRecycleUserDownOtherHolderCache;
    private List<AppInfo> mDownloadInfoPage;
    private ImageView mChangeHotImg;
    /**
     * True between onActivityResume and onActivityPause. The author link ignores clicks while it
     * is false.
     */
    private boolean isResume = false;
    /**
     * Set once by the constructor. When true, refreshUI always shows the update-notes block with
     * this version's own notes, instead of showing it only when the installed package has an
     * update available.
     */
    private boolean isHistory = false;
    private boolean animationOver = true;
    private HorizontalScrollView mScreenThumbLayout;
    private LinearLayout mScreenThumbView;

    /**
     * 文本展开收起按钮
     */
    private RotateButton mTxtExpandCollapse;
    /**
     * Relative container beside the expand/collapse toggle. refreshSafeView adds the OSAE tag
     * strip into it, to the left of the toggle.
     */
    private RelativeLayout mRelativeExpandCollapse;
    private DetailFeedAdapter mFeedAdapter;
    /**
     * Text-link flipper returned by MarketBaseActivity.addTextLink. It is replaced on every
     * refreshTextLink and can be null when no link was added.
     */
    private MarketViewFliper mTextLink;
    /**
     * Top offsets for the text link: the landscape value is the action bar height, and the
     * portrait value below adds the tab bar height. updateTextLinkOffsetTop picks one by the
     * current orientation.
     */
    private int mTextLinkoffsetTop_h;
    private int mTextLinkoffsetTop_v;

    /**
     * Number of pixels by which the top visible list child is scrolled above the list's top edge,
     * written by the feed adapter's onScroll as -top. viewMore stores it in the description's tag
     * when the description is expanded.
     */
    private int mCurrentY;
    private DataPref dataPref;

    private LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    private View mRootView;
    /**
     * Starts as an empty instance and is replaced when DetailsCacheListener delivers refreshed
     * data. refreshUI hands it to the activity, and the permission screen receives it as an extra.
     */
    private AppDetailExtraInfo extraInfo;

    /**
     * Inflated center layout holding the description, the info rows, the screenshots, gifts,
     * activities and tags. It is the first header of mScrollView, so all other headers and the
     * feed appear below it.
     */
    private View mChildCenterView;

    private LinearLayout mLayoutGfit, mLayoutTag;
    /**
     * Initial adapter data: a single item whose banner has type 47. The adapter turns that type
     * into AsynLoadingContentHolder, which loads the real feed and then replaces this list as the
     * adapter's data.
     */
    private List<FeaturedAppInfo> mMoreContents;
    /**
     * Target list position while a programmatic scroll is running, or -1 when none is running.
     * onScroll reports the first visible item to DetailsGroup only when it equals this target or
     * no target is set, so positions passed on the way are not selected.
     */
    private int scrollPos = -1;

    private AppIntroductionGiftHolder mGiftHolder;
    private LinearLayout mLinearActivities;
    private ActionInfoListHolder mActivitiesHolder;
    private LinearLayout mNewServer;
    private LinearLayout mOpenTest;
    private FlowLayout mTags;
    private TextView checkHistory;

    private TextView mTxtDescription;
    private LinearLayout mAppMsgLayout;
    private TextView mTxtVersionName;
    private TextView mTxtUpdateDate;
    private TextView mTxtSystem;
    private TextView mTxtLanguage;
    private TextView mTxtAuthor;
    private TextView mPrivacyLink;
    private TextView mTxtPermission;
    private LinearLayout authorLayout;
    private LinearLayout versionLayout;
    private LinearLayout systemLayout;
    private LinearLayout privacyLayout;
    private LinearLayout copyrightLayout;
    private TextView QQ;
    private TextView Tel;
    private LinearLayout feedbackLayout;
    private TextView feedback;
    private TextView complaint;
    private TextView permission, author, split;
    /**
     * Table with one hidden row for each OSAE type from 1 to 6, built by initOsaeView. refreshUI
     * fills and reveals the rows for the types the app reports, and hides the whole table when the
     * app reports none.
     */
    private TableLayout osaeLayout;
    private AppCommentListHolder cmtholder;
    /**
     * Created at most once by refreshSafeView, on the first refresh where the app has OSAE
     * entries. Later refreshes reuse it and do not rebuild it.
     */
    private AppOsaeTagList mAppOsaeHolder = null;
    /**
     * Last package event applied by onPackageAdded. A repeated event for the same package name and
     * version code is ignored. onPackageRemoved clears it for that package, so a reinstall of the
     * same version is handled again.
     */
    private PackageInfo mOldInfo;
    private String mPath;
    private AppIntroductionNewServerHolder mNewServerHolder;
    private AppIntroductionOpenTestHolder mOpenTestHolder;
    private MarketRecyclerView recyclerView;
    /**
     * Set from the flag returned with the first feed batch: the value "1" means true. When true,
     * module title rows take their title from the fifth entry of the detail theme's model titles.
     */
    private boolean isChangeTabName;

    /**
     * Each registration made here is undone in onActivityFinish, so every instance should reach
     * onActivityFinish. Until then these singletons call back into this view for download,
     * package, update, delta-update and install events.
     */
    public AppIntroductionView(DetailsGroup detailsGroup, AppInfo appInfo, boolean isHistory) {
        super(detailsGroup, appInfo);

        this.isHistory = isHistory;
        extraInfo = new AppDetailExtraInfo();
        DownloadManager.getInstance(getActivity()).registerDownloadObserver(this);
        AppManager.getInstance(getActivity()).registerPackageObserver(this);
        AppManager.getInstance(getActivity()).registerAppUpdateObserver(this);
        AppManager.getInstance(getActivity()).registerDeltaUpdateObserver(this);
        DownloadManager.getInstance(getActivity()).registerInstallObserver(this);
        dataPref = DataPref.getInstance(getActivity());
    }

    /**
     * Returns null once the activity is gone. Otherwise it re-attaches the group's banner layout
     * as the list's scroll, fling and idle listener on every call, then returns the root inflated
     * by initView.
     */
    @Override
    public View getView() {
        if (getActivity() == null) {
            return null;
        }
        mScrollView.setOnScrollFlingAndIdleListener(getDetailsGroup().getBannerLayout());
        return mRootView;
    }

    public HorizontalScrollView getScreenThumb() {
        return mScreenThumbLayout;
    }

    public boolean isChangeTabName() {
        return isChangeTabName;
    }

    /**
     * Builds the whole view tree once. Header order is the order of the addHeaderView calls:
     * center content, top ad if one was created, comment list, bottom ad if one was created, then
     * the feed rows from the adapter. All headers are added before setAdapter, which ListView
     * required on platform versions before KitKat.
     */
    @Override
    public void initView() {
        mRootView = getActivity().inflate(R.layout.app_detail_introduction);
        RelativeLayout rootView = mRootView.findViewById(R.id.rootview);
        mTextLinkoffsetTop_h = getActivity().getDimensionPixel(R.dimen.action_bar_height);
        mTextLinkoffsetTop_v = getActivity().getDimensionPixel(R.dimen.action_bar_height)
                + getActivity().getDimensionPixel(R.dimen.tab_bar_height);
        mScrollView = new WrapperMarketListView(getActivity());
        // Over-scroll mode is only switched off on Gingerbread and later, the API level that
        // introduced View.setOverScrollMode.
        if (VersionUtils.hasGingerbread()) {
            mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The group's sticky navigation layout is handed to the list as its touch-interception
        // parent, and the list receives the content-view id from the sticky-nav id set.
        mScrollView.setTouchInterceptionViewGroup(getDetailsGroup().getStickyNavLayout());
        mScrollView.setId(R.id.id_stickynavlayout_contentview);
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A zero fading edge and a transparent cache color hint let the themed background set in
        // refreshDetailsTheme show through while the list scrolls, instead of a solid cache color.
        mScrollView.setFadingEdgeLength(0);
        mScrollView.setCacheColorHint(Color.TRANSPARENT);
        mChildCenterView = getActivity().inflate(R.layout.app_detail_introduction_child);
        mScrollView.addHeaderView(mChildCenterView);

        // The placeholder must be the adapter's only initial item. Its type-1 FeaturedAppInfo
        // carries the type-47 banner that getBannerType maps to VIEW_TYPE_CONTENT_LOADING_HOLDER
        // and getItemHolder maps to AsynLoadingContentHolder.
        mMoreContents = new ArrayList<>();
        FeaturedAppInfo featuredAppInfo = new FeaturedAppInfo();
        featuredAppInfo.setType(1);
        BannerInfo bannerInfo = new BannerInfo();
        bannerInfo.setType(47); //更多详情区域类型，仅作当前类中的调用标识
        featuredAppInfo.setBannerInfo(bannerInfo);
        mMoreContents.add(featuredAppInfo);

        // Bottom padding equal to the navigation bar height lets the last feed row scroll fully
        // above a bar of that height.
        mScrollView.setPadding(0, 0, 0, getActivity().getDimensionPixel(R.dimen.navi_bar_height));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(mScrollView, lp);

        mTxtDescription = mChildCenterView.findViewById(R.id.txt_description);
        mAppMsgLayout = mChildCenterView.findViewById(R.id.app_msg_layout);

        // The description starts collapsed at three lines with 1.3x line spacing. viewMore
        // switches between 3 and Integer.MAX_VALUE lines.
        mTxtDescription.setLineSpacing(0, 1.3f);
        mTxtDescription.setMaxLines(3);

        mTxtExpandCollapse = mChildCenterView.findViewById(R.id.txt_expand_collapse);
        // The tag holds the expanded state as a Boolean, false meaning collapsed. viewMore tests
        // it with equals(true), so anything stored here must stay a Boolean.
        mTxtExpandCollapse.setTag(false);
        mRelativeExpandCollapse = mChildCenterView.findViewById(R.id.relative_expand_collapse);
        // A click anywhere on linear_detail reaches onClick and toggles the description through
        // viewMore(VIEW_MORE_TYPE_INTRO).
        mChildCenterView.findViewById(R.id.linear_detail).setOnClickListener(this);

        // 更新详情和介绍
        relIntroduction = mChildCenterView.findViewById(R.id.introduction_rel);
        relUpdateDesc = mChildCenterView.findViewById(R.id.introduction_history_rel);
        updateTag = mChildCenterView.findViewById(R.id.update_tag);
        mUpdateContent = mChildCenterView.findViewById(R.id.update_content);
        mUpdateContent.setLineSpacing(0, 1.3f);


        // 版本号,更新时间
        final int textconutPadding = getActivity().getThemeDimensionPixel(R.dimen.detail_introduction_padding);
        getActivity().getThemeDimensionPixel(R.dimen.action_tag_item_margin_top);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // The info rows are built in code and appended to app_Info_layout in this order: version
        // with the history link, update date, system with language, author, privacy, permission,
        // then feedback and report. QQ, Tel and the OSAE table go into app_msg_layout instead,
        // which viewMore shows on expand and hides on collapse.
        versionLayout = new LinearLayout(getActivity());
        versionLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTxtVersionName = new TextView(getActivity());
        mTxtVersionName.setId(R.id.txt_version);
        mTxtVersionName.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        mTxtVersionName.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        mTxtVersionName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        // Placeholder text only. refreshUI replaces it with version_title formatted with the
        // version name.
        mTxtVersionName.setText("版本:");

        versionLayout.addView(mTxtVersionName, leftParams);
        // 查看历史版本
        checkHistory = new TextView(getActivity());
        checkHistory.setId(R.id.history_version);
        // The 1.5x top padding is computed in double and then truncated: a base of 10 gives 15,
        // and a base of 7 gives 10.
        checkHistory.setPadding(textconutPadding * 2, (int) (((double) textconutPadding) * 1.5), textconutPadding,
                textconutPadding);
        checkHistory.setTextColor(getActivity().getResources().getColor(R.color.detail_button_color_default));
        checkHistory
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        // A click reaches onClick through R.id.history_version and opens DetailHistoryActivity
        // with the current AppInfo.
        checkHistory.setOnClickListener(this);
        checkHistory.setText("查看历史版本");

        LinearLayout.LayoutParams historyParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        versionLayout.addView(checkHistory, historyParames);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(versionLayout, versionParams);
        // 更新时间
        mTxtUpdateDate = new TextView(getActivity());
        // Single-line placeholder; refreshUI sets app_update formatted with the publish time.
        mTxtUpdateDate.setId(R.id.update_date);
        mTxtUpdateDate.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        mTxtUpdateDate.setSingleLine();
        mTxtUpdateDate.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        mTxtUpdateDate
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtUpdateDate.setText("时间");
        mTxtUpdateDate.setSingleLine();
        LinearLayout.LayoutParams dateParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(mTxtUpdateDate, dateParames);

        // Row that puts the run system and the language side by side. refreshUI fills both
        // TextViews.
        systemLayout = new LinearLayout(getActivity());
        versionLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 平台
        mTxtSystem = new TextView(getActivity());
        mTxtSystem.setId(R.id.txt_system);
        mTxtSystem.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        mTxtSystem.setSingleLine();
        mTxtSystem.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        mTxtSystem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        systemLayout.addView(mTxtSystem, rightParams);

        // 语言
        mTxtLanguage = new TextView(getActivity());
        mTxtLanguage.setId(R.id.txt_language);
        // The four-times left padding separates the language text from the system text on the same
        // row.
        mTxtLanguage.setPadding(textconutPadding * 4, textconutPadding, textconutPadding, textconutPadding);
        mTxtLanguage.setSingleLine();
        mTxtLanguage.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        mTxtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        LinearLayout.LayoutParams langParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        systemLayout.addView(mTxtLanguage, langParames);

        LinearLayout.LayoutParams systemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(systemLayout, systemParams);

        // Author row: a static label followed by mTxtAuthor, which holds the name and opens
        // SameAuthorActivity when clicked.
        authorLayout = new LinearLayout(getActivity());
        authorLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 作者标题
        author = new TextView(getActivity());
        author.setId(R.id.txt_author);
        author.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        author.setSingleLine();
        author.setText("作者:");
        author.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        author.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));


        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        authorLayout.addView(author, authorParams);

        // 作者名
        mTxtAuthor = new TextView(getActivity());
        // Both author views carry R.id.txt_author. Only this one has a click listener, so the
        // txt_author case in onClick is reached from the name and not from the label.
        mTxtAuthor.setId(R.id.txt_author);
        mTxtAuthor.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        mTxtAuthor.setSingleLine();
        mTxtAuthor.setTextColor(getActivity().getResources().getColor(R.color.detail_button_color_default));
        mTxtAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtAuthor.setOnClickListener(this);

        LinearLayout.LayoutParams langParames1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        authorLayout.addView(mTxtAuthor, langParames1);

        LinearLayout.LayoutParams authorParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(authorLayout, authorParams1);

        // Privacy row. refreshUI hides it when the app has no privacy link and shows it otherwise.
        privacyLayout = new LinearLayout(getActivity());
        privacyLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 隐私政策
        mPrivacyLink = new TextView(getActivity());
        mPrivacyLink.setId(R.id.txt_privacy);
        mPrivacyLink.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        mPrivacyLink.setSingleLine();
        mPrivacyLink.setTextColor(getActivity().getResources().getColor(R.color.detail_button_color_default));
        mPrivacyLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mPrivacyLink.setText("隐私政策");
        // A click opens WebPageActivity with the app's privacy link as the URL.
        mPrivacyLink.setOnClickListener(this);
        LinearLayout.LayoutParams privacyParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyLayout.addView(mPrivacyLink, privacyParames);
        LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(privacyLayout, privacyParams);


        // Despite its name, this row holds the permission label and the permission link.
        copyrightLayout = new LinearLayout(getActivity());
        copyrightLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 权限
        permission = new TextView(getActivity());
        permission.setId(R.id.txt_permission);
        permission.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        permission.setSingleLine();
        permission.setText("权限:");
        permission.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        permission.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));

        LinearLayout.LayoutParams permissionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        copyrightLayout.addView(permission, permissionParams);
        // 权限信息
        mTxtPermission = new TextView(getActivity());
        // Shares R.id.txt_permission with the label above. Only this view listens for clicks, and
        // onClick answers it by opening DetailPermissionActivity.
        mTxtPermission.setId(R.id.txt_permission);
        mTxtPermission.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        mTxtPermission.setSingleLine();
        mTxtPermission.setTextColor(getActivity().getResources().getColor(R.color.detail_button_color_default));
        mTxtPermission.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtPermission.setText("权限信息");
        mTxtPermission.setOnClickListener(this);

        LinearLayout.LayoutParams permissionParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        copyrightLayout.addView(mTxtPermission, permissionParams1);

        LinearLayout.LayoutParams copyrightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(copyrightLayout, copyrightParams);

        // Customer-service line. refreshUI shows it, filled as HTML from DataPref, only when the
        // app's customer-service flag is "1" and the stored text is non-empty; otherwise it is
        // hidden.
        QQ = new TextView(getActivity());
        QQ.setId(R.id.qq);
        QQ.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        QQ.setSingleLine();
        QQ.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        QQ.setSingleLine();
        QQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        LinearLayout.LayoutParams QQParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_msg_layout)).addView(QQ, QQParams);

        // Phone line, shown under the same two conditions as QQ but with the stored phone text.
        Tel = new TextView(getActivity());
        Tel.setId(R.id.tel);
        Tel.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        Tel.setSingleLine();
        Tel.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        Tel.setSingleLine();
        Tel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        LinearLayout.LayoutParams telParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_msg_layout)).addView(Tel, telParams);


        // Feedback row: the online-feedback link, a "|" separator, and the report link. Both links
        // reach onClick by id.
        feedbackLayout = new LinearLayout(getActivity());
        feedbackLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 在线反馈
        feedback = new TextView(getActivity());
        feedback.setText("在线反馈");
        feedback.setId(R.id.feedback_online);
        feedback.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        feedback.setSingleLine();
        feedback.setTextColor(getActivity().getResources().getColor(R.color.detail_button_color_default));
        feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        feedback.setOnClickListener(this);
        LinearLayout.LayoutParams feedbackParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackLayout.addView(feedback, feedbackParams);

        // Has no id and no listener, so it only separates the two links.
        split = new TextView(getActivity());
        split.setPadding(0, textconutPadding, textconutPadding, textconutPadding);

        split.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        split.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        split.setText("|");
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackLayout.addView(split, splitParams);

        // 举报
        complaint = new TextView(getActivity());
        complaint.setId(R.id.complaint);
        complaint.setPadding(0, textconutPadding, textconutPadding, textconutPadding);
        complaint.setSingleLine();
        complaint.setTextColor(getActivity().getResources().getColor(R.color.detail_button_color_default));
        complaint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        complaint.setText("举报");
        complaint.setOnClickListener(this);

        LinearLayout.LayoutParams complaintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackLayout.addView(complaint, complaintParams);


        LinearLayout.LayoutParams feedbackLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ((LinearLayout) mChildCenterView.findViewById(R.id.app_Info_layout)).addView(feedbackLayout, feedbackLayoutParams);

        // The table and its six rows start hidden. refreshUI reveals the table and the rows
        // matching the app's OSAE types.
        osaeLayout = new TableLayout(getActivity());
        osaeLayout.setId(R.id.osae_table);
        initOsaeView();
        LinearLayout.LayoutParams osaeTableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) mChildCenterView.findViewById(R.id.app_msg_layout)).addView(osaeLayout, osaeTableParams);
        osaeLayout.setVisibility(View.GONE);

        // The screenshot strip is a horizontal scroll view with one horizontal LinearLayout child,
        // which updateScreenThumbView empties and refills. The strip is also handed to the group
        // through addPagerTouchInterceptor.
        mScreenThumbLayout = mChildCenterView.findViewById(R.id.relative_screen);
        mScreenThumbLayout.setHorizontalScrollBarEnabled(false);
        mScreenThumbView = new LinearLayout(getActivity());
        mScreenThumbView.setOrientation(LinearLayout.HORIZONTAL);
        getDetailsGroup().addPagerTouchInterceptor(mScreenThumbLayout);
        ViewGroup.LayoutParams screenParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mScreenThumbLayout.addView(mScreenThumbView, screenParams);
        mLayoutGfit = mChildCenterView.findViewById(R.id.layout_gift);
        // The gift and activity holders receive the AppInfo here. refreshGift and
        // refreshActivities later pass them the lists and make each container visible only when
        // that refresh returns true.
        mGiftHolder = new AppIntroductionGiftHolder(getActivity(), getAppInfo());
        mLayoutGfit.addView(mGiftHolder.getView());

        mLinearActivities = mChildCenterView.findViewById(R.id.layout_activities);
        mActivitiesHolder = new ActionInfoListHolder(getActivity(), getAppInfo());
        mActivitiesHolder.setupHolder();
        mLinearActivities.addView(mActivitiesHolder.getRootView());

        mLayoutTag = mChildCenterView.findViewById(R.id.layout_tag);
        // Tag flow layout with no line limit, detail_tag_padding as spacing in both directions,
        // and 12 dp side and 13 dp top and bottom padding. refreshTag appends one DrawTextView per
        // tag.
        mTags = new FlowLayout(getActivity());
        mTags.setStyle(0);
        mTags.setMaxLines(Integer.MAX_VALUE);
        int padding = getActivity().getThemeDimensionPixel(R.dimen.detail_tag_padding);
        mTags.setHorizontalSpacing(padding);
        mTags.setVerticalSpacing(padding);
        int layoutPadding = getActivity().dip2px(12);
        int layoutPadding2 = getActivity().dip2px(13);
        mTags.setPadding(layoutPadding, layoutPadding2, layoutPadding, layoutPadding2);

        mLayoutTag.addView(mTags);

        // The ad helper may return null, and the header is added only when a view comes back. The
        // top and bottom ad calls differ only in the flag argument.
        View topAdView = CSJAdUtils.createAdFeedViewByListView(getActivity(), mScrollView, "945330703", 0x00200000, false);
        if (topAdView != null) {
            mScrollView.addHeaderView(topAdView);
        }

        // The comment list's root becomes a header right after the center view and the top ad.
        cmtholder = new AppCommentListHolder(getActivity(), getAppInfo(), getDetailsGroup());

        mScrollView.addHeaderView(cmtholder.getRootView());
        // Default divider between list entries. refreshDetailsTheme replaces it with a solid-color
        // drawable for theme styles 1 and 2.
        mScrollView.setDivider(getActivity().getThemeDrawable(R.drawable.divider));
        mScrollView.setDividerHeight(getActivity().getDimensionPixel(R.dimen.detail_devider_list_height));
        mScrollView.setHeaderDividersEnabled(true);

        // 广告
        View bottomAdView = CSJAdUtils.createAdFeedViewByListView(getActivity(), mScrollView, "945330703", 0x00400000, false);
        if (bottomAdView != null) {
            mScrollView.addHeaderView(bottomAdView);
        }

        // The adapter starts with only the placeholder item and begins observing app, gift and
        // vote events at once. onActivityFinish stops that observation through
        // stopObserveAppState.
        mFeedAdapter = new DetailFeedAdapter(getActivity(), mMoreContents, null, mScrollView, getDetailsGroup());
        mFeedAdapter.startObserveAppState();
        mScrollView.setAdapter(mFeedAdapter);


    }

    /**
     * Returns null when there is no AppInfo or it carries no theme. Callers fall back to default
     * colors in that case.
     */
    public DetailThemeInfo getDetailTheme() {
        if (getAppInfo() != null && getAppInfo().getDetailThemeInfo() != null) {
            return getAppInfo().getDetailThemeInfo();
        } else {
            return null;
        }
    }


    /**
     * Every branch calls resetTextLink before addTextLink for this package and the center view.
     * Style 0 uses light text, the model background and the default divider color. Style 2 uses
     * dark text and the detail background as the third color. Any other style, or no theme, goes
     * to the fallback branch.
     */
    public void refreshTextLink() {
        // 普通主题分享
        if (getDetailTheme() != null && getDetailTheme().getStyleType() == 0) {
            MarketBaseActivity.resetTextLink(getActivity(), mChildCenterView, 1, getAppInfo().getPackageName());
            mTextLink = MarketBaseActivity.addTextLink(getActivity(), mChildCenterView, 1,
                    getAppInfo().getPackageName(), getActivity().getThemeColor(R.color.detail_common_light_text_color),
                    getAppInfo().getDetailThemeInfo().getModelBackgroundColor(),
                    getActivity().getThemeColor(R.color.detail_divider_default_color));
        } else if (getDetailTheme() != null && getDetailTheme().getStyleType() == 2) {
            MarketBaseActivity.resetTextLink(getActivity(), mChildCenterView, 1, getAppInfo().getPackageName());
            mTextLink = MarketBaseActivity.addTextLink(getActivity(), mChildCenterView, 1,
                    getAppInfo().getPackageName(), getActivity().getThemeColor(R.color.detail_common_dark_text_color),
                    getAppInfo().getDetailThemeInfo().getModelBackgroundColor(),
                    getDetailTheme().getDetailBackgroundColor());
        } else {
            // The fallback branch covers a missing theme or an unlisted style. Without theme info
            // it uses a transparent background and the default divider color.
            DetailThemeInfo theme = getDetailTheme();
            MarketBaseActivity.resetTextLink(getActivity(), mChildCenterView, 1, getAppInfo().getPackageName());
            mTextLink = MarketBaseActivity.addTextLink(getActivity(), mChildCenterView, 1,
                    getAppInfo().getPackageName(), getActivity().getThemeColor(R.color.detail_common_light_text_color),
                    theme != null ? theme.getModelBackgroundColor() : Color.TRANSPARENT,
                    theme != null ? theme.getDetailBackgroundColor()
                            : getActivity().getThemeColor(R.color.detail_divider_default_color));
        }
        // addTextLink may return null, so the offset is applied only when a flipper came back.
        if (mTextLink != null) {
            updateTextLinkOffsetTop();
        }
    }

    /**
     * Creates six hidden TableRows, one per OSAE type from 1 to 6, each holding a single TextView
     * at child 0. refreshUI finds rows by id and casts child 0 to TextView, and
     * refreshDetailsTheme recolors child 0 of every row, so each row must keep exactly this shape.
     */
    public void initOsaeView() {
        // OSAE offical
        TableRow layoutOffical = new TableRow(getActivity());
        layoutOffical.setVisibility(View.GONE);
        layoutOffical.setId(R.id.osae_offical);
        TextView OfficalTextView = new TextView(getActivity());
        OfficalTextView.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        OfficalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        layoutOffical.addView(OfficalTextView);
        osaeLayout.addView(layoutOffical);
        // OSAE safe
        TableRow layoutSafe = new TableRow(getActivity());
        layoutSafe.setVisibility(View.GONE);
        layoutSafe.setId(R.id.osae_safe);
        TextView SafeTextView = new TextView(getActivity());
        SafeTextView.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        SafeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        layoutSafe.addView(SafeTextView);
        osaeLayout.addView(layoutSafe);
        // OSAE ad
        TableRow layoutAd = new TableRow(getActivity());
        layoutAd.setVisibility(View.GONE);
        layoutAd.setId(R.id.osae_ad);
        TextView adTextView = new TextView(getActivity());
        adTextView.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        adTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        layoutAd.addView(adTextView);
        osaeLayout.addView(layoutAd);
        // OSAE ad_no
        TableRow layoutAdNo = new TableRow(getActivity());
        layoutAdNo.setVisibility(View.GONE);
        layoutAdNo.setId(R.id.osae_ad_no);
        TextView adNoTextView = new TextView(getActivity());
        adNoTextView.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        adNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        layoutAdNo.addView(adNoTextView);
        osaeLayout.addView(layoutAdNo);
        // OSAE free
        TableRow layoutFree = new TableRow(getActivity());
        layoutFree.setVisibility(View.GONE);
        layoutFree.setId(R.id.osae_free);
        TextView FreeTextView = new TextView(getActivity());
        FreeTextView.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        FreeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        layoutFree.addView(FreeTextView);
        osaeLayout.addView(layoutFree);
        // OSAE free_by_chapter
        TableRow layoutFreeBychapter = new TableRow(getActivity());
        layoutFreeBychapter.setVisibility(View.GONE);
        layoutFreeBychapter.setId(R.id.osae_free_by_chapter);
        TextView FreeBychapterTextView = new TextView(getActivity());
        FreeBychapterTextView.setTextColor(getActivity().getResources().getColor(R.color.detail_description_text_default));
        FreeBychapterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        layoutFreeBychapter.addView(FreeBychapterTextView);
        osaeLayout.addView(layoutFreeBychapter);
    }

    /**
     * Picks the landscape or portrait offset by the current orientation. onOrientationChanged
     * forwards here so the link follows rotation.
     */
    private void updateTextLinkOffsetTop() {
        if (mTextLink == null)
            return;
        boolean isLandscape = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        mTextLink.setOffsetTop(isLandscape ? mTextLinkoffsetTop_h : mTextLinkoffsetTop_v);
    }

    public void onOrientationChanged() {
        updateTextLinkOffsetTop();
    }

    /**
     * Reports success without using the url. The content comes from the AppInfo held by the base
     * view and from DetailsCacheListener.
     */
    @Override
    public boolean loadData(String url) {
        return true;
    }

    /**
     * Returns at once when the activity is gone. Otherwise it pushes the AppInfo to the group,
     * fills the views, adds the tags and refreshes the download and update button, then may take
     * an automatic action for request type 5 or for auto-download mode.
     */
    @Override
    public void onLoaded() {
        if (getActivity() == null) return;
        getActivity().getViewGroup().setAppInfo(this.getAppInfo());
        refreshUI();
        refreshTag();
        getActivity().getViewGroup().refreshDownladAndUpateButton();

        // The branches are tried in order. In auto-download mode, download state 5 installs unless
        // an install is already running, and states 3 or 4 resume the download. Next, no download
        // record with the package not installed, or an update being available, starts a download.
        // Finally, no record or state 6 with this exact version installed either downloads again
        // (auto-down-installed) or shows the installed toast. Example: request type 5, no record
        // and the package not installed reaches the download branch.
        int requestType = getActivity().getRequestType();
        if (requestType == 5 || getActivity().isAutoDown()) {
            Integer state = DownloadManager.getInstance(getActivity()).getDownloadState(getAppInfo().getAid());
            AppManager appManager = AppManager.getInstance(getActivity());
            // state is an Integer, so each comparison with an int unboxes it. The null checks must
            // come first, or a missing record would throw NullPointerException.
            if (getActivity().isAutoDown() && state != null && state == 5) {
                if (!DownloadManager.getInstance(getActivity()).isInstalling(getAppInfo().getAid())) {
                    DownloadManager.getInstance(getActivity()).installDownloaded(getAppInfo(), false, true);
                }
            } else if (getActivity().isAutoDown()
                    && state != null
                    && (state == 3 || state == 4)) {
                DownloadManager.getInstance(getActivity()).checkAndResumeDownload(getActivity(),
                        getAppInfo().getAid());
            } else if ((state == null && !appManager.isInstalled(getAppInfo().getPackageName())) || appManager
                    .isUpdate(getAppInfo().getPackageName(), getAppInfo().getAppVersionCode())) {
                getDetailsGroup().downloadApk(null, getActivity().isNoNeedBindDownload());
            } else if ((state == null || state == 6)
                    && appManager.isInstalled(getAppInfo().getPackageName(), getAppInfo().getAppVersionCode(), true)) {
                if (getActivity().isAutoDownInstalled()) {
                    getDetailsGroup().downloadApk(null, getActivity().isNoNeedBindDownload());
                } else {
                    getActivity().showToastSafe(R.string.toast_installed, Toast.LENGTH_SHORT, getAppInfo().getAppName());
                }
            }
        }

        if (getActivity().isOpenShareDialog()) {
            getActivity().getSharedExtraList();
        }

    }

    /**
     * Called from onLoaded, from DetailsCacheListener after new extra data, and from
     * onPackageAdded, so it can run many times. It first applies the group theme, passes extraInfo
     * to the activity and rebuilds the text link, then fills the holders and the info rows.
     */
    public void refreshUI() {
        if (getActivity() == null) {
            return;
        }
        getDetailsGroup().changeDetailTheme();
        getActivity().onDetailLoaded(extraInfo);
        refreshTextLink();
        // 更新活动信息
        refreshActivities();
        // 公测
        refreshOpenTest();
        // 新服
        refreshNewServer();

        String version = StringUtils.isEmpty(getAppInfo().getAppVersionName()) ? "" : getAppInfo()
                .getAppVersionName();
        mTxtVersionName.setText(getActivity().getThemeString(R.string.version_title, version));
        String updateDate = getAppInfo().getAppPromulgateTime();

        mTxtUpdateDate.setText(getActivity().getThemeString(R.string.app_update, updateDate));
        String runSystem = getAppInfo().getRunSystem();
        // A missing run system shows the system_title string on its own. A missing language
        // becomes an empty string inside language_title, so that row still shows its title.
        runSystem = StringUtils.isEmpty(runSystem) ? getActivity().getThemeString(R.string.system_title) : runSystem;

        mTxtSystem.setText(runSystem);
        String language = getAppInfo().getRunLanguage();
        String privacy = getAppInfo().getPrivacyLink();
        language = StringUtils.isEmpty(language) ? "" : language;
        if (StringUtils.isEmpty(privacy)) {
            privacyLayout.setVisibility(View.GONE);
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }
        mTxtLanguage.setText(getActivity().getThemeString(R.string.language_title, language));
        mTxtAuthor.setText(getAppInfo().getAuthor());

        String showCustom = getAppInfo().getCustomerService();

        DataPref dataPref = DataPref.getInstance(getActivity());
        // Both contact lines need the app flag "1" and non-empty text in DataPref. setTextViewHTML
        // fills the view from the stored text.
        if (QQ != null) {
            if (!StringUtils.isEmpty(showCustom) && "1".equals(showCustom) && !StringUtils.isEmpty(dataPref.getCQQINFO())) {
                QQ.setVisibility(View.VISIBLE);
                getDetailsGroup().setTextViewHTML(QQ,
                        DataPref.getInstance(getActivity()).getCQQINFO());
            } else {
                QQ.setVisibility(View.GONE);
            }
        }

        if (Tel != null) {
            if (!StringUtils.isEmpty(showCustom) && "1".equals(showCustom) && !StringUtils.isEmpty(dataPref.getCPhoneINFO())) {
                Tel.setVisibility(View.VISIBLE);
                getDetailsGroup().setTextViewHTML(Tel,
                        DataPref.getInstance(getActivity()).getCPhoneINFO());
            } else {
                Tel.setVisibility(View.GONE);
            }
        }
        // 新版安全检查
        refreshSafeView();
        // Each OSAE entry's type picks a label and a row, and the row text becomes label + ":" +
        // description. For example, type 2 with description "X" puts detail_safe followed by ":X"
        // into osae_safe and shows that row. Unknown types leave tableRow null and are skipped.
        List<AppOsaeInfo> osaeInfo = getAppInfo().getOsaes();

        if (osaeInfo != null && osaeInfo.size() > 0) {
            osaeLayout.setVisibility(View.VISIBLE);
            List<AppOsaeInfo> sourceOsaeInfoList = getAppInfo().getOsaes();
            for (int k = 0; k < sourceOsaeInfoList.size(); k++) {
                StringBuilder stringBuilder = new StringBuilder();
                TableRow tableRow = null;
                switch (sourceOsaeInfoList.get(k).getOsaeType()) {
                    case 1:
                        stringBuilder.append(getActivity().getString(R.string.detail_offical)).append(":")
                                .append(sourceOsaeInfoList.get(k).getDescriptionText());
                        tableRow = osaeLayout.findViewById(R.id.osae_offical);
                        break;
                    case 2:
                        stringBuilder.append(getActivity().getString(R.string.detail_safe)).append(":")
                                .append(sourceOsaeInfoList.get(k).getDescriptionText());
                        tableRow = osaeLayout.findViewById(R.id.osae_safe);
                        break;
                    case 3:
                        stringBuilder.append(getActivity().getString(R.string.detail_ad)).append(":")
                                .append(sourceOsaeInfoList.get(k).getDescriptionText());
                        tableRow = osaeLayout.findViewById(R.id.osae_ad);
                        break;
                    case 4:
                        stringBuilder.append(getActivity().getString(R.string.detail_ad_no)).append(":")
                                .append(sourceOsaeInfoList.get(k).getDescriptionText());
                        tableRow = osaeLayout.findViewById(R.id.osae_ad_no);
                        break;
                    case 5:
                        stringBuilder.append(getActivity().getString(R.string.detail_free)).append(":")
                                .append(sourceOsaeInfoList.get(k).getDescriptionText());
                        tableRow = osaeLayout.findViewById(R.id.osae_free);
                        break;
                    case 6:
                        stringBuilder.append(getActivity().getString(R.string.detail_free_by_chapter)).append(":")
                                .append(sourceOsaeInfoList.get(k).getDescriptionText());
                        tableRow = osaeLayout.findViewById(R.id.osae_free_by_chapter);
                        break;
                    default:
                        break;
                }
                // Rows are shown only when found and holding a child, so a table with a different
                // row shape degrades silently instead of throwing.
                if (tableRow != null && tableRow.getChildAt(0) != null) {
                    ((TextView) tableRow.getChildAt(0)).setText(stringBuilder);
                    tableRow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            osaeLayout.setVisibility(View.GONE);
        }
        // Once the description text is set, the group re-lays out the description area, the follow
        // view and the top video state; after that the screenshot strip and gifts are rebuilt.
        mTxtDescription.setText(getAppInfo().getDescription());
        getDetailsGroup().refreshDescLayout();
        getDetailsGroup().refreshFollowView();
        getDetailsGroup().getActivity().notifyTopVideoChange(getDetailsGroup().getTopState());
        updateScreenThumbView();

        refreshGift();

        // In history mode the block shows this version's update notes. Otherwise it is shown only
        // when AppManager reports an update for the installed package, with the new version's
        // notes. In both shown cases empty notes fall back to update_description_none, and in
        // every other case the block is hidden. Example: not history, an update exists, empty new
        // description: the block is visible and shows update_description_none.
        String updateDes = null;
        if (isHistory) {
            relUpdateDesc.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(getAppInfo().getUpdateDes())) {
                updateDes = getActivity().getString(R.string.update_description_none);
            } else {
                updateDes = getAppInfo().getUpdateDes();
            }
        } else if (AppManager.getInstance(getActivity()).isUpdate(getAppInfo().getPackageName(),
                getAppInfo().getAppVersionCode())) {
            relUpdateDesc.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(getAppInfo().getNewDescription())) {
                updateDes = getActivity().getString(R.string.update_description_none);
            } else {
                updateDes = getAppInfo().getNewDescription();
            }
        } else {
            relUpdateDesc.setVisibility(View.GONE);
        }
        mUpdateContent.setText(updateDes);

        refreshDetailsTheme();

        // Each load passes this view as the ImageLoader, so the keys go through getCachedImage,
        // onLoadStart and loadInBackground below. The corner icon is requested only when its URL
        // is non-empty.
        AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getPackageName(), this);
        AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getIconUrl(), this);
        if (!TextUtils.isEmpty(getAppInfo().getCornerIconUrl()))
            AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getCornerIconUrl(), this);
        // Re-renders the feed rows, for example module titles that depend on the theme and on
        // isChangeTabName.
        mFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Only styles 1 and 2 recolor anything, and their two branches set the same backgrounds and
     * divider. A null theme or any other style keeps the colors from initView.
     */
    private void refreshDetailsTheme() {
        DetailThemeInfo theme = getDetailTheme();
        if (theme == null) {
            return;
        }

        int modelType = theme.getStyleType();

        if (modelType == 1 || modelType == 2) {
            if (modelType == 2) {
                mRootView.setBackgroundColor(theme.getModelBackgroundColor());
                mChildCenterView.setBackgroundColor(theme.getModelBackgroundColor());
                mScreenThumbLayout.setBackgroundColor(theme.getModelBackgroundColor());
                mScreenThumbView.setBackgroundColor(theme.getModelBackgroundColor());
                mTags.setBackgroundColor(theme.getModelBackgroundColor());
                mScrollView.setBackgroundColor(theme.getModelBackgroundColor());

                // ListView.setDivider takes the divider height from the drawable's intrinsic
                // height, and a size-less ShapeDrawable has none, so the height must be set again
                // after it.
                ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                drawable.getPaint().setColor(theme.getDetailBackgroundColor());
                drawable.getPaint().setStyle(Paint.Style.FILL);
                mScrollView.setDivider(drawable);
                mScrollView.setDividerHeight(getActivity().getDimensionPixel(R.dimen.detail_devider_list_height));
            } else {
                mRootView.setBackgroundColor(theme.getModelBackgroundColor());
                mChildCenterView.setBackgroundColor(theme.getModelBackgroundColor());
                mScreenThumbLayout.setBackgroundColor(theme.getModelBackgroundColor());
                mScreenThumbView.setBackgroundColor(theme.getModelBackgroundColor());
                mTags.setBackgroundColor(theme.getModelBackgroundColor());
                mScrollView.setBackgroundColor(theme.getModelBackgroundColor());

                ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                drawable.getPaint().setColor(theme.getDetailBackgroundColor());
                drawable.getPaint().setStyle(Paint.Style.FILL);
                mScrollView.setDivider(drawable);
                mScrollView.setDividerHeight(getActivity().getDimensionPixel(R.dimen.detail_devider_list_height));

            }

            // Description-type texts take the theme's description color, and clickable links
            // (history, author, permission, feedback, report) take its button color.
            mTxtDescription.setTextColor(theme.getDesColor());
            updateTag.setTextColor(theme.getDesColor());
            mUpdateContent.setTextColor(theme.getDesColor());

            mTxtVersionName.setTextColor(theme.getDesColor());
            checkHistory.setTextColor(theme.getButtonColor());
            mTxtUpdateDate.setTextColor(theme.getDesColor());
            mTxtSystem.setTextColor(theme.getDesColor());
            mTxtLanguage.setTextColor(theme.getDesColor());
            author.setTextColor(theme.getDesColor());
            mTxtAuthor.setTextColor(theme.getButtonColor());
            mTxtUpdateDate.setTextColor(theme.getDesColor());
            mTxtSystem.setTextColor(theme.getDesColor());
            mTxtLanguage.setTextColor(theme.getDesColor());
            author.setTextColor(theme.getDesColor());
            mTxtAuthor.setTextColor(theme.getButtonColor());
            permission.setTextColor(theme.getDesColor());
            mTxtPermission.setTextColor(theme.getButtonColor());

            QQ.setTextColor(theme.getDesColor());
            Tel.setTextColor(theme.getDesColor());
            feedback.setTextColor(theme.getButtonColor());
            split.setTextColor(theme.getDesColor());
            complaint.setTextColor(theme.getButtonColor());
            // Recolors every OSAE row, hidden ones included, which relies on each row holding a
            // TextView at child 0 as built by initOsaeView.
            for (int i = 0; i < osaeLayout.getChildCount(); i++) {
                TableRow tableRow = (TableRow) osaeLayout.getChildAt(i);
                TextView textView = (TextView) tableRow.getChildAt(0);
                textView.setTextColor(theme.getDesColor());
            }
        }
    }

    /**
     * The holder is created only once, on the first call where the app has a non-empty OSAE list.
     * Later calls do nothing, even if the list changes.
     */
    private void refreshSafeView() {
        if (null == mAppOsaeHolder) {
            List<AppOsaeInfo> osaeList = getAppInfo().getOsaes();
            if (null != osaeList && osaeList.size() > 0) {
                mAppOsaeHolder = new AppOsaeTagList(getActivity(), osaeList, false) {
                    // Tag color follows the theme: any style other than 0 uses the theme's
                    // description color, and style 0 or no theme uses
                    // detail_description_text_default.
                    @Override
                    public int getTagTextColor() {
                        DetailThemeInfo theme = AppIntroductionView.this.getDetailTheme();
                        if (theme != null && theme.getStyleType() != 0) {
                            return AppIntroductionView.this.getDetailTheme().getDesColor();
                        }
                        return getActivity().getThemeColor(R.color.detail_description_text_default);
                    }
                };
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // LEFT_OF the toggle keeps the tag strip from overlapping the expand/collapse
                // button inside the relative container.
                p.addRule(RelativeLayout.LEFT_OF, R.id.txt_expand_collapse);
                mRelativeExpandCollapse.addView(mAppOsaeHolder.getRootView(), p);
                mAppOsaeHolder.onShow();
            }
        }
    }

    /**
     * 更新礼包
     */
    private void refreshGift() {
        // The gift container is only ever made visible here, when the holder reports content; it
        // is never hidden again.
        if (mGiftHolder != null) {
            if (mGiftHolder.refreshGift(getAppInfo().getGiftList())) {
                mLayoutGfit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新活动
     */
    private void refreshActivities() {
        // The activities container follows the same rule: it is shown when the holder's refresh
        // returns true and is not hidden here.
        if (mActivitiesHolder != null) {
            if (mActivitiesHolder.refreshActivites(getAppInfo().getActivitesList())) {
                mLinearActivities.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新公测
     */
    private void refreshOpenTest() {
        // The open-test section needs both a successful holder refresh and non-empty latest beta
        // text before it is shown.
        if (mOpenTestHolder != null) {
            if (mOpenTestHolder.refreshOpenTest(getAppInfo())) {
                if (!StringUtils.isEmpty(getAppInfo().getLatestTestBeta())) {
                    mOpenTest.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 更新新服
     */
    private void refreshNewServer() {
        // The new-server section needs both a successful holder refresh and non-empty latest
        // server text.
        if (mNewServerHolder != null) {
            if (mNewServerHolder.refreshNewServer(getAppInfo())) {
                if (!StringUtils.isEmpty(getAppInfo().getLatestServerInfo())) {
                    mNewServer.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Moves the category tag to the front of the list before drawing. Examples: tags [A, B, C]
     * with category C at index 2 become [C, A, B], and [A, B] with a category C not in the list
     * become [C, A, B]. It modifies the list returned by getTagList.
     */
    private void refreshTag() {
        List<TagInfo> list = getAppInfo().getTagList();
        final TagInfo cInfo = getAppInfo().getCategoryTag();
        if (cInfo != null) {
            if (list.indexOf(cInfo) > 0)
                list.remove(list.indexOf(cInfo));
            list.add(0, cInfo);
        }

        // The tag area is made visible only when there is at least one tag; it is not hidden here
        // when the list is empty.
        int n = list.size();
        if (n > 0) {
            mLayoutTag.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < n; i++) {
            final TagInfo tagInfo = list.get(i);
            // Each tag is a DrawTextView with the tag button background, light text colors by
            // state, 14 dp text and 8 dp by 2 dp padding, tagged with its TagInfo.
            final DrawTextView tagTextView = new DrawTextView(getActivity());
            tagTextView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.tag_btn_new));
            tagTextView.setTxtColorState(getActivity().getThemeColorStateList(
                    R.color.detail_common_light_text_color));
            tagTextView.setTxt(tagInfo.getKeywords());
            tagTextView.setTxtSize(getActivity().dip2px(14));
            int px_h = getActivity().dip2px(8);
            int px_v = getActivity().dip2px(2);
            tagTextView.setPadding(px_h, px_v, px_h, px_v);
            tagTextView.setTag(tagInfo);
            // A click opens CategoryDetailActivity. Ordinary tags pass their tag id and name. The
            // category tag passes category extras instead: with tagRequest 0 it uses the app's
            // file type as id, the ebook title and the hot flag; otherwise its own id and name.
            // Either category path sets soft type 2 for file type 2 and 1 for all others.
            // Integer.parseInt throws on a non-numeric tag id.
            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(tagTextView.getTag() instanceof TagInfo))
                        return;
                    TagInfo tagInfo = (TagInfo) tagTextView.getTag();

                    // A fixed node id is appended to PathAnalysis before the activity starts.
                    PathAnalysis.append(17891338L);

                    Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                    if (cInfo == null || tagInfo.getTagId() != cInfo.getTagId()) {
                        intent.putExtra("EXTRA_TAG_ID", Integer.parseInt(tagInfo.getTagId()));
                        intent.putExtra("EXTRA_TAG_NAME", tagInfo.getKeywords());
                    } else {
                        if (tagInfo.getTagRequest() == 0) {
                            intent.putExtra("EXTRA_CATE_ID", getAppInfo().getFileType());
                            intent.putExtra("EXTRA_CATE_NAME", getActivity().getString(R.string.ebook));
                            intent.putExtra("EXTRA_TAG_NAME", tagInfo.getKeywords());
                            intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", 0);
                            intent.putExtra("EXTRA_IS_HOT", true);
                        } else {
                            intent.putExtra("EXTRA_CATE_ID", Integer.parseInt(tagInfo.getTagId()));
                            intent.putExtra("EXTRA_CATE_NAME", tagInfo.getKeywords());
                        }
                        if (getAppInfo().getFileType() == 2) {
                            intent.putExtra("EXTRA_SOFT_TYPE", 2);
                        } else {
                            intent.putExtra("EXTRA_SOFT_TYPE", 1);
                        }
                    }
                    getActivity().startActivity(intent);
                }
            });

            mTags.addView(tagTextView);
        }
    }

    /**
     * Rebuilds the strip from scratch: all children are removed first, and the method returns
     * early, leaving the strip empty, when there is no AppInfo or no thumbnail. Wi-Fi thumbnails
     * fall back to the normal list when absent. The video list is matched by index, and an entry
     * with a non-empty URL makes that tile a video.
     */
    private void updateScreenThumbView() {
        if (null == mScreenThumbView) {
            return;
        }

        mScreenThumbView.removeAllViews();
        AppInfo appInfo = getAppInfo();
        if (appInfo == null) {
            return;
        }
        List<String> thumbs = appInfo.getThumbnails();
        if (thumbs == null || thumbs.size() <= 0) {
            return;
        }

        List<String> wifiThumbs = appInfo.getThumbnailsWIFI();
        if (wifiThumbs == null || wifiThumbs.size() <= 0) {
            wifiThumbs = thumbs;
        }
        List<VideoInfo> listVideoUrl = appInfo.getThumbnailsVideoUrl();
        int thumbSize = thumbs.size();
        int videoNum = 0;
        /* 做历史版本渐渐兼容需求，使得缩略图显示能够在字段缺失，或者只有一项的情况下正常显示 */
        if (listVideoUrl == null) {
            // With no video list, one empty VideoInfo per thumbnail gives every index an entry and
            // counts none as video.
            listVideoUrl = new ArrayList<VideoInfo>();
            for (String item : thumbs) {
                listVideoUrl.add(new VideoInfo());
            }
        } else {
            // Counts video entries among the first thumbSize positions. Example: 5 thumbnails with
            // video URLs [v, "", v] give videoNum 2, so the viewer arrays below hold 3 images.
            for (int i = 0; i < listVideoUrl.size() && i < thumbSize; ++i) {
                if (!StringUtils.isEmpty(listVideoUrl.get(i).getUrl()))
                    videoNum++;
            }
        }
        if (mThumbHolderCache == null) {
            mThumbHolderCache = new ArrayList<AppThumbnailHolder>();
        }
        int thumbnailsVerticalPadding = getActivity().getThemeDimensionPixel(
                R.dimen.detail_screen_thumb_vertical_padding);
        final int horizontalPadding = getActivity().getThemeDimensionPixel(
                R.dimen.detail_screen_thumb_horizontal_padding);
        // Three tiles fit across the portrait width after side padding and the gaps between tiles.
        // Example: 1080 - 2*24 - 2*12 = 1008, so each tile is 336 wide and 561 tall.
        int contentWidth = getActivity().getPortScreenWidth()
                - getActivity().getDimensionPixel(R.dimen.detail_detail_screen_thumb_padding) * 2
                - thumbnailsVerticalPadding * 2;
        final int screenshotsWidth = contentWidth / 3;
        int screenshotsHeigth = (int) (screenshotsWidth * SCREEN_THUMBNAILS_RATE);

        // The first preSize indices reuse cached holders and re-bind their data. Indices past that
        // create new holders and append them to the cache.
        final int preSize = mThumbHolderCache.size();
        String[] thumbStr = new String[thumbs.size() - videoNum];
        String[] thumbWifiStr = new String[thumbs.size() - videoNum];
        String[] screenStr = new String[thumbs.size() - videoNum];
        String[] screenWifiStr = new String[thumbs.size() - videoNum];


        /* 解析下载的缩略图地址，缩略图地址中含有视频地址和非视频地址。 */
        int j = 0;
        int thumbSiz = thumbs.size();
        int thumUrlSiz = listVideoUrl.size();

        // 获取软件大图，没有则用缩略图代替
        List<String> screens = appInfo.getScreenshots();
        List<String> screenWifiS = appInfo.getScreenShotsWIFI();
        for (int i = 0; i < thumbSiz; i++) {
            String thumb = thumbs.get(i);
            // 非视频项加入大图浏览列表
            if ((thumUrlSiz <= i || StringUtils.isEmpty(listVideoUrl.get(i).getUrl())) && j < thumbStr.length) {
                thumbStr[j] = thumbs.get(i);
                thumbWifiStr[j] = wifiThumbs.size() > i ? wifiThumbs.get(i) : thumbs.get(i);
                if (screens != null && screenWifiS != null && screens.size() > 0 && screenWifiS.size() > 0) {
                    screenStr[j] = screens.get(i);
                    screenWifiStr[j] = screenWifiS.get(i);
                } else {
                    screenStr[j] = thumbs.get(i);
                    screenWifiStr[j] = screenStr[j];
                }
                j++;
            }
            // Null only when the Wi-Fi list is shorter than the thumbnail list, because an empty
            // Wi-Fi list was already replaced by the thumbnails.
            final String wifiThumb = wifiThumbs.size() > i ? wifiThumbs.get(i) : null;

            final VideoInfo videoInfo = listVideoUrl.size() > i ? listVideoUrl.get(i) : null;
            // 支持视频功能是提供视频的地址
            AppThumbnailHolder holder;
            if (i < preSize) {
                holder = mThumbHolderCache.get(i);
                holder.setData(thumb);
                holder.setDataWifiPicAndVideoUrl(wifiThumb, videoInfo);
            } else {
                // The click listener is created only with a new holder and captures this call's
                // viewer arrays. A video tile opens VideoActivity with a BannerVideoInfo built
                // from its VideoInfo plus this app's package and id. An image tile opens
                // ScreenshotsActivity with its image-only position, the arrays, and its on-screen
                // location and size. overridePendingTransition(0, 0) turns off the default window
                // animation. GIF thumbnails are ignored.
                holder = new AppThumbnailHolder(getActivity(), thumb, wifiThumb, videoInfo,
                        new AppThumbnailHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AppThumbnailHolder result) {
                        if (getActivity() == null)
                            return;
                        // 支持点击播放视频功能
                        if (result.isVideoUrl()) {
                            getActivity().postVideoClick();
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            VideoInfo videoInfo = result.getVideoInfo();
                            BannerVideoInfo bannerVideoInfo = new BannerVideoInfo();
                            bannerVideoInfo.setmTitle(videoInfo.getTitle());
                            bannerVideoInfo.setmVideoUrl(videoInfo.getUrl());
                            bannerVideoInfo.setOrientation(videoInfo.getOrientation());
                            bannerVideoInfo.setmVideoId(videoInfo.getmVideoId());
                            bannerVideoInfo.setmPkgName(getAppInfo().getPackageName());
                            bannerVideoInfo.setmAppId(getAppInfo().getAppid());
                            intent.putExtra("EXTRA_VIDEO_INFO", bannerVideoInfo);
                            getActivity().startActivity(intent);
                        } else {
                            // if click gif thumbnail item, not to show
                            if (ImageUtils.isGifThumbnail(wifiThumb)) {
                                return;
                            }
                            int[] location = new int[2];
                            result.getRootView().getLocationOnScreen(location);
                            Intent intent = new Intent(getActivity(), ScreenshotsActivity.class);
                            intent.putExtra("EXTRA_POS", result.getExcludeVideoPos());
                            intent.putExtra("EXTRA_THUMBS", thumbStr);
                            intent.putExtra("EXTRA_THUMBS_WIFI", thumbWifiStr);
                            // 软件大图
                            intent.putExtra("EXTRA_3G_PIC", screenStr);
                            intent.putExtra("EXTRA_WIFI_PIC", screenWifiStr);
                            intent.putExtra("EXTRA_LOCATION_X", location[0]);
                            intent.putExtra("EXTRA_LOCATION_Y", location[1]);
                            intent.putExtra("EXTRA_SIZE_WIDTH", result.getRootView().getMeasuredWidth());
                            intent.putExtra("EXTRA_SIZE_HEIGHT",
                                    result.getRootView().getMeasuredHeight());
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                });
                mThumbHolderCache.add(holder);
            }

            // j has already moved past this tile if it is an image, so j - 1 is its index in the
            // viewer arrays. Example: thumbnails [video, image, image] give the images 0 and 1,
            // and the video -1.
            holder.setPosition(i);
            holder.setExcludeVideoPos(j - 1);
            holder.loadImages();

            LinearLayout.LayoutParams sreParames = new LinearLayout.LayoutParams(screenshotsWidth, screenshotsHeigth);
            // All tiles get horizontalPadding as top margin. Every tile except the last also gets
            // a right margin of thumbnailsVerticalPadding, so no gap trails the last one.
            if (i == thumbSize - 1) {
                sreParames.setMargins(0, horizontalPadding, 0, 0);
            } else {
                sreParames.setMargins(0, horizontalPadding, thumbnailsVerticalPadding, 0);
            }
            mScreenThumbView.addView(holder.getRootView(), sreParames);
        }
        // The strip is built either way, but it is hidden whenever the show-icons setting is off.
        if (!SettingsManager.getInstance(getActivity()).isShowIcon())
            mScreenThumbLayout.setVisibility(View.GONE);
        else
            mScreenThumbLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Releases every cached holder and empties the cache, so a later updateScreenThumbView creates
     * fresh holders.
     */
    public void releaseScreenThumb() {
        if (mThumbHolderCache != null && mThumbHolderCache.size() > 0) {
            int N = mThumbHolderCache.size();
            for (int i = 0; i < N; ++i) {
                mThumbHolderCache.get(i).release();
            }
            mThumbHolderCache.clear();

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Several ids are shared between a label and its link, and only the
        // views that got this listener reach here.
        switch (v.getId()) {
            case R.id.relative_anxiaozhi:
                viewMore(VIEW_MORE_TYPE_ANXIAOZHI);
                break;
            case R.id.linear_detail:
                viewMore(VIEW_MORE_TYPE_INTRO);
                break;
            case R.id.txt_permission:
                // The permission list is cast to ArrayList of Parcelable, so getPermissions must
                // return an ArrayList of Parcelable elements, or the cast throws.
                Intent permissionIntent = new Intent(getActivity(), DetailPermissionActivity.class);
                permissionIntent.putParcelableArrayListExtra("EXTRA_PERMISSION_LIST",
                        (ArrayList<? extends Parcelable>) getAppInfo().getPermissions());
                permissionIntent.putExtra("APP_EXTRA_INFO", extraInfo);
                getActivity().startActivity(permissionIntent);
                break;
            case R.id.txt_author:
                // 同作者 path
                if (!isResume) {
                    return;
                }
                PathAnalysis.append(17891330L);
                Intent authorIntent = new Intent(getActivity(), SameAuthorActivity.class);
                authorIntent.putExtra("EXTRA_DATA_TYPE", 2);
                authorIntent.putExtra("EXTRA_DATA", getAppInfo());
                getActivity().startActivity(authorIntent);
                break;
            case R.id.txt_privacy:
                // 隐私政策
                Intent privacyIntent = new Intent(getActivity(), WebPageActivity.class);
                privacyIntent.putExtra("EXTRA_URL", getAppInfo().getPrivacyLink());
                privacyIntent.putExtra("EXTRA_TITLE", 13);
                getActivity().startActivity(privacyIntent);
                break;
            case R.id.feedback_online:
                // 在线反馈
                Intent feedBackIntent = new Intent(getActivity(), FeedbackCommitActivity.class);
                feedBackIntent.putExtra("EXTRA_PKG", getAppInfo().getPackageName());
                feedBackIntent.putExtra("EXTRA_AID", getAppInfo().getAid());
                getActivity().startActivity(feedBackIntent);
                break;
            case R.id.history_version:
                Intent historyIntent = new Intent(getActivity(), DetailHistoryActivity.class);
                historyIntent.putExtra("EXTRA_DATA", getAppInfo());
                getActivity().startActivity(historyIntent);
                break;
            case R.id.complaint:
                // 举报
                Intent harmIntent = new Intent(getActivity(), HarmReportActivity.class);
                harmIntent.putExtra("app_id", getActivity().getAppInfo().getAid());
                getActivity().startActivity(harmIntent);
                break;
        }
    }
    /**
     * Moves the list to pos at once and records it as the target. After 550 ms the target returns
     * to -1, and onScroll again reports whatever item is on top. Example: scrollToPosView(3)
     * selects only page 3 while the jump settles.
     */
    public void scrollToPosView(final int pos) {
        if (mScrollView == null)
            return;

        scrollPos = pos;
        mScrollView.setSelection(pos);
        // 延迟后清除滚动目标位置
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollPos = -1;
            }

        }, 550);
    }

    /**
     * View-more types; viewMore acts only on VIEW_MORE_TYPE_INTRO.
     */
    private static final int VIEW_MORE_TYPE_HISTORY = 1;
    private static final int VIEW_MORE_TYPE_INTRO = 2;
    private static final int VIEW_MORE_TYPE_ANXIAOZHI = 3;

    /**
     * Toggles the description. Expanding removes the line limit, saves mCurrentY in the
     * description's tag, shows the contact layout, rotates the toggle and hides the OSAE tags.
     * Collapsing reverses that and scrolls to the top when the saved offset is 0 or more. The
     * toggle's tag starts false, so the first call always expands, which guarantees the int tag
     * exists before the collapse branch reads it.
     */
    private void viewMore(int flag) {
        if (flag == VIEW_MORE_TYPE_INTRO) {
            if (mTxtExpandCollapse.getTag().equals(true)) {

                mTxtDescription.setMaxLines(3);
                if ((int) (mTxtDescription.getTag()) >= 0) {
                    scrollToPosView(0);
                }
                mAppMsgLayout.setVisibility(View.GONE);
                mTxtExpandCollapse.setRotate(false);
                mTxtExpandCollapse.setTag(false);
                if (mAppOsaeHolder != null) {
                    mAppOsaeHolder.setTagsVisible(true);
                }
            } else {
                mTxtDescription.setMaxLines(Integer.MAX_VALUE);
                // 保存当前列表顶部条目被遮挡的高度
                mTxtDescription.setTag(mCurrentY);
                mAppMsgLayout.setVisibility(View.VISIBLE);
                mTxtExpandCollapse.setRotate(true);
                mTxtExpandCollapse.setTag(true);
                if (mAppOsaeHolder != null) {
                    mAppOsaeHolder.setTagsVisible(false);
                }
            }
        }
    }


    @Override
    public int getDetailOpNode() {
        return android.R.raw.nodomain;
    }

    @Override
    public int getDetailUiNode() {
        return android.R.bool.config_sendPackageName;
    }

    /**
     * Gift observers are registered again on every resume. Pause leaves them registered, and only
     * onActivityFinish unregisters them.
     */
    @Override
    public void onActivityResume() {
        isResume = true;
        if (mGiftHolder != null)
            mGiftHolder.registerObservers();
    }

    @Override
    public void onActivityPause() {
        isResume = false;
    }

    @Override
    public void onActivityConfigurationChanged(boolean hasConfigrationected) {

    }

    /**
     * Undoes the constructor's five registrations and the adapter's observation, releases the
     * screenshot holders and the gift observers, then lets the base view finish its cleanup.
     */
    @Override
    public void onActivityFinish() {
        DownloadManager.getInstance(getActivity()).unregisterDownloadObserver(this);
        AppManager.getInstance(getActivity()).unregisterPackageObserver(this);
        AppManager.getInstance(getActivity()).unregisterAppUpdateObserver(this);
        AppManager.getInstance(getActivity()).unregisterDeltaUpdateObserver(this);
        DownloadManager.getInstance(getActivity()).unregisterInstallObserver(this);
        if (mFeedAdapter != null)
            mFeedAdapter.stopObserveAppState();
        releaseScreenThumb();
        if (mGiftHolder != null)
            mGiftHolder.unregisterObservers();
        super.onActivityFinish();
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent intent) {
        // The gift holder gets the result only when the app has at least one gift, so getGiftList
        // must not be null here. The feed adapter always gets the result.
        if(mGiftHolder != null && getAppInfo().getGiftList().size()>0){   
            mGiftHolder.onActivityResult(requestCode, resultCode, intent);
        }
        if (mFeedAdapter != null) {
            mFeedAdapter.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onInformingUpdateCountChanged(int cnt) {

    }

    /**
     * On a refresh of type 200 it posts to the UI thread and redraws recyclerView's adapter, if a
     * recycler view is set by then. Every other type is ignored.
     */
    class UserDownOtherListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {

        }

        @Override
        public void onCacheRefreshed(int type, Object... obj) {
            if (type != 200 || getActivity() == null)
                return;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null)
                        ((MarketRecyclerViewAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * On a refresh of type 200 it takes outParams[1] as the new AppDetailExtraInfo and rebuilds
     * the UI on the UI thread. The second out parameter must therefore be of that type.
     */
    class DetailsCacheListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {

        }

        @Override
        public void onCacheRefreshed(int type, final Object... outParams) {
            if (type != 200 || getActivity() == null)
                return;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    extraInfo = (AppDetailExtraInfo) outParams[1];
                    refreshUI();
                }
            });
        }

    }

    /**
     * Refreshes the button state only for a download belonging to this app.
     */
    @Override
    public void onDownloadCreated(DownloadInfo info) {
        if (getActivity() == null)
            return;
        if (getAppInfo().getAid() == info.getAid() && getDetailsGroup() != null)
            getDetailsGroup().refreshState(true);
    }

    /**
     * With root quick install on, state 5 refreshes state and size no matter which apps changed,
     * and returns. Otherwise the state is refreshed only when this app's aid is listed. The size
     * is refreshed in both cases.
     */
    @Override
    public void onDownloadStateChanged(long[] aids, int state, int deltaState) {
        DetailsGroup detailsGroup = getDetailsGroup();
        if (detailsGroup == null || getActivity() == null) return;
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        if (settingsManager.isRootQuickInstall() &&
                state == 5) {
            detailsGroup.refreshState(true);
            detailsGroup.refreshAppSize();
            return;
        }
        if (aids != null) {
            for (long aid : aids) {
                if (aid == getAppInfo().getAid()) {
                    detailsGroup.refreshState(true);
                }
            }
        }

        detailsGroup.refreshAppSize();
    }

    /**
     * Progress events for this app refresh the state with false, where the other events pass true.
     */
    @Override
    public void onDownloadProgressed(long aid, long curSize, long totalSize) {
        DetailsGroup detailsGroup = getDetailsGroup();
        if (detailsGroup == null)
            return;
        if (aid == getAppInfo().getAid())
            detailsGroup.refreshState(false);
    }

    /**
     * Unlike onDownloadStateChanged, aids is not checked for null here, so callers must pass an
     * array. The size is refreshed after any deletion.
     */
    @Override
    public void onDownloadDeleted(long[] aids) {
        DetailsGroup detailsGroup = getDetailsGroup();
        if (detailsGroup == null)
            return;

        int N = aids.length;
        for (long aid : aids) {
            if (aid == getAppInfo().getAid())
                detailsGroup.refreshState(true);
        }
        detailsGroup.refreshAppSize();
    }

    /**
     * Ignores null or nameless packages and a repeat of the last applied event. For this app's
     * package it checks whether the app can be launched, refreshes the state, grabs a code when
     * the activity allows it and the installed version matches, posts refreshUI to the UI thread,
     * continues the gift holder's pending step, and stores the event in mOldInfo.
     */
    @Override
    public void onPackageAdded(final PackageInfo info, boolean update) {
        DetailsGroup detailsGroup = getDetailsGroup();
        final AppDetailsActivity activity = getActivity();
        if (detailsGroup == null || activity == null || info == null
                || StringUtils.isEmpty(info.packageName))
            return;

        if (mOldInfo != null && info.packageName.equals(mOldInfo.packageName))
            if (mOldInfo.versionCode == info.versionCode)
                return;

        if (getAppInfo().getPackageName().equals(info.packageName)) {
            detailsGroup.checkCanLaunch();
            if (getAppInfo().getPackageName().equals(info.packageName)) {
                detailsGroup.refreshState(true);

                if (activity.canGrabActivate() && info.versionCode == getAppInfo().getAppVersionCode()) {
                    detailsGroup.grabCode();
                }
            }
            activity.post(new Runnable() {
                @Override
                public void run() {
                    refreshUI();
                }
            });

            if (mGiftHolder != null) {
                mGiftHolder.onPackageAddContinue();
            }
            mOldInfo = info;
        }
    }

    /**
     * Refreshes the state when this app's package is removed, and forgets mOldInfo for that
     * package, so a reinstall of the same version is not dropped as a repeat.
     */
    @Override
    public void onPackageRemoved(String pkgName, boolean update) {
        DetailsGroup detailsGroup = getDetailsGroup();
        if (detailsGroup == null)
            return;
        if (StringUtils.isEmpty(pkgName))
            return;
        if (pkgName.equals(getAppInfo().getPackageName()))
            detailsGroup.refreshState(true);

        if (mOldInfo != null && pkgName.equals(mOldInfo.packageName))
            mOldInfo = null;

    }

    /**
     * Serves images from the memory cache only for the stored QQ or phone URL and returns null for
     * any other key. param must not be null, since equals is called on it.
     */
    @Override
    public Drawable getCachedImage(Object param) {
        if (!(param.equals(dataPref.getCQQURL()) || param.equals(dataPref.getCPhoneURL()))) {
            return null;
        }
        return ImageMemCache.getIcon(param);
    }

    @Override
    public void onLoadComplete(Object param, Drawable image) {

    }

    /**
     * param must be a String, or the cast throws. For the stored QQ or phone URL the file name is
     * the key's hashCode in decimal, for example -12345 becomes "-12345". A local copy is tried
     * first, then a download. Any other key returns null.
     */
    @Override
    public Drawable loadInBackground(Object param) {
        String url = (String) param;
        if (!TextUtils.isEmpty(url)) {
            if (param.equals(dataPref.getCQQURL()) || param.equals(dataPref.getCPhoneURL())) {
                String fileName = String.valueOf(param.hashCode());
                Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
                if (d != null) {
                    return d;
                }
                if (param.equals(getAppInfo().getPackageName())) {
                    return null;
                }
                d = AsyncImageLoader.downloadImage(getActivity(), fileName, url, false);
                return d;
            }
        }
        return null;
    }

    /**
     * Loading proceeds only when the show-icons setting is on.
     */
    @Override
    public boolean onLoadStart(Object param) {
        boolean d = shouldDisplayImages();
        return d;
    }

    public boolean shouldDisplayImages() {
        boolean d = SettingsManager.getInstance(getActivity()).isShowIcon();
        return d;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Nothing to do here: on a click of the current tab DetailsGroup itself scrolls this list
     * with scrollToPosView.
     */
    @Override
    public void currentTabClicked() {
    }

    /**
     * A change in delta-update availability only alters the displayed size, so only that is
     * refreshed.
     */
    @Override
    public void onDeltaUpdatableChange(boolean isSuccess) {
        DetailsGroup detailsGroup = getDetailsGroup();
        if (detailsGroup == null)
            return;
        detailsGroup.refreshAppSize();
    }

    /**
     * After an update check both the size and the button state are refreshed, since either may
     * differ.
     */
    @Override
    public void onAppUpdateChecked(int updateCnt, int curAppState, String curAppVersionName,
                                   boolean deltaUpdatable) {
        DetailsGroup detailsGroup = getDetailsGroup();
        if (detailsGroup == null)
            return;
        detailsGroup.refreshAppSize();
        detailsGroup.refreshState(true);
    }

    @Override
    public void onInstallStart(long aid) {
        getDetailsGroup().refreshState(true);
    }

    /**
     * Delayed installs do not refresh the state when they end, only immediate ones do.
     */
    @Override
    public void onInstallEnd(long aid, boolean isDelayedInstall) {
        if (!isDelayedInstall)
            getDetailsGroup().refreshState(true);
    }

    @Override
    public void onInstallCancel(long aid) {
        getDetailsGroup().refreshState(true);

    }


    /**
     * Lightweight tag view that draws its text one character at a time and wraps when the next
     * character would pass the display width minus padding. Its paint color follows a
     * ColorStateList as the pressed and other states change.
     */
    class DrawTextView extends View {
        private String txt;
        private Rect rect = new Rect();
        private Paint mPaint = new Paint();
        private ColorStateList mTextColor;
        private int mCurTextColor;

        public DrawTextView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
            // Starts with detail_theme_color. The first drawable-state change switches to the
            // color taken from mTextColor.
            mPaint.setColor(mCurTextColor = getActivity().getColorRes(R.color.detail_theme_color));
        }

        public void setTxt(String t) {
            txt = t;
            invalidate();
        }

        public void setTxtSize(float ts) {
            mPaint.setTextSize(ts);
        }

        /**
         * A null list is ignored. drawableStateChanged uses mTextColor without a check, so this
         * must be called with a non-null list before the view gets a state change; refreshTag does
         * so before adding the view.
         */
        public void setTxtColorState(ColorStateList color) {
            if (null == color)
                return;
            mTextColor = color;
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            // Uses 0, transparent, when no state in the list matches.
            int color = mTextColor.getColorForState(getDrawableState(), 0);
            if (color != mCurTextColor)
                mCurTextColor = color;
            mPaint.setColor(mCurTextColor);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            String text = txt.replaceAll("\n", "\r\n");
            if (text == null) return;
            char[] chars = text.toCharArray();
            float txtLeft = getPaddingLeft();
            float txtRight = getPaddingRight();
            float txtTop = getPaddingTop();
            // The wrap width comes from the whole display, not from the view's own measured width.
            float width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - txtLeft - txtRight - 0 - 0;
            float sumWidth = 0;
            float height;
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            int line = 0;
            Drawable ninePatchDrawable = getBackground();
            if (null != ninePatchDrawable)
                ninePatchDrawable.getPadding(rect);
            height = fm.bottom - fm.top;
            for (int i = 0; i < chars.length; ++i) {
                float ch_width = mPaint.measureText(chars, i, 1);
                if (chars[i] == '\n') {
                    ++line;
                    sumWidth = 0;
                } else {
                    if (width - sumWidth < ch_width) {
                        sumWidth = 0;
                        ++line;
                    }

                    canvas.drawText(chars, i, 1, rect.left + txtLeft + sumWidth, rect.top + txtTop + height / 2 + line
                            * height + getActivity().dip2px(4), mPaint);
                    sumWidth += ch_width;
                }
            }
        }

        /**
         * A spec value of 0 means UNSPECIFIED with size 0; it is replaced by an EXACTLY spec built
         * from the layout params. For a non-exact width the text is measured as one line: text
         * width plus horizontal padding, and line height plus vertical padding. AT_MOST clamps
         * both to the available size. Example: 100 px of text with 8 px padding on each side
         * measures 116 wide.
         */
        @Override
        protected void onMeasure(int width, int height) {
            if (0 == width)
                width = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY);
            if (0 == height)
                height = MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY);

            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float row_h = fm.bottom - fm.top;
            int measureWidth = MeasureSpec.getSize(width);
            int widthMode = MeasureSpec.getMode(width);
            int measureHeight = MeasureSpec.getSize(height);
            if (widthMode != MeasureSpec.EXACTLY) {
                int textWidth = (int) mPaint.measureText(txt) + getPaddingLeft() + getPaddingRight();
                int textHeight = (int) Math.ceil(row_h) + getPaddingBottom() + getPaddingTop();
                if (widthMode == MeasureSpec.AT_MOST) {
                    measureWidth = Math.min(textWidth, measureWidth);
                    measureHeight = Math.min(measureHeight, textHeight);
                } else {
                    measureWidth = textWidth;
                    measureHeight = textHeight;
                }
            }
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

    /**
     * Scroll offset of the center view itself, not the list's scroll position.
     */
    public int getContentScrollY() {
        return mChildCenterView.getScrollY();
    }

    /**
     * Adapter for the feed below the headers. Its single placeholder item becomes
     * AsynLoadingContentHolder, which fetches the first batch and calls setData, and later pages
     * come from getNextPageData. It adds module-title wrappers, gift banners and news and raider
     * holders, and it drives the gift obtain, reserve and use flows.
     */
    public class DetailFeedAdapter extends FeaturedAppInfoListAdapter
            implements GiftManager.ObtainGiftObsever, AppManager.PackageObserver,
            PreferenceManager.OnActivityResultListener, GiftManager.GiftDataChangeObserver,
            BannerAppGiftHolder.OnOperationClickListener {
        /**
         * Set in the constructor, where the activity is also added to GiftManager as a foreground
         * activity. Several callbacks check isForgroundActivity before showing anything.
         */
        protected GiftManager mGiftManager;
        /**
         * Set by clickRefresh and cleared by the next getNextPageData, so only the first request
         * after a manual refresh carries the extra path suffix.
         */
        private boolean clickRefreshed = false;

        public DetailFeedAdapter(MarketBaseActivity a, List<FeaturedAppInfo> items, List<BannerInfo> banners, ListView listView, PageGroup pageGroup) {
            super(a, items, banners, listView, pageGroup, null);
            mGiftManager = GiftManager.getInstance(a);
            mGiftManager.addForgrounActivity(a);
        }

        /**
         * Records how far the top child is scrolled out of view, and reports the first visible
         * item to the group as the selected page unless a programmatic scroll is heading
         * elsewhere.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            View topView = view.getChildAt(0);
            if (topView != null)
                mCurrentY = -topView.getTop();
            if (firstVisibleItem == scrollPos || scrollPos == -1) {
                AppIntroductionView.this.getDetailsGroup().selectPage(firstVisibleItem);
            }
        }

        /**
         * A null item in a page marks the data with mHasNull and keeps paging enabled. isHasMore
         * then stays true until getNextPageData clears the mark.
         */
        @Override
        protected boolean filterItem(FeaturedAppInfo item) {
            // 标记空数据项，并保留加载更多
            if (item == null) {
                mHasNull = true;
                setHasMore(true);
            }
            return super.filterItem(item);
        }

        @Override
        protected boolean isHasMore(int realCount, int itemCount) {
            return super.isHasMore(realCount, itemCount) || mHasNull;
        }

        /**
         * Five extra types, matching the five VIEW_TYPE constants from 52 to 56 declared below.
         */
        @Override
        protected int getItemViewTypeCount() {
            return super.getItemViewTypeCount() + 5;
        }

        /**
         * Module-title wrapper: the holder is reused when the recycled item already is one.
         * returnRealType is set true while super.getHolder builds the inner content holder, so
         * getBannerType returns the content's own type for it. It is reset to false so the list
         * row keeps the module type. When isChangeTabName is set and the theme has at least 5
         * titles, the title at index 4 replaces the default.
         */
        @Override
        protected ImageItem getHolder(int index, ImageItem item) {
            if (index < 0 || index >= getItemCount())
                return null;
            int viewType = getContentItemViewType(index);
            if (viewType == VIEW_TYPE_MOUDLE_HOLDER) {
                BannerInfo moreModuleInfo = (BannerInfo) getItem(index);
                BannerMoudleNameHolder holder;
                if (item instanceof BannerMoudleNameHolder) {
                    holder = (BannerMoudleNameHolder) item;
                } else {
                    holder = new BannerMoudleNameHolder(getActivity(), moreModuleInfo, this);
                }
                holder.setData(moreModuleInfo);
                moreModuleInfo.setReturnRealType(true);
                holder.addContentHolder(super.getHolder(index, null));
                holder.setAppInfo(AppIntroductionView.this.getAppInfo());
                holder.setupHolder();
                if (AppIntroductionView.this.isChangeTabName() && AppIntroductionView.this.getDetailTheme() != null
                        && AppIntroductionView.this.getDetailTheme().getModelTitles() != null) {
                    List<String> modelTitles = AppIntroductionView.this.getDetailTheme().getModelTitles();
                    if (modelTitles.size() >= 5) {
                        holder.changeTitleName(modelTitles.get(4));
                    }
                }
                moreModuleInfo.setReturnRealType(false);
                return holder;
            } else {
                return super.getHolder(index, item);
            }
        }

        /**
         * Backup list passed to both the first-batch protocol and the paging protocol, so both
         * requests work on the same list.
         */
        private List<AppInfo> mBackupList = new ArrayList<>(); // 双流相交共存用

        @Override
        protected CharSequence getCenterInfoText(int index, AppInfo item) {
            return AppManager.getDownloadSizeText(this.getActivity(),
                    item.getAppSize(),
                    item.getAid(), item.getPackageName(),
                    item.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int index, AppInfo item) {
            return item.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
        }

        /**
         * Filled by the first-batch request in AsynLoadingContentHolder and then handed to
         * setData. mOffset is shared by that request and by the paging protocol's output.
         */
        private List<FeaturedAppInfo> mFeaturedAppList = new ArrayList<FeaturedAppInfo>();
        private AtomicInteger mOffset = new AtomicInteger(0);

        /**
         * Gift banners become BannerAppGiftHolder, reused when the recycled item matches. Banner
         * type 47 becomes the loading holder, 48 a news holder and 49 a raider holder. Every other
         * item goes to the parent adapter.
         */
        @Override
        protected ImageItem getItemHolder(int index, ImageItem item) {
            Object obj = getItem(index);
            if (obj instanceof BannerAppGiftInfo) {
                BannerAppGiftInfo bannerAppGiftInfo = (BannerAppGiftInfo) obj;
                BannerAppGiftHolder holder;
                if (item instanceof BannerAppGiftHolder) {
                    holder = (BannerAppGiftHolder) item;
                } else {
                    holder = new BannerAppGiftHolder(getActivity(), bannerAppGiftInfo, this, bannerAppGiftInfo.getAppInfo());
                    holder.setOnOperationClickListener(this);
                }
                holder.setData(bannerAppGiftInfo, bannerAppGiftInfo.getAppInfo());
                holder.setPosition(index);
                holder.setupHolder();
                holder.setTopLineVisible(getNeedTop(index));

                return holder;
            }
            if (obj instanceof BannerInfo) {
                BannerInfo info = (BannerInfo) obj;
                if (47 == info.getType()) {
                    AsynLoadingContentHolder contentHolder;
                    if (item instanceof AsynLoadingContentHolder) {
                        contentHolder = (AsynLoadingContentHolder) item;
                    } else {
                        contentHolder = new AsynLoadingContentHolder(getActivity(), obj);
                    }
                    return contentHolder;
                } else if (48 == info.getType()) {
                    return getNewsHolder(index, item);
                } else if (49 == info.getType()) {
                    return getRaidersHolder(index, item);
                } else {
                    return super.getItemHolder(index, item);
                }
            } else {
                return super.getItemHolder(index, item);
            }
        }

        /**
         * Returns null when the item is not an AreaItemInfo. A recycled holder is re-bound with
         * setData, and a new one also receives this screen's AppInfo.
         */
        public ImageItem getNewsHolder(int index, ImageItem item) {
            Object obj = getItem(index);
            if (!(obj instanceof AreaItemInfo)) {
                return null;
            }
            AppIntroductionNewsHolder holder;
            AreaItemInfo areaItemInfo = (AreaItemInfo) obj;
            if (item instanceof AppIntroductionNewsHolder) {
                holder = (AppIntroductionNewsHolder) item;
                holder.setData(areaItemInfo, null);
            } else {
                holder = new AppIntroductionNewsHolder(getActivity(), areaItemInfo, AppIntroductionView.this.getAppInfo());
            }
            holder.setPosition(index);
            holder.setupHolder();
            return holder;
        }

        /**
         * Same pattern as getNewsHolder, for raider items.
         */
        public ImageItem getRaidersHolder(int index, ImageItem item) {
            Object obj = getItem(index);
            if (!(obj instanceof AreaItemInfo)) {
                return null;
            }
            AppIntroductionRaiderHolder holder;
            AreaItemInfo areaItemInfo = (AreaItemInfo) obj;
            if (item instanceof AppIntroductionRaiderHolder) {
                holder = (AppIntroductionRaiderHolder) item;
                holder.setData(areaItemInfo, null);
            } else {
                holder = new AppIntroductionRaiderHolder(getActivity(), areaItemInfo, AppIntroductionView.this.getAppInfo());
            }
            holder.setPosition(index);
            holder.setupHolder();
            return holder;
        }

        /**
         * 多应用推荐回调
         */
        @Override
        public ImageItem getBannerMultipleAppHolder(int index, ImageItem item) {
            // The cast requires the parent to return a BannerMultipleRecommendAppHolder for this
            // index. The holder also receives this screen's AppInfo.
            ImageItem holder = super.getBannerMultipleAppHolder(index, item);
            ((BannerMultipleRecommendAppHolder) holder).setAppInfo(AppIntroductionView.this.getAppInfo());
            return holder;
        }


        /**
         * Always false, so the topic and scan holders below never draw a bottom divider line.
         */
        public boolean isBottomDividerVisible() {
            //如果Item是屏幕最底部那行，底部是否显示分割线，true显示；否则反之
            return false;
        }

        @Override
        public ImageItem getNewStyleTopicHolder(int index, ImageItem item) {
            // 隐藏分割线
            ImageItem holder = super.getNewStyleTopicHolder(index, item);
            ((NewStyleTopicInfoHolder) holder).setBottomLineVisible(isBottomDividerVisible());

            return holder;
        }

        @Override
        public ImageItem getBannerScanInnerSinglePic(int index, ImageItem item) {
            // 隐藏分割线
            BannerScanInnerSinglePicHolder holder = (BannerScanInnerSinglePicHolder) super.getBannerScanInnerSinglePic(index,
                    item);
            // Hides the holder's own top and bottom views and sets centre margins of 9 dp and 10
            // dp; the three-picture variant below uses 6 dp and 9 dp.
            holder.setTopViewVisible(false);
            holder.setBottomViewVisible(false);
            holder.setCenterViewMargin(getActivity().dip2px(9), getActivity().dip2px(10));
            holder.setBottomLineVisible(isBottomDividerVisible());

            return holder;
        }

        @Override
        public ImageItem getBannerScanInnerThreePic(int index, ImageItem item) {
            // 隐藏分割线
            BannerScanInnerThreePicHolder holder = (BannerScanInnerThreePicHolder) super.getBannerScanInnerThreePic(index,
                    item);
            holder.setTopViewVisible(false);
            holder.setBottomViewVisible(false);
            holder.setCenterViewMargin(getActivity().dip2px(6), getActivity().dip2px(9));
            holder.setBottomLineVisible(isBottomDividerVisible());

            return holder;
        }

        /**
         * View-type values added by this adapter. Their number must stay equal to the +5 in
         * getItemViewTypeCount.
         */
        public static final int VIEW_TYPE_APP_GIFT_BANNER_HOLDER = 52;
        public static final int VIEW_TYPE_CONTENT_LOADING_HOLDER = 53;
        public static final int VIEW_TYPE_MOUDLE_HOLDER = 54;
        public static final int VIEW_TYPE_BANNER_NEWS = 55;
        public static final int VIEW_TYPE_BANNER_RAIDERS = 56;
        /**
         * Becomes true once the first eligible banner has been turned into a module-title row, so
         * only one banner claims a title by position.
         */
        private boolean firstGroupNameShown = false;
        /**
         * 标识是否有null数据接口
         */
        private boolean mHasNull = false;

        /**
         * When the parent returns -1, types 37, 47, 48 and 49 map to the local types. Then, unless
         * returnRealType is set or the banner is the loading placeholder: a banner already marked
         * as a module stays one; the first banner that is not type 9 or 43 becomes one and is
         * marked; a type-43 topic with a group name gets the module type without being marked.
         * Example: banners of types 9, 37, 5 in order leave 9 plain, make 37 a module, and leave 5
         * plain.
         */
        @Override
        protected int getBannerType(BannerInfo banner) {
            int bannerType = super.getBannerType(banner);
            if (bannerType == -1 && banner != null) {
                switch (banner.getType()) {
                    case 37: {
                        bannerType = VIEW_TYPE_APP_GIFT_BANNER_HOLDER;
                    }
                    break;
                    case 47: {
                        bannerType = VIEW_TYPE_CONTENT_LOADING_HOLDER;
                    }
                    break;
                    case 48: {
                        bannerType = VIEW_TYPE_BANNER_NEWS;
                    }
                    break;
                    case 49: {
                        bannerType = VIEW_TYPE_BANNER_RAIDERS;
                    }
                    break;
                    default: {
                    }
                    break;
                }
            }
            if (!banner.isReturnRealType() && bannerType != VIEW_TYPE_CONTENT_LOADING_HOLDER) {
                if (banner.getViewType() == VIEW_TYPE_MOUDLE_HOLDER || (!firstGroupNameShown && banner.getType() != 9
                        && banner.getType() != 43)) {
                    firstGroupNameShown = true;
                    banner.setViewType(VIEW_TYPE_MOUDLE_HOLDER);
                    bannerType = VIEW_TYPE_MOUDLE_HOLDER;
                } else if (banner.getType() == 43 && !StringUtils.isEmpty(((NewStyleTopicInfo) banner).getGroupName())) {
                    bannerType = VIEW_TYPE_MOUDLE_HOLDER;
                }
            }
            return bannerType;
        }

        /**
         * A module wrapper is unwrapped to its content holder before the parent refreshes it, so
         * the refresh reaches the inner banner.
         */
        @Override
        protected boolean handleRefreshBannerItem(
                ImageItem holder) {
            if (holder instanceof BannerMoudleNameHolder) {
                ImageItem contentHolder = ((BannerMoudleNameHolder) holder).getContentHolder();
                if (contentHolder != null) {
                    holder = contentHolder;
                }
            }
            return super.handleRefreshBannerItem(holder);
        }

        /**
         * Registers this adapter for gift-obtain, gift-data and vote events, creating GiftManager
         * first if it is missing. stopObserveAppState removes the same three registrations.
         */
        @Override
        public void startObserveAppState() {
            super.startObserveAppState();
            if (mGiftManager == null)
                mGiftManager = GiftManager.getInstance(getActivity());
            mGiftManager.registerObtainGiftObsever(this);
            mGiftManager.registerDataChangeObserver(this);
            VotePostManager.getInstance(this.getActivity()).registerVotePostObserver(this);
        }

        @Override
        public void stopObserveAppState() {
            super.stopObserveAppState();
            if (mGiftManager == null)
                mGiftManager = GiftManager.getInstance(getActivity());
            mGiftManager.unregisterObtainGiftObsever(this);
            mGiftManager.unregisterDataChangeObserver(this);
            VotePostManager.getInstance(this.getActivity()).unregisterVotePostObserver(this);
        }

        @Override
        public int getLableClickNode() {
            return 0;
        }

        /**
         * Additions 0 to 4 map to fixed node ids; any other addition falls back to the parent.
         */
        @Override
        public int getBannerClickNode(int index, int addition) {
            switch (addition) {
                case 0:
                    return 17891357;
                case 1:
                    return 17891358;
                case 2:
                    return 17891359;
                case 3:
                    return 17891360;
                case 4:
                    return 17891361;
                default:
                    return super.getBannerClickNode(index, addition);
            }
        }

        @Override
        protected int getOperatorClickNode(int postion) {
            return 0;
        }

        @Override
        protected boolean getNeedTop(int position) {
            return false;
        }

        @Override
        protected int getOnItemClickNode() {
            return 0;
        }

        @Override
        public void giftDataChanage(int state) {
        }

        /**
         * Stores the clicked position in GiftManager, appends a path node and picks a toast for
         * the gift's state. Without a logged-in user it opens the account screen with request code
         * 3 and shows the toast; onActivityResult then resumes through doOperationClick. Otherwise
         * it continues at once.
         */
        @Override
        public void onOperationClick(final BannerAppGiftHolder holder) {
            mGiftManager.setCurrPosition(holder.getPosition());
            final GiftInfo giftInfo = holder.getData().getGiftInfo();
            String toastInfo = "";
            switch (giftInfo.getIsObtain()) {
                case 1: // 可领取
                    PathAnalysis.append(getGifiOpNode(1, giftInfo.getAdapterPos()));
                    toastInfo = getActivity().getString(R.string.toast_gift_login_obtain);
                    break;
                case 2: // 可预约
                    toastInfo = getActivity().getString(R.string.toast_gift_login_reserve);
                    PathAnalysis.append(getGifiOpNode(2, giftInfo.getAdapterPos()));
                    break;
                case 3: // 已预约
                    toastInfo = getActivity().getString(R.string.toast_gift_login_obtain);
                    PathAnalysis.append(getGifiOpNode(3, giftInfo.getAdapterPos()));
                    break;
                case 5:
                    PathAnalysis.append(getGifiOpNode(5, giftInfo.getAdapterPos()));
                    break;
                default:
                    break;
            }
            if (DataPref.getInstance(mContext).userNameIsEmpty()) {
                Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                intent.putExtra("PAGE_TYPE", 2);
                getActivity().startActivityForResult(intent, 3);
                getActivity().showToastSafe(toastInfo, Toast.LENGTH_SHORT);
            } else {
                doOperationClick(holder.getPosition());
            }
        }

        /**
         * Reads the item again from the position stored in GiftManager and stops when that
         * position is out of range or the item is not a gift banner. States 1 (obtain), 5 and 2
         * (reserve) run at once when installCheck passes; otherwise they are parked by package
         * name for onPackageAdded. State 3 asks for confirmation, then cancels the reservation.
         * State 4 uses the gift.
         */
        private void doOperationClick(int currItemPos) {
            if (mGiftManager.getCurrPosition() >= getItemCount()) return;
            Object obj = getItem(mGiftManager.getCurrPosition());
            if (!(obj instanceof BannerAppGiftInfo))
                return;
            final GiftInfo giftInfo = ((BannerAppGiftInfo) obj).getGiftInfo();
            final BannerAppGiftHolder holder = (BannerAppGiftHolder) getHolder(mGiftManager.getCurrPosition(), null);
            if (giftInfo == null) {
                return;
            }
            switch (giftInfo.getIsObtain()) {
                case 1: // 可领取
                    if (mGiftManager.installCheck(giftInfo, getActivity())) {
                        mGiftManager.showProcessingDialog(0, getActivity());
                        // Each started request arms mProtocolTimeoutCallback for 40000 ms. It
                        // cancels the request and reports a connection error only if a protocol is
                        // still current by then.
                        getActivity().postDelayed(mProtocolTimeoutCallback, 40000);
                        // The obtain request runs on the background executor. The button change
                        // (obtaining text, disabled) is posted back to the UI thread first.
                        CommonTaskExecutor.execute(new Runnable() {
                            public void run() {
                                getActivity().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.setGiftOperatorTxt(getActivity().getThemeString(
                                                R.string.game_gift_obtaining));
                                        holder.setGiftOperatorEnable(false);
                                    }
                                });

                                obtainGiftInfo(giftInfo, mGiftManager.getCurrPosition(), true,
                                        PathAnalysis.getPath());
                            }
                        });
                    } else {// 未安装快速安装或规定需要分步安装
                        mObtainGiftMap.put(giftInfo.getGamePkg(), giftInfo);
                    }
                    break;
                case 2: // 可预约
                    if (mGiftManager.installCheck(giftInfo, getActivity())) {
                        mGiftManager.showProcessingDialog(1, getActivity());
                        getActivity().postDelayed(mProtocolTimeoutCallback, 40000);
                        reserveGift(giftInfo, currItemPos, 1, PathAnalysis.getPath());
                    } else {// 未安装快速安装或规定需要分步安装
                        mReserveGiftMap.put(giftInfo.getGamePkg(), giftInfo);
                    }
                    break;
                case 3: // 已预约
                    // Confirming calls reserveGift with 0, where reserveGift in this adapter
                    // passes 1.
                    MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(getActivity());
                    dialogBuilder.setTitle(R.string.dialog_exit_title)
                            .setTextContent(R.string.dlg_cancel_reserve_gift)
                            .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mGiftManager.showProcessingDialog(2, getActivity());
                                    getActivity().postDelayed(mProtocolTimeoutCallback, 40000);
                                    mGiftManager.reserveGift(giftInfo.getGiftType(),
                                            giftInfo, 0, getActivity(), 0);

                                }
                            });
                    dialogBuilder.create().show();
                    break;
                case 4:
                    if (mGiftManager == null)
                        break;
                    mGiftManager.useGift(giftInfo, getActivity());
                    MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
                    builder.setNegativeButtonVisible(true).setNegativeButtonText(
                            getActivity().getString(R.string.cancel));
                    builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
                    // An installed game gets a dialog whose positive button launches it and
                    // reports the launch on a background thread with the gift id, aid and package.
                    if (AppManager.getInstance(getActivity()).isInstalled(giftInfo.getGamePkg())) {// 已安装
                        builder.setPositiveButtonText(getActivity().getString(
                                R.string.gift_use_dlg_btn_launcher));
                        builder.setTextContent(getActivity().getString(
                                R.string.gift_use_dlg_installed));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().startActivityForBackupLauncher(
                                        giftInfo.getGamePkg(), giftInfo.getAid());
                                final String path = PathAnalysis.getPath();
                                UnimportantTaskExecutor.execute(new Runnable() {
                                    public void run() {
                                        AppLaunchedProtocol protocol = new AppLaunchedProtocol(
                                                getActivity());
                                        protocol.setInput(5,
                                                Long.valueOf(giftInfo.getGiftId()), giftInfo.getAid(),
                                                giftInfo.getGamePkg());
                                        protocol.setPath(path);
                                        protocol.request();
                                    }
                                });
                            }
                        });
                    } else {// 未安装
                        // A game that is not installed is parked for onPackageAdded. Download
                        // states 1 or 2 only show the download toast, and state 3 resumes the
                        // download and shows the toast; in these cases no dialog appears.
                        mUseGiftMap.put(giftInfo.getGamePkg(), giftInfo);
                        DownloadManager dm = DownloadManager.getInstance(getActivity());
                        final Integer dmState = dm.getDownloadState(giftInfo.getAid());
                        if (dmState != null
                                && (dmState == 1 || dmState == 2)) {
                            getActivity().showToastSafe(
                                    getActivity().getString(R.string.gift_toast_download),
                                    Toast.LENGTH_SHORT);
                            return;
                        } else if (dmState != null && dmState == 3) {
                            dm.checkAndResumeDownload(getActivity(), giftInfo.getAid());
                            getActivity().showToastSafe(
                                    getActivity().getString(R.string.gift_toast_download),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        builder.setPositiveButtonText(getActivity().getString(R.string.install));
                        builder.setTextContent(getActivity().getString(
                                R.string.gift_use_dlg_not_installed));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In the install dialog, state 5 installs the downloaded file. No
                                // record or state 0 opens the game's detail screen with
                                // auto-download set, and a failing startActivity is only logged.
                                if (dmState != null && dmState == 5) {// 下载完成
                                    DownloadManager.getInstance(getActivity()).installDownloaded(
                                            giftInfo.getAid(), false, false);
                                } else if (dmState == null || dmState == 0) {
                                    Intent intent = new Intent(getActivity(),
                                            AppDetailsActivity.class);
                                    AppInfo appInfo = new AppInfo();
                                    appInfo.setPackageName(giftInfo.getGamePkg());
                                    appInfo.setAppName(giftInfo.getGameName());
                                    intent.putExtra("EXTRA_DATA", appInfo);
                                    intent.putExtra("EXTRA_AUTODOWN", 1);
                                    intent.putExtra("EXTRA_DATA_TYPE", 5);
                                    try {
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        LogUtils.e(e);
                                    }
                                }
                            }
                        });
                    }
                    builder.create().show();

                    break;
                case 5:
                    if (mGiftManager.installCheck(giftInfo, getActivity())) {
                        mGiftManager.showProcessingDialog(3, getActivity());
                        getActivity().postDelayed(mProtocolTimeoutCallback, 40000);
                        CommonTaskExecutor.execute(new Runnable() {
                            public void run() {
                                getActivity().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.setGiftOperatorTxt(getActivity().getThemeString(
                                                R.string.game_gift_over_obtaining));
                                        holder.setGiftOperatorEnable(false);
                                    }
                                });

                                obtainGiftInfo(giftInfo, mGiftManager.getCurrPosition(), true,
                                        PathAnalysis.getPath());
                            }
                        });
                    } else {// 未安装快速安装或规定需要分步安装
                        mOverObtainGiftMap.put(giftInfo.getGamePkg(), giftInfo);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Forwards the reservation to GiftManager with 1 and does nothing for a null gift.
         * currItemPos, genTypeInfo and path are not used.
         */
        protected void reserveGift(GiftInfo giftInfo, int currItemPos, int genTypeInfo,
                                   String path) {
            if (giftInfo != null)
                GiftManager.getInstance(getActivity()).reserveGift(giftInfo.getGiftType(), giftInfo,
                        1, getActivity(), 0);
        }

        /**
         * Forwards to GiftManager with the given install flag and path; giftInfo must not be null.
         */
        protected void obtainGiftInfo(GiftInfo giftInfo, int currItemPos, boolean isInstall,
                                      String path) {
            final GiftManager giftManager = GiftManager.getInstance(getActivity());
            giftManager.obtainGiftInfo(giftInfo.getGiftType(), giftInfo, isInstall, path,
                    getActivity(), 0);
        }

        /**
         * Updates the matching gift banner with type 3 and refreshes the list, then gives feedback
         * only while the activity is still in the foreground. On success, state 3 shows the
         * reserve-success dialog and state 2 the cancel toast. On failure, states 3, 2 and 1 map
         * to fail-toast codes 2, 1 and 3.
         */
        @Override
        public void reserveGiftComplete(final GiftInfo giftInfo) {
            setDataChange(giftInfo, 3);
            getActivity().refreshAdapterViewSafe(this);
            if (!mGiftManager.isForgroundActivity(getActivity()))
                return;
            mGiftManager.dismissProcessingDialog(getActivity());
            if (giftInfo != null) {
                if (giftInfo.getReserveSuccess()) { // 操作成功
                    if (3 == giftInfo.getIsObtain()) {
                        getActivity().post(new Runnable() {
                            public void run() {
                                mGiftManager.showDialogForReserveSuccess(giftInfo, getActivity());
                            }
                        });
                    } else if (2 == giftInfo.getIsObtain()) {
                        getActivity().showToastSafe(R.string.gift_reserve_cancle_success,
                                Toast.LENGTH_SHORT);
                    }
                } else { // 操作失败
                    if (3 == giftInfo.getIsObtain()) {
                        mGiftManager.showFailToast(2, giftInfo, getActivity());
                    } else if (2 == giftInfo.getIsObtain()) {
                        mGiftManager.showFailToast(1, giftInfo, getActivity());
                    } else if (1 == giftInfo.getIsObtain()) {
                        mGiftManager.showFailToast(3, giftInfo, getActivity());
                    }
                }
            }
        }

        /**
         * Posts useGift to the UI thread, updates the matching banner with type 1 and refreshes,
         * then gives feedback only in the foreground. Obtain state 0 is a failure: fail toast 4
         * for gift state 5, fail toast 0 unless the failed code is 3. Obtain state 1 is a success:
         * use the gift and show the success dialog.
         */
        @Override
        public void obtainGiftComplete(final GiftInfo giftInfo) {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    GiftManager giftManager = GiftManager.getInstance(getActivity());
                    giftManager.useGift(giftInfo, getActivity());
                }
            });
            setDataChange(giftInfo, 1);
            getActivity().refreshAdapterViewSafe(this);
            if (!mGiftManager.isForgroundActivity(getActivity()))
                return;
            if (giftInfo != null) {
                switch (giftInfo.getGiftObtainState()) {
                    case 0: {
                        mGiftManager.dismissProcessingDialog(getActivity());
                        if (giftInfo.getIsObtain() == 5) {
                            mGiftManager.showFailToast(4, giftInfo, getActivity());
                        } else if (giftInfo.getFailedCode() != 3) {
                            mGiftManager.showFailToast(0, giftInfo, getActivity());
                        }
                        getActivity().refreshAdapterViewSafe(this);
                    }
                    break;
                    case 1: {
                        mGiftManager.dismissProcessingDialog(getActivity());
                        getActivity().post(new Runnable() {
                            public void run() {
                                mGiftManager.useGift(giftInfo, getActivity());
                                mGiftManager.showDialogForObtainSuccess(giftInfo, getActivity());
                            }
                        });
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        /**
         * Scans the data for the first type-37 banner whose gift id equals this gift's id, merges
         * the new state into it through GiftManager, and stops. Example: with gift banners for ids
         * "7" and "9", a result for "9" updates only the second. Matching banners must hold a
         * non-null gift id.
         */
        private void setDataChange(GiftInfo giftInfo, int type) {
            if (giftInfo == null)
                return;
            int n = getData().size(), i = 0;
            while (i < n) {
                BannerInfo item = getData().get(i).getBannerInfo();
                i++;
                if (item == null || (item.getType() != 37)) {
                    continue;
                }
                GiftInfo info = ((BannerAppGiftInfo) item).getGiftInfo();
                if (info.getGiftId().equals(giftInfo.getGiftId())) {
                    mGiftManager.setAppDetailGiftInfoCompat(info, giftInfo, type);
                    break;
                }
            }
        }

        /**
         * Maps gift states 1, 2, 3 and 5 to fixed node ids and returns 0 for any other state;
         * position does not affect the result.
         */
        public int getGifiOpNode(int callType, int position) {
            switch (callType) {
                case 1:
                    return 25165875;
                case 2:
                    return 25165876;
                case 3:
                    return 25165877;
                case 5:
                    return 25165878;
                default:
                    break;
            }
            return 0;
        }

        /**
         * Request 3 with RESULT_OK resumes the pending gift step after one second and reports the
         * result as handled. Request 3843 with RESULT_OK first continues the vote and then
         * refreshes vote data from the TID and choiceID extras, both defaulting to -1. Every other
         * result, the vote included, returns false.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                // 登录成功后继续礼包操作
                getActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doOperationClick(mGiftManager.getCurrPosition());
                    }
                }, 1000);
                return true;
            }
            if (requestCode == 3843 && resultCode == Activity.RESULT_OK
                    && AppIntroductionView.this.mFeedAdapter != null) {
                AppIntroductionView.this.mFeedAdapter.continueVote();
            }
            if (requestCode == 3843 && resultCode == Activity.RESULT_OK
                    && AppIntroductionView.this.mFeedAdapter != null) {
                AppIntroductionView.this.mFeedAdapter.refreshVoteData(data.getLongExtra("TID", -1)
                        , data.getIntExtra("choiceID", -1), null);
            }
            return false;
        }


        /**
         * After the parent's handling, and only while the activity is in the foreground, the UI
         * thread builds a holder for the stored position and stops unless it is a gift holder. The
         * queues are checked in the order obtain, over-obtain, use, reserve, and only the first
         * one holding the installed package is acted on.
         */
        @Override
        public void onPackageAdded(final PackageInfo info, boolean update) {
            super.onPackageAdded(info, update);
            if (!mGiftManager.isForgroundActivity(getActivity()))
                return;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    ImageItem currHolder = getHolder(mGiftManager.getCurrPosition(), null);
                    if (!(currHolder instanceof BannerAppGiftHolder))
                        return;
                    final BannerAppGiftHolder currGiftInfoHolder = (BannerAppGiftHolder) currHolder;

                    synchronized (currGiftInfoHolder) {
                        // The parked entry is removed before the request starts, so a second
                        // install event for the same package does not request the gift again.
                        if (mObtainGiftMap.containsKey(info.packageName)) {
                            final GiftInfo giftInfo = mObtainGiftMap.get(info.packageName);
                            mObtainGiftMap.remove(info.packageName);
                            if (giftInfo != null) {
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mGiftManager.showProcessingDialog(0, getActivity());
                                        getActivity().postDelayed(mProtocolTimeoutCallback,
                                                40000);
                                        currGiftInfoHolder.setGiftOperatorTxt(getActivity()
                                                .getThemeString(R.string.game_gift_obtaining));
                                        currGiftInfoHolder.setGiftOperatorEnable(false);
                                    }
                                });
                                CommonTaskExecutor.execute(new Runnable() {
                                    public void run() {
                                        // The gift sent is the queued entry for this package.
                                        obtainGiftInfo(
                                                giftInfo,
                                                mGiftManager.getCurrPosition(), true,
                                                PathAnalysis.getPath());
                                    }
                                });
                            }
                        } else if (mOverObtainGiftMap.containsKey(info.packageName)) {
                            final GiftInfo giftInfo = mOverObtainGiftMap.get(info.packageName);
                            mOverObtainGiftMap.remove(info.packageName);
                            if (giftInfo != null) {
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mGiftManager.showProcessingDialog(3, getActivity());
                                        getActivity().postDelayed(mProtocolTimeoutCallback,
                                                40000);
                                        currGiftInfoHolder
                                                .setGiftOperatorTxt(getActivity()
                                                        .getThemeString(
                                                                R.string.game_gift_over_obtaining));
                                        currGiftInfoHolder.setGiftOperatorEnable(false);
                                    }
                                });

                                CommonTaskExecutor.execute(new Runnable() {
                                    public void run() {
                                        obtainGiftInfo(
                                                giftInfo,
                                                mGiftManager.getCurrPosition(), true,
                                                PathAnalysis.getPath());
                                    }
                                });
                            }
                        } else if (mUseGiftMap.containsKey(info.packageName)) {
                            // The use path shows the launch dialog directly, without a processing
                            // dialog or a timeout.
                            final GiftInfo giftInfo = mUseGiftMap.get(info.packageName);
                            mGiftManager.useGift(giftInfo, getActivity());
                            MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
                            builder.setNegativeButtonVisible(true).setNegativeButtonText(
                                    getActivity().getString(R.string.cancel));
                            builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
                            builder.setPositiveButtonText(
                                    getActivity().getString(R.string.gift_use_dlg_btn_launcher));
                            builder.setTextContent(
                                    getActivity().getString(R.string.gift_use_dlg_installed));
                            builder.setPositiveButtonListener(
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().startActivityForBackupLauncher(
                                                    giftInfo.getGamePkg(), giftInfo.getAid());
                                            final String path = PathAnalysis.getPath();
                                            UnimportantTaskExecutor.execute(new Runnable() {
                                                public void run() {
                                                    AppLaunchedProtocol protocol = new AppLaunchedProtocol(
                                                            getActivity());
                                                    protocol.setInput(
                                                            5,
                                                            Long.valueOf(giftInfo.getGiftId()),
                                                            giftInfo.getAid(),
                                                            giftInfo.getGamePkg());
                                                    protocol.setPath(path);
                                                    protocol.request();
                                                }
                                            });
                                        }
                                    }).create()
                                    .show();
                        }

                        // 预约游戏安装之后再预约
                        else if (mReserveGiftMap.containsKey(info.packageName)) {
                            final GiftInfo giftInfo = mReserveGiftMap.get(info.packageName);
                            mReserveGiftMap.remove(info.packageName);
                            if (giftInfo != null) {
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mGiftManager.showProcessingDialog(1, getActivity());
                                        getActivity().postDelayed(mProtocolTimeoutCallback, 40000);
                                    }
                                });
                                CommonTaskExecutor.execute(new Runnable() {
                                    public void run() {
                                        reserveGift(giftInfo, mGiftManager.getCurrPosition(),
                                                1, PathAnalysis.getPath());
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }


        @Override
        public void onPackageRemoved(String packageName, boolean update) {
            super.onPackageRemoved(packageName, update);
        }

        @Override
        public int getBannerSelfClickNode() {
            return 17891357;
        }

        //礼包图标
        @Override
        public int getBannerFourIconClickNode(int position) {
            return 17891362;
        }

        /**
         * Clears the null marker for the new page. It adds the extra path suffix only on the first
         * request after a click refresh, shares mBackupList, and sends the app id, package, main
         * category id (null without a category tag) and tag ids. Results go into dataset and the
         * shared mOffset.
         */
        @Override
        protected JSONProtocol getNextPageData(final List<FeaturedAppInfo> dataset,
                                               List<BannerInfo> banners, int nextOffset, int pageSize) {
            final AppDetailFeedListProtocol protocol = new AppDetailFeedListProtocol(getActivity());
            mHasNull = false;//重置标记
            if (clickRefreshed) {
                protocol.setPath(PathAnalysis.getPath() + ",57016326");
                clickRefreshed = false;
            } else
                protocol.setPath(PathAnalysis.getPath());
            protocol.setBackupList(mBackupList);
            final AppInfo info = AppIntroductionView.this.getAppInfo();
            final TagInfo cInfo = info.getCategoryTag();
            String mainCategoryId = cInfo == null ? null : cInfo.getTagId();
            protocol.setInput(nextOffset, pageSize, info.getAid(),
                    info.getPackageName(), mainCategoryId, info.getTagIds())
                    .setOutput(dataset, null, mOffset, null);
            return protocol;
        }

        /**
         * Marks the next page request as coming from a manual refresh before the parent starts it.
         */
        @Override
        protected void clickRefresh() {
            clickRefreshed = true;
            super.clickRefresh();
        }

        /**
         * Runs 40 seconds after a gift request starts. If GiftManager still holds a current
         * protocol, it cancels it, closes the processing dialog and shows a connection-error
         * toast; if there is none, it does nothing.
         */
        private Runnable mProtocolTimeoutCallback = new Runnable() {
            @Override
            public void run() {
                if (mGiftManager == null)
                    return;
                if (mGiftManager.getCurrentProtocol() != null) {
                    mGiftManager.getCurrentProtocol().cancel();
                    mGiftManager.dismissProcessingDialog(getActivity());
                    getActivity().showToastSafe(R.string.service_connection_error_title, Toast.LENGTH_LONG);
                }
            }
        };
        // 未安装时暂存的领取、淘号、预约、使用礼包
        private Map<String, GiftInfo> mObtainGiftMap = new HashMap<String, GiftInfo>();
        /**
         * Each map is keyed by game package name and holds one pending gift per package, so a
         * later put replaces an earlier gift for the same package. onPackageAdded drains the
         * entries.
         */
        private Map<String, GiftInfo> mOverObtainGiftMap = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> mReserveGiftMap = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> mUseGiftMap = new HashMap<String, GiftInfo>();


        /**
         * Placeholder row for the type-47 item: a 300 dp LoadingFrame whose load fetches the first
         * feed batch. On success it updates isChangeTabName, redraws the tab bar, enables paging
         * and replaces the adapter's data with mFeaturedAppList, so the placeholder row goes away.
         */
        class AsynLoadingContentHolder extends BaseHolder<Object> implements ImageItem {

            private View rootView;

            public AsynLoadingContentHolder(MarketBaseActivity a, Object data) {
                super(a, data);
                initLayoutView();
            }


            /**
             * Nothing to load or cancel: this holder has no images of its own.
             */
            @Override
            public void cancelLoadImages() {

            }

            @Override
            public void loadImages() {

            }

            public void initLayoutView() {
                LinearLayout recyclerLo = new LinearLayout(getActivity());
                // The batch request writes the tab-name flag into this builder. createLoadedView
                // parses it, and "1" sets isChangeTabName. An empty or non-numeric value throws
                // inside the try, is logged, and skips both the flag update and the tab redraw.
                final StringBuilder changeTabFlag = new StringBuilder();
                LoadingFrame loadingFrame = new LoadingFrame(getActivity()) {
                    @Override
                    public boolean load(View loadingView) {
                        AppInfo info = AppIntroductionView.this.getAppInfo();
                        // Without an AppInfo the load reports failure and no request is made.
                        if (info == null) { //data error
                            return false;
                        }
                        final TagInfo cInfo = info.getCategoryTag();
                        String mainCategoryId = cInfo == null ? null : cInfo.getTagId();

                        String path = PathAnalysis.getPath();
                        AppDetailFeedBatchProtocol protocol = new AppDetailFeedBatchProtocol(AsynLoadingContentHolder.this.getActivity().getApplicationContext());
                        return protocol.requestData(
                                mFeaturedAppList, mBackupList, mOffset,
                                info.getAid(), info.getPackageName(), mainCategoryId,
                                info.getTagIds(), path, changeTabFlag);
                    }

                    // The frame counts as having content once the shared list holds at least one
                    // item.
                    @Override
                    public boolean hasContent() {
                        return mFeaturedAppList.size() > 0;
                    }

                    @Override
                    public View createLoadedView() {
                        try {
                            AppIntroductionView.this.isChangeTabName = Integer.parseInt(changeTabFlag.toString()) == 1;
                            AppIntroductionView.this.getDetailsGroup().getTabAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        DetailFeedAdapter.this.setToEndEnabled(true);
                        DetailFeedAdapter.this.setMoreEnabled(true);
                        DetailFeedAdapter.this.setData(mFeaturedAppList);
                        return null;
                    }

                    // On a load error or empty content the adapter is redrawn, so the list
                    // reflects the frame's new state.
                    @Override
                    protected void loadPageErrorProcess() {
                        DetailFeedAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean refreshOnNoContent() {
                        DetailFeedAdapter.this.notifyDataSetChanged();
                        return super.refreshOnNoContent();
                    }

                    // Themed styles other than 0 draw the frame on a transparent background, so
                    // the theme's model background shows through.
                    @Override
                    protected boolean isTranparentBgColor() {
                        DetailThemeInfo theme = AppIntroductionView.this.getDetailTheme();
                        return theme != null && theme.getStyleType() != 0 ? true : super.isTranparentBgColor();
                    }
                };
                // The frame is a fixed 300 dp tall, and show() starts loading as soon as the
                // holder is built.
                recyclerLo.addView(loadingFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dip2px(300)));
                loadingFrame.show();
                rootView = recyclerLo;
            }

            @Override
            public View getRootView() {
                return rootView;
            }


        }
    }
}
