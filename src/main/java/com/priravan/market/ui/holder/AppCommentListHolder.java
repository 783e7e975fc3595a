/*
 * Builds the comments section of an app detail page: a title bar with an action label and a hidden
 * count, plus a LoadingFrame body that requests the app's comments and then shows them in batches
 * of three. initView builds the header and the frame. The frame's load fills groupInfos and
 * commentHeaderInfo through the protocol. createLoadedView then flattens the groups into
 * mCommentInfos and calls addCommentView for the first batch, or createNoContentView shows an
 * empty prompt when no group came back. Each tap on the more text calls addCommentView again until
 * COUNT_SIZE rows are shown or the list runs out; after that the tap goes to DetailsGroup's login
 * and phone check. changeUITheme recolours the header, the rows and the divider lines from the
 * app's DetailThemeInfo.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppCommentGroupInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CommentHeaderInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.net.protocol.AppCommentsListProtocol;
import com.priravan.market.ui.DetailsGroup;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.LoadingFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppCommentListHolder extends BaseHolder<AppInfo> implements ImageItem, View.OnClickListener {
    private LinearLayout mRootView;
    private LinearLayout mLayoutComment;
    /**
     * Second output target handed to the protocol alongside groupInfos.
     */
    private CommentHeaderInfo commentHeaderInfo;

    protected TextView mTxtTitle;
    protected TextView mIdentifierTitle;
    protected TextView mTxtComment;
    protected TextView mTxtSize;
    /**
     * Shared layout-params field, replaced with a new instance for each header child before that
     * child is added.
     */
    protected RelativeLayout.LayoutParams rp;
    private RelativeLayout mTitleView;

    /**
     * One holder per displayed comment, in display order; its size is also the index in
     * mCommentInfos of the next comment to show.
     */
    private List<AppCommentHolder> holders;

    private DetailsGroup detailsGroup = null;

    /**
     * Cap on rows shown, on merging groups in createLoadedView, and the last argument of the
     * protocol input.
     */
    private final static int COUNT_SIZE = 15;

    /**
     * 每次新加进addCommentView()循环的非评论,都加入该列表，在changeUITheme()中loop.
     */
    private List<View> bottomLine = new ArrayList<View>();

    private ImageView ivArrow;

    /**
     * Comments flattened from all groups. It can hold more than COUNT_SIZE, because a whole group
     * is added before the size check; groups of 10 and 8 items give 18 entries.
     */
    private List<AppCommentInfo> mCommentInfos;

    /**
     * Builds the whole view tree and starts loading right away, so getRootView is usable once
     * construction returns.
     */
    public AppCommentListHolder(final MarketBaseActivity activity, final AppInfo appInfo, DetailsGroup detailsGroup) {
        super(activity, appInfo);
        this.detailsGroup = detailsGroup;
        initView();
    }

    private void initView() {
        mRootView = new LinearLayout(getActivity());
        mRootView.setOrientation(LinearLayout.VERTICAL);
        // Used both as the right margin of the action label and as the left margin of the title,
        // so the two sit symmetrically.
        int leftPadding = getActivity().getDimensionPixel(R.dimen.banner_single_padding);

        mTitleView = new RelativeLayout(getActivity());
        int height = getActivity().getDimensionPixel(R.dimen.banner_single_title_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        mRootView.addView(mTitleView, lp);

        mIdentifierTitle = new TextView(getActivity());
        mIdentifierTitle.setId(R.id.banner_single_indentifier);
        mIdentifierTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        mIdentifierTitle.setTextColor(getActivity().getThemeColor(R.color.detail_comment_none));

        mIdentifierTitle.setText(getActivity().getThemeString(R.string.text_lable_more));
        // Taps are dispatched in onClick by the id set just above.
        mIdentifierTitle.setOnClickListener(this);

        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.rightMargin = leftPadding;
        mTitleView.addView(mIdentifierTitle, rp);

        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setId(R.id.banner_single_title);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_24_pt));
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTxtTitle.setSingleLine();
        mTxtTitle.setGravity(Gravity.BOTTOM);
        mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTxtTitle.setText(getActivity().getThemeString(R.string.comment_title));

        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // ALIGN_TOP and the RIGHT_OF rule below resolve against sibling ids, so the setId calls
        // must stay.
        rp.addRule(RelativeLayout.ALIGN_TOP, mIdentifierTitle.getId());
        rp.leftMargin = leftPadding;
        mTitleView.addView(mTxtTitle, rp);

        mTxtSize = new TextView(getActivity());
        mTxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
        mTxtSize.setTextColor(getActivity().getThemeColor(R.color.comment_right_tb_txt));
        mTxtSize.setSingleLine();
        mTxtSize.setGravity(Gravity.BOTTOM);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.RIGHT_OF, mTxtTitle.getId());
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Starts GONE; only setAppSize with a nonzero count makes it visible.
        mTxtSize.setVisibility(View.GONE);
        mTitleView.addView(mTxtSize, rp);

        holders = new ArrayList<AppCommentHolder>();
        // Filled by the protocol inside load and read by hasContent and createLoadedView; the list
        // object itself is shared, so it is created once here.
        final List<AppCommentGroupInfo> groupInfos = Collections
                .synchronizedList(new ArrayList<AppCommentGroupInfo>());
        mCommentInfos = new ArrayList<AppCommentInfo>();
        commentHeaderInfo = new CommentHeaderInfo();
        // 填充数据
        final LoadingFrame loadingView = new LoadingFrame(getActivity()) {
            @Override
            public boolean load(View loadingView) {
                AppCommentsListProtocol protocol = new AppCommentsListProtocol(
                        getActivity()) {

                    @Override
                    protected boolean isCacheEnabled() {
                        return false;
                    }

                    @Override
                    public int getCommentCount() {
                        return 1;
                    }
                };
                // Input is the app id, the package name, 0 and COUNT_SIZE.
                protocol.setInput(getData().getAid(), getData().getPackageName(), 0, COUNT_SIZE);
                protocol.setOutput(groupInfos, commentHeaderInfo, 0);
                protocol.setPath(PathAnalysis.getPath());
                protocol.request();

                // Returns true whatever the request produced; hasContent then picks the loaded or
                // the empty view.
                return true;
            }

            @Override
            public View createLoadedView() {
                // 合并各评论组的评论，够 COUNT_SIZE 条即停止.
                for (int i = 0; i < groupInfos.size(); i++) {
                    // With groups of 10, 4 and 6 items, this loop stops after the second group
                    // with 14 entries and ends after the third with 20.
                    mCommentInfos.addAll(groupInfos.get(i).getItems());
                    if (mCommentInfos.size() >= COUNT_SIZE) {
                        break;
                    }
                }
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                // Must exist before addCommentView runs, since every row and divider is appended
                // to it.
                mLayoutComment = new LinearLayout(getActivity());
                mLayoutComment.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                layout.addView(mLayoutComment, lp);

                // Adds the first batch of at most three rows.
                addCommentView();

                LinearLayout linear = new LinearLayout(getActivity());
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setGravity(Gravity.CENTER);

                mTxtComment = new TextView(getActivity());
                // This id routes taps to the load-more branch of onClick; the empty view reuses
                // mTxtComment with a different id.
                mTxtComment.setId(R.id.detail_comment_more);
                mTxtComment.setText(getActivity().getThemeString(R.string.comment_more));
                mTxtComment.setTextColor(getActivity().getThemeColor(R.color.detail_comment_none));
                mTxtComment.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
                mTxtComment.setGravity(Gravity.CENTER);
                mTxtComment.setOnClickListener(AppCommentListHolder.this);
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        getActivity().dip2px(35));
                linear.addView(mTxtComment, lp);

                ivArrow = new ImageView(getActivity());
                ivArrow.setImageResource(R.drawable.ic_arrow_expand_common);
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                linear.addView(ivArrow, lp);
                layout.addView(linear, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                // Called after all views, ivArrow included, exist, because changeUITheme writes to
                // them.
                changeUITheme(getData().getDetailThemeInfo());
                return layout;
            }

            @Override
            public boolean hasContent() {
                // Counts groups, not comments, so groups that all have empty item lists still lead
                // to the loaded view with no rows.
                return groupInfos.size() > 0;
            }

            @Override
            public View createNoContentView() {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);

                TextView noComment = new TextView(getActivity());
                noComment.setText(getActivity().getThemeString(R.string.comment_none_tip));
                noComment.setTextColor(getActivity().getThemeColor(R.color.item_title));
                noComment.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
                noComment.setGravity(Gravity.CENTER);
                layout.addView(noComment,
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity().dip2px(35)));
                mTxtComment = new TextView(getActivity());
                // This id routes taps to the install, download or comment branch of onClick.
                mTxtComment.setId(R.id.detail_comment_none);
                mTxtComment.setText(getActivity().getThemeString(R.string.comment_none));
                mTxtComment.setTextColor(getActivity().getThemeColor(R.color.detail_comment_none));
                mTxtComment.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
                mTxtComment.setGravity(Gravity.CENTER);
                mTxtComment.setOnClickListener(AppCommentListHolder.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        getActivity().dip2px(35));
                lp.setMargins(0, 0, 0, getActivity().dip2px(10));
                layout.addView(mTxtComment, lp);

                changeUITheme(getData().getDetailThemeInfo());
                return layout;
            }

            @Override
            protected boolean isRemoveLoadingFrame() {
                return true;
            }

            @Override
            public boolean isShowLoading() {
                return false;
            }
        };
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(loadingView, lp);
        loadingView.show();
    }

    /**
     * Appends the next batch of rows and returns true, or returns false when nothing is left or
     * COUNT_SIZE rows are already shown. With 7 comments, successive calls show 3, then 6, then 7
     * rows, and the fourth call returns false.
     */
    private boolean addCommentView() {
        int loaded = holders.size();
        if (mCommentInfos.size() - loaded > 0 && holders.size() < COUNT_SIZE) {
            // Takes the smaller of 3 and the number of comments not yet shown: with 14 comments
            // and 12 loaded, newCount is 14.
            int newCount = loaded + ((mCommentInfos.size() - loaded) > 3 ? 3 : (mCommentInfos.size() - loaded));
            for (int i = loaded; i < newCount; i++) {
                AppCommentInfo info = mCommentInfos.get(i);
                AppInfo appInfo = getData();
                // Copies the app's fields onto each comment before the row holder is built from
                // it.
                if (appInfo != null) {
                    info.setAppName(appInfo.getAppName());
                    info.setPushInfo(appInfo.getPushInfo());
                    info.setIconRawUrl(appInfo.getIconRawUrl());
                    info.setWeiXinUrl(appInfo.getWeiXinUrl());
                    info.setAnXiaoZhiType(appInfo.getAnXiaoZhiType());
                    info.setScore(appInfo.getScore());
                    info.setAppVersionName(appInfo.getAppVersionName());
                    info.setIconUrl(appInfo.getIconUrl());
                    info.setAppVersionCode(appInfo.getAppVersionCode());
                    info.setLibs(appInfo.getLibs());
                    info.setSignature(appInfo.getSignature());
                    info.setAppSize(appInfo.getAppSize());
                    info.setIntegrateUrl(appInfo.getIntegrateUrl());
                    info.setMinSdk(appInfo.getMinSdk());
                    info.setMaxSdk(appInfo.getMaxSdk());
                }

                // The row holder gets 1 as its third argument and a fixed value from
                // getHighOpinionOPNode.
                AppCommentHolder holder = new AppCommentHolder(getActivity(), info, 1) {

                    @Override
                    protected int getHighOpinionOPNode() {
                        return 17891352;
                    }

                };
                // The holder is set up and themed before its root view is attached.
                holder.setupHolder();
                holder.changeUITheme(getData().getDetailThemeInfo());
                holders.add(holder);
                mLayoutComment.addView(holder.getRootView());

                // add bottom line
                View line = new View(getActivity());
                // Without a theme the divider gets no background colour here.
                if (getData().getDetailThemeInfo() != null) {
                    line.setBackgroundColor(getData().getDetailThemeInfo()
                            .getDetailBackgroundColor());
                }
                LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                mLayoutComment.addView(line, fl);
                bottomLine.add(line);

            }

            // Only an exact count of COUNT_SIZE changes the label. With batches of three that is
            // reached after five taps, 3, 6, 9, 12, 15, and the next tap falls through to the
            // login check.
            if (holders.size() == COUNT_SIZE) {
                mTxtComment.setText(getActivity().getThemeString(R.string.see_all));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the count in parentheses. Zero switches the view to INVISIBLE, which keeps its space,
     * unlike the initial GONE.
     */
    public void setAppSize(int count) {
        if (mTxtSize != null) {
            if (count != 0) {
                mTxtSize.setVisibility(View.VISIBLE);
                mTxtSize.setText("(" + count + ")");
            } else {
                mTxtSize.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void changeUITheme(DetailThemeInfo thremeinfo) {
        // A null theme leaves every colour and text unchanged.
        if (thremeinfo == null) {
            return;
        }
        // Style type 0 keeps the default colours; the arrow and the title override below still run
        // for every style type.
        if (thremeinfo.getStyleType() != 0) {
            mRootView.setBackgroundColor(thremeinfo.getModelBackgroundColor());
            mTxtTitle.setTextColor(thremeinfo.getTitleColor());
            mTxtSize.setTextColor(thremeinfo.getTitleColor());
            mIdentifierTitle.setTextColor(thremeinfo.getButtonColor());
            mTxtComment.setTextColor(thremeinfo.getButtonColor());

            for (int i = 0; i < holders.size(); i++) {
                holders.get(i).changeUITheme(thremeinfo);
            }

            // 更改 showLine颜色
            for (View view : bottomLine) {
                view.setBackgroundColor(thremeinfo.getDetailBackgroundColor());
            }
        }
        if (ivArrow != null) {
            // Style type 2 uses the deep arrow; every other type uses the common one.
            if (thremeinfo.getStyleType() == 2) {
                ivArrow.setImageResource(R.drawable.ic_arrow_expand_deep);
            } else {
                ivArrow.setImageResource(R.drawable.ic_arrow_expand_common);
            }
        }
        // The third entry of the theme's module titles replaces the section title, but only when
        // at least three entries exist and that one is non-empty.
        List<String> strList = thremeinfo.getModelTitles();
        if (strList != null && strList.size() >= 3 && !StringUtils.isEmpty(strList.get(2))) {
            mTxtTitle.setText(strList.get(2));
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids given to the action label and to the two variants of mTxtComment.
        switch (v.getId()) {
            case R.id.banner_single_indentifier:
                PathAnalysis.append(17891353L); // 判断是否绑定手机验证
                detailsGroup.checkLoginAndBindTelBefComment();
                break;
            case R.id.detail_comment_more:
                PathAnalysis.append(17891355L); // 查看更多.
                // 加载更多item, 展现更多view, 而不是跳转页面.
                if (!addCommentView()) {
                    // 判断是否绑定手机验证
                    detailsGroup.checkLoginAndBindTelBefComment();
                }
                break;
            case R.id.detail_comment_none:
                // 已安装则去评论；已下载则安装；否则下载，并提示安装后评论.
                AppInfo appInfo = getData();
                // Checks the package at this exact version code.
                boolean appTelComment = AppManager.getInstance(getActivity()).isInstalled(appInfo.getPackageName(),
                        appInfo.getAppVersionCode());

                if (appTelComment) {
                    PathAnalysis.append(17891354L); // 已安装，弹出手机验证界面.
                    detailsGroup.checkLoginAndBindTelBefComment();
                } else {
                    PathAnalysis.append(17891354L); // 未安装
                    // A finished download is installed and the user is told to comment after
                    // installing.
                    if (DownloadManager.getInstance(getActivity()).isDownloaded(getData().getAppid())) {
                        DownloadManager.getInstance(getActivity()).installDownloaded(getData(), false, false);
                        getActivity().showToastSafe(R.string.btn_install_and_comment, Toast.LENGTH_SHORT);
                    } else {
                        ExtraInfo info = new ExtraInfo();
                        info.setPushInfo(getData().getPushInfo());
                        final AppInfo carefullyEnsureData = getData();
                        // Auto-download is turned off on the AppInfo object before it is passed to
                        // checkAndDownload.
                        carefullyEnsureData.setAutoDownload(false);
                        DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), carefullyEnsureData,
                                new DownloadManager.DownloadCheckListener() {

                                    // The check result is not used here.
                                    @Override
                                    public void onChecked(long taskId) {
                                    }
                                }, info, false, false, null);
                        // 下载安装评论提示.
                        getActivity().showToastSafe(R.string.download_install_commment, Toast.LENGTH_SHORT);

                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void cancelLoadImages() {

    }

    @Override
    public void loadImages() {

    }

}
