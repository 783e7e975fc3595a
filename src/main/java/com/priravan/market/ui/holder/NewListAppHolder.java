/*
 * Builds one list card of apps: an optional top divider, a title row with a "more" action, up to
 * three app rows, and a bottom divider. setAppListView binds the first three AppInfo entries to
 * row holders, reusing them when it can, and records the bound rows in mDisplayHolder. loadImages,
 * the refreshState overloads and refreshGifState then walk that list. Clicks go three ways: the
 * header starts the card's launch target or the scene list, a row opens the app's details or ad
 * handling, and a row's operation button goes through operationClick, which maps download and
 * install state to one action in setState.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.BannerManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewListAppHolder extends BannerBaseHolder<NewListAppInfo>
        implements ImageItem, View.OnClickListener, BaseAppItemHolder.OnOperationClickListener {

    private TextView mTxtTitle;

    /**
     * Row width in pixels, taken from the list view's measured width at construction; it stays 0
     * if there was no list view, and adjustImageAndRootSize uses it as the card's width.
     */
    private int mWidth = 0;

    private AppInfoHolder mAppHolder1;

    private AppInfoHolder mAppHolder2;

    private AppInfoHolder mAppHolder3;

    /**
     * The row holders bound by the latest setAppListView call, in display order; it is cleared and
     * refilled on every rebind and is the only list the image and state refresh methods iterate.
     */
    private List<AppInfoHolder> mDisplayHolder = new ArrayList<AppInfoHolder>();

    /**
     * Read by the root layout's requestLayout override; blockLayoutRequest and
     * unblockLayoutRequest toggle it around text and row rebinding.
     */
    private boolean mBlockLayout = false;

    protected LinearLayout mRootView;

    protected LinearLayout mContentView;

    private RelativeLayout content;

    /**
     * Shared scratch LayoutParams, replaced with a new instance before every addView that uses it,
     * so no two children end up sharing one params object.
     */
    private LayoutParams lp;

    /**
     * Cached score icon, loaded and given bounds on first use in setupItemHolder, then reused for
     * every row.
     */
    private Drawable goldDrawable;
    private View topLine;

    private boolean needTopLine = false;

    private DownloadManager mDownloadMgr;

    private TextView headerActionTxt;

    private AbsListView mListView;

    private boolean isRanking;

    public NewListAppHolder(MarketBaseActivity activity, AbsListView listView,
            ImageListAdapter adapter, NewListAppInfo data, boolean isPlayGif, boolean needTopLine) {
        this(activity, listView, adapter, data, new AbsListView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),
                isPlayGif, needTopLine);
    }

    /**
     * initView reads getData() to decide whether the header is clickable, so it must run after
     * super has stored the data; the title and rows are bound only when data is non-null.
     */
    public NewListAppHolder(MarketBaseActivity activity, AbsListView listView,
            ImageListAdapter adapter, NewListAppInfo data,
            ViewGroup.LayoutParams layoutParams, boolean isPlayGif, boolean needTopLine) {
        super(activity, data, adapter, isPlayGif);
        mDownloadMgr = DownloadManager.getInstance(activity);
        if (adapter != null) {
            adapter.setHasGifView(true);
        }
        this.mListView = listView;
        if (listView != null) {
            mWidth = listView.getMeasuredWidth();
        }
        this.needTopLine = needTopLine;
        initView(activity);

        if (data != null) {
            setTitle(data.getTitle());
            // 子应用
            setAppListView(data.getInfo());

        }

    }

    public void initView(MarketBaseActivity context) {

        // Root container whose requestLayout is forwarded unless both mLayouted and mBlockLayout
        // are true.
        mRootView = new LinearLayout(context) {

            private boolean mLayouted = false;

            @Override
            public void requestLayout() {

                if (!mLayouted || !mBlockLayout) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

        };

        mRootView.setOrientation(LinearLayout.VERTICAL);

        {// 顶部分隔线容器
            // Top divider, 8dp tall, added first so it sits above the title; its visibility
            // follows needTopLine.
            topLine = new View(mActivity);
            topLine.setBackgroundDrawable(mActivity
                    .getResDrawable(R.drawable.divider));
            lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    mActivity.dip2px(8));
            mRootView.addView(topLine, lp);
            setTopLineVisible(needTopLine);
        }

        {
            // 标题
            content = new RelativeLayout(context);
            // The ids given to the title container and the "more" text are what onClick checks to
            // recognise a header tap.
            content.setId(R.id.scene_title_layout);
            content.setBackgroundDrawable(getActivity().getThemeDrawable(
                    R.drawable.bg_list_item));

            content.setOnClickListener(this);

            headerActionTxt = new TextView(getActivity());
            headerActionTxt.setId(R.id.txt_banner_desc);
            headerActionTxt.setSingleLine();
            headerActionTxt.setEllipsize(TextUtils.TruncateAt.END);
            headerActionTxt.setText("更多");
            headerActionTxt.setOnClickListener(this);
            headerActionTxt.setTextColor(getActivity().getThemeColor(
                    R.color.general_rule_c_7));
            headerActionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) getActivity().getDimensionPixel(
                            R.dimen.general_rule_f_3));
            headerActionTxt.setPadding(getActivity().getDimensionPixel(
                    R.dimen.banner_multi_padding), mActivity.dip2px(10), getActivity().getDimensionPixel(
                    R.dimen.banner_multi_padding), 0);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            content.addView(headerActionTxt, lp2);

            // 标题文字
            mTxtTitle = new TextView(context);
            mTxtTitle.setId(R.id.banner_single_title);
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionPixel(R.dimen.text_size_19_pt));
            mTxtTitle.setTextColor(context
                    .getThemeColor(R.color.general_rule_c_5));
            mTxtTitle.setLines(1);
            mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);

            // The "more" flag sets the title's right padding: 56dp leaves room for the
            // right-aligned action text, 12dp is used when that text is hidden. The same choice is
            // repeated in setData for rebinding.
            if (getData().isMoreBtnVisible()) {
                mTxtTitle.setPadding(getActivity().dip2px(12), mActivity.dip2px(10),
                        getActivity().dip2px(56), 0);
                headerActionTxt.setVisibility(View.VISIBLE);
                content.setClickable(true);
                headerActionTxt.setClickable(true);
            } else {
                mTxtTitle.setPadding(getActivity().dip2px(12), mActivity.dip2px(10),
                        getActivity().dip2px(12), 0);
                headerActionTxt.setVisibility(View.GONE);
                content.setClickable(false);
                headerActionTxt.setClickable(false);
            }
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.CENTER_VERTICAL);
            content.addView(mTxtTitle, lp1);
            // The title row has a fixed height of getTitleHeight(), which adjustImageAndRootSize
            // also counts when it computes the card height.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    getTitleHeight());

            mRootView.addView(content, lp);
        }

        {
            // 内容

            mContentView = new LinearLayout(mActivity);
            mContentView.setOrientation(LinearLayout.VERTICAL);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mRootView.addView(mContentView, lp);

        }
        // The bottom card divider is added after the content container, so rows added to
        // mContentView later still appear above it.
        addCardLine();

    }

    private void addCardLine() {
        View lineCard = new View(mActivity);
        lineCard.setId(R.id.scene_divider_line);
        lineCard.setBackgroundDrawable(mActivity
                .getResDrawable(R.drawable.divider));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
        mRootView.addView(lineCard, lp);

    }

    public void setRanking(boolean isRanking) {
        this.isRanking = isRanking;
    }

    public boolean getRanking() {
        return isRanking;
    }

    /**
     * Fixes the card height to room for exactly three rows, whatever the list size: three item
     * heights + 8dp bottom divider + the 50dp title + 2px, plus 8dp more when the top divider is
     * shown. For example, with a 100px item height at density 2, the height is 300 + 16 + 100 + 2
     * = 418px, or 434px with the top line. Without root or list view it does nothing, and -2
     * (WRAP_CONTENT) is used only when data or info is missing.
     */
    public void adjustImageAndRootSize() {
        int itemHeight = -2;// 默认模式下保持原样
        if (getRootView() != null && mListView != null) {

            if (getData() != null && getData().getInfo() != null
                    && getData().getInfo().size() >= 0) {
                itemHeight = getItemHeight() * 3 + mActivity.dip2px(8)
                        + getTitleHeight() + 2;

            }
            if (needTopLine) {
                itemHeight += mActivity.dip2px(8);
            }
            // The new params type matches whatever the root already has: LinearLayout params when
            // it sits in a LinearLayout, list params otherwise.
            if (getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
                getRootView().setLayoutParams(
                        new LinearLayout.LayoutParams(mWidth, itemHeight));
            } else {
                getRootView()
                        .setLayoutParams(
                                new AbsListView.LayoutParams(mWidth, itemHeight));
            }
        }

    }

    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    /**
     * The flag is stored only once the divider view exists; before initView, the constructor
     * assigns needTopLine directly instead.
     */
    public void setTopLineVisible(boolean needTopLine) {
        if (topLine != null) {
            this.needTopLine = needTopLine;
            int vi = View.GONE;
            if (needTopLine == true) {
                vi = View.VISIBLE;
            }
            topLine.setVisibility(vi);
        }
    }

    public int getItemHeight() {
        return getActivity().getThemeDimensionPixel(R.dimen.list_item_height);
    }

    public int getTitleHeight() {
        return mActivity.dip2px(50);
    }

    /**
     * Rebinds this card to new data: the header padding and clickability are recomputed exactly as
     * in initView, then the title and rows are rebound when data is non-null.
     */
    @Override
    public void setData(NewListAppInfo data) {
        super.setData(data);
        if (getData().isMoreBtnVisible()) {
            mTxtTitle.setPadding(getActivity().dip2px(12), mActivity.dip2px(10),
                    getActivity().dip2px(56), 0);
            headerActionTxt.setVisibility(View.VISIBLE);
            content.setClickable(true);// 当片区可以跳转时，更多按钮显示，所以全区域可点
            headerActionTxt.setClickable(true);// 设置更多按钮可点击
        } else {
            mTxtTitle.setPadding(getActivity().dip2px(12), mActivity.dip2px(10),
                    getActivity().dip2px(12), 0);
            headerActionTxt.setVisibility(View.GONE);
            content.setClickable(false);// 当片区不可跳转时，更多按钮隐藏，全区域不可点
            headerActionTxt.setClickable(false);// 设置更多按钮不可点击
        }

        if (data != null) {
            setTitle(data.getTitle());
            // 子应用
            setAppListView(data.getInfo());

        }
    }

    @Override
    public void loadImages() {
        // Each bound row loads its own images; an IndexOutOfBoundsException is logged rather than
        // thrown.
        try {
            List<AppInfoHolder> holderList = mDisplayHolder;
            for (int i = 0; i < holderList.size(); i++) {

                AppInfoHolder h = holderList.get(i);
                h.loadImages();
            }

        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }

    }

    /**
     * Empty titles are ignored, so the previous title stays visible; the text change is wrapped in
     * blockLayoutRequest and unblockLayoutRequest.
     */
    public void setTitle(String title) {

        if (mTxtTitle != null && !StringUtils.isEmpty(title)) {
            blockLayoutRequest();
            mTxtTitle.setText(title);
            unblockLayoutRequest();
        }

    }

    public void setupHolder() {
        if (getData() != null) {
            setTitle(getData().getTitle());

            // 子应用
            setAppListView(getData().getInfo());

        }
    }

    /**
     * Binds the first three list entries to the three row slots, under a layout block for the
     * whole rebind. A slot gets a new holder when it is empty or holds the wrong kind
     * (RankingHolder versus plain AppInfoHolder, chosen by isShowRank); otherwise the existing
     * holder is just given the new data. Entries beyond the third are ignored.
     */
    public void setAppListView(List<AppInfo> list) {
        blockLayoutRequest();

        mDisplayHolder.clear();

        if (isShowRank()) {
            try {
                // 第一項內容
                if (list.size() > 0) {

                    // 绑定AppInfo和holder的数据
                    AppInfo data1 = list.get(0);

                    if (mAppHolder1 == null
                            || !(mAppHolder1 instanceof RankingHolder)) {
                        mAppHolder1 = new RankingHolder(getActivity(),
                                mAdapter, data1, isGifAnim);
                    } else {
                        mAppHolder1.setData(data1);
                    }
                    setupHolder(mAppHolder1, data1);

                }
                // 第二項內容
                if (list.size() > 1) {

                    // 绑定AppInfo和holder的数据
                    AppInfo data2 = list.get(1);
                    if (mAppHolder2 == null
                            || !(mAppHolder1 instanceof RankingHolder)) {
                        // In ranking mode, the divider before a newly created row is added only
                        // when shouldAddLine allows it.
                        if (shouldAddLine()) {
                            addline();
                        }
                        mAppHolder2 = new RankingHolder(getActivity(),
                                mAdapter, data2, isGifAnim);
                    } else {
                        mAppHolder2.setData(data2);
                    }
                    setupHolder(mAppHolder2, data2);

                }
                // 第3項內容
                if (list.size() > 2) {

                    // 绑定AppInfo和holder的数据
                    AppInfo data3 = list.get(2);
                    if (mAppHolder3 == null
                            || !(mAppHolder1 instanceof RankingHolder)) {
                        if (shouldAddLine()) {
                            addline();
                        }
                        mAppHolder3 = new RankingHolder(getActivity(),
                                mAdapter, data3, isGifAnim);
                    } else {
                        mAppHolder3.setData(data3);
                    }
                    setupHolder(mAppHolder3, data3);
                }
                // Drops the views of rows that were not rebound this time. For example, going from
                // three entries to two leaves mDisplayHolder at size 2, so the third row's view is
                // removed while its holder object is kept for later reuse.
                if (mDisplayHolder.size() < 3 && mAppHolder3 != null) {
                    mContentView.removeView(mAppHolder3.getRootView());
                }
                if (mDisplayHolder.size() < 2 && mAppHolder2 != null) {
                    mContentView.removeView(mAppHolder2.getRootView());
                }

            } catch (IndexOutOfBoundsException e) {
                LogUtils.e(e);
            }
        } else {
            try {
                // 第一項內容
                if (list.size() > 0) {

                    // 绑定AppInfo和holder的数据
                    AppInfo data1 = list.get(0);

                    if (mAppHolder1 == null
                            || mAppHolder1 instanceof RankingHolder) {
                        mAppHolder1 = new AppInfoHolder(getActivity(),
                                mAdapter, data1, isGifAnim);
                    } else {
                        mAppHolder1.setData(data1);
                    }
                    setupHolder(mAppHolder1, data1);

                }
                // 第二項內容
                if (list.size() > 1) {

                    // 绑定AppInfo和holder的数据
                    AppInfo data2 = list.get(1);
                    if (mAppHolder2 == null
                            || mAppHolder1 instanceof RankingHolder) {
                        // In plain mode, a 1px divider is always added into mContentView before a
                        // newly created second or third row.
                        addline();
                        mAppHolder2 = new AppInfoHolder(getActivity(),
                                mAdapter, data2, isGifAnim);
                    } else {
                        mAppHolder2.setData(data2);
                    }
                    setupHolder(mAppHolder2, data2);

                }
                // 第3項內容
                if (list.size() > 2) {

                    // 绑定AppInfo和holder的数据
                    AppInfo data3 = list.get(2);
                    if (mAppHolder3 == null
                            || mAppHolder1 instanceof RankingHolder) {
                        addline();
                        mAppHolder3 = new AppInfoHolder(getActivity(),
                                mAdapter, data3, isGifAnim);
                    } else {
                        mAppHolder3.setData(data3);
                    }
                    setupHolder(mAppHolder3, data3);
                }
                if (mDisplayHolder.size() < 3 && mAppHolder3 != null) {
                    mContentView.removeView(mAppHolder3.getRootView());
                }
                if (mDisplayHolder.size() < 2 && mAppHolder2 != null) {
                    mContentView.removeView(mAppHolder2.getRootView());
                }

            } catch (IndexOutOfBoundsException e) {
                LogUtils.e(e);
            }
        }

        unblockLayoutRequest();
    }

    /**
     * Adds a 1px divider inside the content container, between rows, unlike the 8dp card dividers
     * added to the root.
     */
    private void addline() {

        View lineCard = new View(mActivity);

        lineCard.setBackgroundDrawable(mActivity
                .getResDrawable(R.drawable.divider));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        mContentView.addView(lineCard, lp);
    }

    /**
     * Fills the row, loads its images, tags its root view with the AppInfo so onClick can find it,
     * and wires both click listeners to this card. The view is added only when it has no parent,
     * so a reused holder is not added twice; every call appends the holder to mDisplayHolder.
     */
    private void setupHolder(AppInfoHolder holder, AppInfo data) {
        setupItemHolder(holder, data);
        holder.loadImages();
        View rootView = holder.getRootView();
        rootView.setTag(data);
        rootView.setOnClickListener(this);
        holder.setOnOperationClickListener(this);
        if (rootView.getParent() == null) {
            mContentView.addView(rootView);
        }

        mDisplayHolder.add(holder);
    }

    /**
     * By default the bottom line shows the brief description; when the app has no privilege, a
     * positive score and is not recorded as downloaded by the task center, it is replaced by the
     * score description with the gold icon and a different color.
     */
    protected void setupItemHolder(AppInfoHolder holder, AppInfo data) {
        AppInfoListAdapter.setTitleWithDrawable(0, holder, data, false, false);
        holder.clearIdentifieImage();

        holder.setCenterInfo(AppManager.getDownloadSizeText(getActivity(),
                data.getAppSize(), data.getAid(), data.getPackageName(),
                data.getAppVersionCode()));
        holder.setCenterRightInfo(data.getDownloadNumber()
                + getActivity().getThemeString(R.string.downloadnums));

        holder.setTxtBottomInfo(data.getBriefDescription(), null);

        holder.setBottomInfoColor(getActivity().getThemeColor(
                R.color.item_content));

        if (!data.hasPrivilege() && data.getScore() > 0) {
            if (!TaskCenterManager.getInstance(getActivity())
                    .isDownloadedSoft(data)) {
                // Bounds are set to the icon's intrinsic size once, when it is first loaded, so
                // the cached drawable keeps a drawable size when passed along with the score text.
                if (goldDrawable == null) {
                    goldDrawable = getActivity().getThemeDrawable(
                            R.drawable.ic_integral_normal);
                    if (goldDrawable != null) {
                        int intrinsicWidth = goldDrawable.getIntrinsicWidth();
                        int intrinsicHeight = goldDrawable.getIntrinsicHeight();
                        goldDrawable.setBounds(0, 0, intrinsicWidth,
                                intrinsicHeight);
                    }
                }
                holder.setTxtBottomInfo(data.getScoreDes(), goldDrawable);
                holder.setBottomInfoColor(getActivity().getThemeColor(
                        R.color.general_rule_c_9));
            }

        }

        holder.setCenterWithImgContainerVisible(holder.hasIndentification());

        // The row's button state starts from the download manager's current state for this app id.
        holder.refreshState(DownloadManager.getInstance(getActivity())
                .getDownloadState(data.getAid()));

    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Refreshes only rows whose app id matches; any exception, for example from a row without
     * data, is logged and stops the loop.
     */
    public void refreshState(long aid) {
        try {
            List<AppInfoHolder> holderList = mDisplayHolder;
            for (int i = 0; i < holderList.size(); i++) {
                AppInfoHolder h = holderList.get(i);
                if (h.getData().getAid() == aid) {
                    h.refreshState();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * An empty package refreshes every row; otherwise only rows whose parent package equals pkg
     * are refreshed.
     */
    public void refreshState(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            refreshState();
        } else {
            try {
                List<AppInfoHolder> holderList = mDisplayHolder;
                for (int i = 0; i < holderList.size(); i++) {
                    AppInfoHolder h = holderList.get(i);

                    if (h.getData().getParentPkg().equals(pkg)) {
                        h.refreshState();
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Each row's refresh is queued through the activity's post, with the holder captured in a
     * final local, so every runnable refreshes the row it was queued for even if mDisplayHolder is
     * rebuilt before it runs.
     */
    @Override
    public void refreshState() {
        try {
            List<AppInfoHolder> holderList = mDisplayHolder;
            for (int i = 0; i < holderList.size(); i++) {
                final AppInfoHolder h = holderList.get(i);
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        h.refreshState();
                    }
                });
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Null entries are skipped and any exception is logged.
     */
    @Override
    public void refreshGifState() {
        try {
            List<AppInfoHolder> holderList = mDisplayHolder;
            for (int i = 0; i < holderList.size(); i++) {
                AppInfoHolder h = holderList.get(i);
                if (h != null) {
                    h.refreshGifState();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Clears any click listener on the card root; the header and row listeners stay in place.
     */
    public void addTopSingleHolderClick() {
        if (this.getRootView() != null) {
            this.getRootView().setOnClickListener(null);
        }

    }

    /**
     * Nothing happens without card data. Header taps (title area or "more") record a path node and
     * then use the card's LaunchInfo when present, passing type 1 for banner data and 29
     * otherwise; without LaunchInfo, the card is cached in BannerManager and SceneListActivity is
     * opened.
     */
    @Override
    public void onClick(View v) {

        if (getData() == null) {
            return;
        }

        if (v.getId() == R.id.txt_banner_desc
                || v.getId() == R.id.scene_title_layout) {
            PathAnalysis.append(25165850L);
            // 应用片区头部的点击
            if (getData().getLaunchInfo() != null) {
                LaunchManager.getInstance().launch(getData().getLaunchInfo(),
                        getPosition(), getActivity(),
                        getData().isBanner() ? 1 : 29, getData().getId());

            } else {
                BannerManager.getInstance().setSceneListCache(getData());
                Intent intent = new Intent(getActivity(),
                        SceneListActivity.class);
                getActivity().startActivity(intent);
            }

            return;
        }

        // Row taps carry their AppInfo in the view tag set by setupHolder; any other tag is
        // ignored.
        Object data = v.getTag();
        if (data != null && data instanceof AppInfo) {
            AppInfo info = (AppInfo) data;
            if (info == null) {
                return;
            }

            AdsAnalyze.getInstance().clicked(getData());
            PathAnalysis.append(25165846L);
            // 2: 第三方应用
            if (info.getAppFrom() == 2) {
                AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
            } else {
                boolean isWifi = Connectivity.getInstance(getActivity()).isWifiConnected();
                // Ad handling through AdsManager is used only when Wi-Fi is both connected and
                // available and the app's opt flag is non-zero; otherwise the details page opens
                // directly with the AppInfo as an extra.
                boolean isAD = (info.getOptFlg() == 0) ? false : true;
                if (isWifi && Connectivity.getInstance(getActivity()).isWifiAvailable() && isAD) {
                    AdsManager.getInstance(getActivity()).processAppListApp(info,
                            LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
                } else {
                    // 非WIFI或AD不需要检测，直接跳到详情页
                    Intent intent = new Intent(getActivity(),
                            AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                    intent.putExtra("EXTRA_DATA", info);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    private DownloadManager getDownloadManager() {
        return mDownloadMgr;
    }

    /**
     * The card's position is copied onto the row holder before dispatching, because operationClick
     * records the holder's position as the task source position.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (getData() == null || holder == null) {
            return;
        }
        holder.setPosition(getPosition());

        operationClick(mActivity, holder);
    }

    /**
     * Works out one action code from the download state and the installed version, then hands it
     * to setState. For example, with no download record, an installed version of 3, a catalog
     * version of 5 and a non-historical entry, the code is 5, which starts a download. An
     * installed version that is at least the catalog version gives 4 (launch), and a historical
     * entry gives 0. Items that are not AppInfoHolders are ignored.
     */
    public static void operationClick(MarketBaseActivity context, ImageItem item) {
        if (item == null) {
            return;
        }

        if (item instanceof AppInfoHolder) {
            AppInfoHolder appHolder = (AppInfoHolder) item;
            int state = -1;// 未匹配的下载状态不做任何操作
            AppInfo appInfo = appHolder.getData();
            long aid = appInfo.getAid();
            String pkgName = appInfo.getPackageName();
            int versionCode = appInfo.getAppVersionCode();
            // 设置创建任务的src位置
            appInfo.setSrcPosition(appHolder.getPosition());
            Integer downloadState = DownloadManager.getInstance(context)
                    .getDownloadState(aid);

            Integer installedVersionCode = AppManager.getInstance(context)
                    .getInstalledVersion(pkgName);
            boolean isInstalled = installedVersionCode != null;

            // A null state means the download manager has no record for this app, so only the
            // installed version decides the action.
            if (downloadState == null) {
                if (isInstalled) {

                    if (installedVersionCode < versionCode) {
                        if (appInfo.isHistoricalVersion()) {
                            state = 0;
                        } else {
                            state = 5;
                        }
                    } else {
                        if (appInfo.isHistoricalVersion()) {
                            state = 0;
                        } else {
                            state = 4;
                        }
                    }
                } else {
                    state = 0;
                }
            } else if (downloadState == 1) {
                state = 1;
            } else if (downloadState == 3) {
                state = 6;
            } else if (downloadState == 2) {
                state = 7;
            } else if (downloadState == 5) {
                // For download state 5, the result depends on whether an install is running: 3
                // while installing, otherwise 2, which triggers installDownloaded.
                if (DownloadManager.getInstance(context).isInstalling(aid)) {
                    state = 3;
                } else {
                    state = 2;
                }
            } else if (downloadState == 4
                    || downloadState == 10) {
                if (isInstalled) {
                    if (installedVersionCode < versionCode) {
                        state = 8;
                    } else {
                        if (appInfo.isHistoricalVersion()) {
                            state = 8;
                        } else {
                            state = 4;
                        }
                    }
                } else {
                    state = 8;
                }
            } else if (downloadState == 6) {
                if (isInstalled) {
                    state = 4;
                } else {
                    state = 2;
                }
            } else if (downloadState == 8) {
                state = 9;
            } else if (downloadState == 9) {
                state = 10;
            }

            // Codes with no matching case in setState (3, 10, and -1 for unmatched states) make
            // the click do nothing.
            setState(context, state, appInfo);
        }
    }

    /**
     * Performs the action for a code from operationClick: 1 and 7 pause, 6 resumes, 2 installs the
     * downloaded file, 0 and 5 download, 4 launches, 8 retries and 9 patches a delta download.
     * Code 0 opens the third-party detail instead when the app comes from a third party (app-from
     * 2), and some codes first record a path node.
     */
    public static void setState(MarketBaseActivity context, int state,
                                AppInfo data) {
        long aid = data.getAid();
        switch (state) {
            case 1:
            case 7:
                // 暂停下载
                DownloadManager.getInstance(context).pauseDownload(aid);
                break;
            case 6:
                DownloadManager.getInstance(context).checkAndResumeDownload(
                        context, aid);
                break;
            case 2:
                DownloadManager.getInstance(context).installDownloaded(data, false, false);
                break;
            case 5:
                PathAnalysis.append(25165849L);
                DownloadManager.getInstance(context).checkAndDownload(context,
                        data);
                break;
            case 0:
                if (data.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(context, data);
                } else {
                    PathAnalysis.append(25165847L);
                    DownloadManager.getInstance(context).checkAndDownload(
                            context, data);
                }
                break;
            case 4:
                context.startActivityForBackupLauncher(data.getPackageName(),
                        data.getAid());
                break;
            case 8:
                PathAnalysis.append(25165848L);
                DownloadManager.getInstance(context).checkAndRetryDownload(
                        context, aid);
                break;
            case 9:
                DownloadManager.getInstance(context).patchDeltaDownload(aid);
                break;
        }

    }

    public long getBannerOperatorClickNode(int operationClickType) {
        return 0;
    }

    /**
     * Returns false here, so setAppListView builds plain AppInfoHolder rows unless this method is
     * overridden.
     */
    public boolean isShowRank() {

        return false;
    }

    /**
     * Only the ranking branch of setAppListView consults this; returning true there adds dividers
     * before newly created rows.
     */
    public boolean shouldAddLine() {
        return true;
    }

}
