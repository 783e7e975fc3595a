/*
 * Builds and drives one list card for a forum or preview banner: a header with icon, title and a
 * view counter or follow button, a center view supplied by subclasses, and a footer with share,
 * comment and praise cells. The constructor inflates and wires the views in init, then fills them
 * from the data item in setupHolder. When the item shows a download button, refreshState combines
 * the download record and the installed version into one of eleven ST_ codes, onState restyles the
 * button for it, and clickOpt later reads the stored mState to pick the download action. Clicks
 * are routed by view id in onClick, and statistics and praise requests run on
 * UnimportantTaskExecutor, posting view changes back through the activity. The header icon goes
 * through AsyncImageLoader, keyed by the forum picture URL held in mIconKey.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.AsyncImageLoader.EImageLoaderType;
import com.priravan.market.async.AsyncImageLoader.ImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.ShareManager;
import com.priravan.market.control.ShareManager.IShareContentCallBack;
import com.priravan.market.control.ShareManager.IShareResultListener;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.GiveHighOpinionProtocol;
import com.priravan.market.net.protocol.PostLaunchResultProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZanProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.util.CommonUtils;

/**
 * Generic over the banner info type. Subclasses supply the center content through creatCenterView
 * and may override the empty click and analysis hooks. The holder is its own click listener, image
 * loader callback and share result listener, so each view it builds reports back here.
 */
public abstract class ForumScanInnerBannerHolder<T extends ForumScanInnerBannerInfo> extends BaseHolder<T>
        implements ImageItem, ImageLoader,OnClickListener,IShareResultListener {

    /**
     * Set from the isForum constructor argument. When true, setupHolder turns the follow view into
     * a read-only preview counter, and that branch is taken before any forum type is checked.
     */
    private boolean isScanShow = false;
    /**
     * The constructor value is replaced in setupHolder by the data's isShowDownloadBtn, or by
     * false for other info types. It decides whether the operation button or the follow view is
     * left visible.
     */
    private boolean isShowDownload = false;
    /**
     * Created once per holder. onActivityResult forwards activity results to it, and the share
     * click uses it to start sharing.
     */
    private ShareManager shareManager;
    private DownloadManager mDownloadMgr;
    private AppManager mAppMgr;
    /**
     * Delegates with a null adapter, then isEnd false and isShowDownload false through the chain
     * below.
     */
    public ForumScanInnerBannerHolder(MarketBaseActivity context,T data,boolean isForum) {
        this(context, data, null, isForum);
    }

    public ForumScanInnerBannerHolder(MarketBaseActivity context, T data, ImageListAdapter adapter, boolean isForum) {
        this(context, data, adapter, false, isForum);
    }
    
    public ForumScanInnerBannerHolder(MarketBaseActivity context, T data, ImageListAdapter adapter, boolean isEnd,
            boolean isForum) {
        this(context, data, adapter, isEnd, isForum, false);
    }

    /**
     * The order of steps matters. mLoader must exist before setupHolder, because loadImages uses
     * it. Both managers must exist before setupHolder, because onInitOperateState reaches
     * refreshState, which reads them. init must run before setupHolder, because setupHolder writes
     * into the views that init creates.
     */
    public ForumScanInnerBannerHolder(MarketBaseActivity context, T data, ImageListAdapter adapter, boolean isEnd,
            boolean isForum, boolean isShowDownload) {
        super(context, data, adapter, isEnd);
        mLoader = AsyncImageLoader.getInstance(context);
        shareManager = new ShareManager(context);
        isScanShow = isForum;
        this.isShowDownload = isShowDownload;
        mDownloadMgr = DownloadManager.getInstance(context);
        mAppMgr = AppManager.getInstance(context);
        init();
        setupHolder();
    }
    
    /**
     * Only forwards the result to the share manager and returns false whatever the request code,
     * so the caller never sees the result as consumed by this holder.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
    
    private View mTopRootView;
    private View topLine;
    private View mImgLogoCover;
    
    /**
     * Inflates the card, looks up the fixed views, adds the operation button and the subclass
     * center, and builds the footer cells in code. The footer splits the screen width minus both
     * side paddings into thirds. The share and praise cells each get one extra padding so their
     * text lines up with the card edge. Example: screenWidth 1080 and padding 30 give layoutWidth
     * 1020 and layoutAverage 340, so the cells are 370, 340 and 370, adding up to 1080.
     */
    private void init() {

        mRootView = mActivity.inflate(R.layout.forum_scan_inner_holder);

        topLine = mRootView.findViewById(R.id.forum_scan_inner_top_line);
        mTopRootView = mRootView.findViewById(R.id.forum_scan_inner_top);
        mTopRootView.setOnClickListener(this);
        mImgLogo = (IconView) mRootView.findViewById(R.id.forum_scan_inner_img);
        mImgLogoCover = mRootView.findViewById(R.id.forum_scan_inner_img_cover);
        mTxtTitle = (TextView) mRootView.findViewById(R.id.forum_scan_inner_title);
        optRootView =(RelativeLayout) mRootView.findViewById(R.id.forum_scan_opt_view);
        mBottomDividerView = mRootView.findViewById(R.id.forum_scan_inner_bottom_line);
        // 操作按钮
        mOptionView = createOperationView();
        // This id is what onClick matches to route taps on the button to clickOpt.
        mOptionView.setId(R.id.grp_op);
        // 控制按钮参数
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getOperatorWidth(), getOperatorHeight());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mOptionView.setPadding(getOperationViewPaddingLeft(), getOperationViewPaddingTop(), getOperationViewPaddingRight(),
                0);
        optRootView.addView(mOptionView, lp);
        
        mTxtFollow = (TextView) mRootView.findViewById(R.id.forum_scan_inner_follow);
        mTxtFollow.setOnClickListener(this);

        mCenterView = (RelativeLayout) mRootView.findViewById(R.id.forum_scan_inner_center);
        mCenterView.setOnClickListener(this);
        RelativeLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // creatCenterView runs while this constructor is still executing. An override must
        // therefore not depend on instance fields of the subclass, because Java has not yet run
        // the subclass field initializers or constructor body.
        mCenterView.addView(creatCenterView(), lp2);
        mBottomView = (RelativeLayout) mRootView.findViewById(R.id.forum_scan_inner_bottom);
        GlobalData mGlobalData = GlobalData.getInstance();
        int paddingHW = mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_padding);
        int layoutWidth = (mGlobalData.screenWidth - 2 * paddingHW);
        // Integer division. Any remainder of layoutWidth that does not divide by 3 is left unused
        // at the right edge.
        int layoutAverage = (int) (layoutWidth / 3);
        // 初始化分享
        mTxtShare = new TextView(getActivity());
        // The left padding equals the card's side padding, so the icon starts where the header
        // content starts. The bottom padding adds 3dp to the shared vertical padding.
        mTxtShare.setPadding(paddingHW, mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_share_padding), 0,
                mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_share_padding) + mActivity.dip2px(3));
        // The id is set before the comment cell is added, because the comment cell's RIGHT_OF rule
        // refers to it.
        mTxtShare.setId(R.id.forum_scan_inner_bottom_txt_share);
        mTxtShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtShare.setOnClickListener(this);
        mTxtShare.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
        mTxtShare.setSingleLine();
        mTxtShare.setEllipsize(TruncateAt.END);
        mTxtShare.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The cast requires the themed share icon to be a BitmapDrawable, otherwise a
        // ClassCastException is thrown. getSpanableStringLeft puts the icon in front of the label.
        mTxtShare.setText(getSpanableStringLeft("分享", (BitmapDrawable) mActivity.getThemeDrawable(R.drawable.share_banner_icon)));
        RelativeLayout.LayoutParams lpShare = new RelativeLayout.LayoutParams(layoutAverage + paddingHW, LayoutParams.MATCH_PARENT);
        lpShare.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpShare.addRule(RelativeLayout.CENTER_VERTICAL);
        mBottomView.addView(mTxtShare, lpShare);
        // 初始化评论
        mTxtComment = new TextView(getActivity());
        mTxtComment.setId(R.id.forum_scan_inner_bottom_txt_comment);
        mTxtComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtComment.setPadding(0, mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_share_padding), 0,
                mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_share_padding) + mActivity.dip2px(3));
        mTxtComment.setOnClickListener(this);
        mTxtComment.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
        mTxtComment.setSingleLine();
        mTxtComment.setGravity(Gravity.CENTER);
        mTxtComment.setEllipsize(TruncateAt.END);
        RelativeLayout.LayoutParams lpComm = new RelativeLayout.LayoutParams(layoutAverage, LayoutParams.MATCH_PARENT);
        // The comment cell sits directly right of the share cell, so its position depends on the
        // share cell's width computed above.
        lpComm.addRule(RelativeLayout.RIGHT_OF, R.id.forum_scan_inner_bottom_txt_share);
        lpComm.addRule(RelativeLayout.CENTER_VERTICAL);
        mBottomView.addView(mTxtComment, lpComm);
        // 初始化点赞数量
        RelativeLayout mRootPraiseView = new RelativeLayout(getActivity());
        mRootPraiseView.setId(R.id.forum_scan_inner_bottom_right);
        mRootPraiseView.setOnClickListener(this);

        mTxtPraise = new TextView(getActivity());
        mTxtPraise.setId(R.id.forum_scan_inner_bottom_txt_praise);
        mTxtPraise.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtPraise.setPadding(0, mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_share_padding), paddingHW,
                mActivity.getDimensionPixel(R.dimen.forum_scanner_inner_banner_share_padding) + mActivity.dip2px(4));
        mTxtPraise.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
        mTxtPraise.setSingleLine();
        mTxtPraise.setEllipsize(TruncateAt.END);
        // Because the text is not clickable, taps fall through to the container that owns the
        // praise click.
        mTxtPraise.setClickable(false);
        mTxtPraise.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = mActivity.dip2px(3);
		mRootPraiseView.addView(mTxtPraise, layoutParams);
		
		//点赞后的动画
		mTxtGoodAnimation = new TextView(getActivity());
		mTxtGoodAnimation.setText("+1");
		mTxtGoodAnimation.setTextColor(Color.RED);
		mTxtGoodAnimation.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
		mTxtGoodAnimation.setVisibility(View.GONE);
		mTxtGoodAnimation.setPadding(0, 0, paddingHW,0);
		mTxtGoodAnimation.setClickable(false);
		RelativeLayout.LayoutParams animationLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);		 
		// Aligned top-right so the overlay sits above the count inside the same container.
		animationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		animationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootPraiseView.addView(mTxtGoodAnimation, animationLayoutParams);
		       
        // The praise cell mirrors the share cell's width and is pinned to the right edge.
        RelativeLayout.LayoutParams lpPra = new RelativeLayout.LayoutParams(layoutAverage + paddingHW,
                LayoutParams.MATCH_PARENT);
        lpPra.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpPra.addRule(RelativeLayout.CENTER_VERTICAL);
        mBottomView.addView(mRootPraiseView, lpPra);
    }

    /**
     * Stacks the operation label and the progress bar in the same spot. Visibility then decides
     * which one shows: INVISIBLE keeps the layout size while the two swap. Both children copy the
     * layout's pressed and enabled state, so setOperationEnabled on the layout greys both of them.
     */
    public View createOperationView() {
        RelativeLayout mOpLayout = new RelativeLayout(getThemeContext()) {

            @Override
            public void setPressed(boolean pressed) {
                // A press that comes only from the parent being pressed is ignored. Tapping
                // elsewhere on the card therefore does not highlight the button, while a direct
                // touch still does.
                if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }

        };
        mTxtOp = new TextView(getThemeContext());
        mTxtOp.setGravity(Gravity.CENTER);

        mTxtOp.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.list_item_info_text_size));
        // The text follows the container's state, so the selector in its color list reacts to
        // presses on the whole button area.
        mTxtOp.setDuplicateParentStateEnabled(true);
        mTxtOp.setTextColor(mActivity.getThemeColorStateList(R.color.featured_btn_txt_new));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                mActivity.getThemeDimensionPixel(R.dimen.list_op_txt_width),
                mActivity.getThemeDimensionPixel(R.dimen.list_progress_height));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOpLayout.addView(mTxtOp, lp);

        mPrg = new MarketProgressBar(mActivity);
        mPrg.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.feautred_btn_new));
        // mPrg has just been assigned, so resetProgress clears both its initial and current
        // progress here.
        resetProgress();
        mPrg.setProgressTextSize(mActivity.getThemeDimensionPixel(R.dimen.half_row_list_progress_text_size));
        mPrg.setProgressTextColor(mActivity.getThemeColor(R.color.featured_btn_txt_new));
        mPrg.setDuplicateParentStateEnabled(true);
        // The bar starts invisible and the label is what the user sees first.
        setOperationProgressVisible(false);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                mActivity.getThemeDimensionPixel(R.dimen.list_op_txt_width),
                mActivity.getThemeDimensionPixel(R.dimen.list_progress_height));
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOpLayout.addView(mPrg, lp1);

        // The click goes to onClick, which checks the grp_op id set on this layout in init.
        mOpLayout.setOnClickListener(this);
        return mOpLayout;
    }
    
    /**
     * Called once, from init, during construction. The returned view is added to the center
     * container with MATCH_PARENT width and WRAP_CONTENT height.
     */
    protected abstract View creatCenterView();

    protected DownloadManager getDownloadManager() {
        return mDownloadMgr;
    }

    /**
     * Raised around each text, progress and visibility change in this class and lowered right
     * after, using the protected mBlockLayout flag.
     */
    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    /**
     * An empty or null label leaves the current text as it is, but the progress bar is still
     * hidden. A non-empty label makes the text visible.
     */
    public void setOperationText(CharSequence s) {
        if (mTxtOp != null && !TextUtils.isEmpty(s)) {
            blockLayoutRequest();
            mTxtOp.setText(s);
            mTxtOp.setVisibility(View.VISIBLE);
            unblockLayoutRequest();
        }
        setOperationProgressVisible(false);
    }

    /**
     * Passing -1 for either margin keeps its current value. The cast requires the center
     * container's parent to be a LinearLayout, and nothing changes if the view has no layout
     * params yet.
     */
    public void setCenterViewMargin(int topMargin, int bottomMargin) {
        if (mCenterView!=null) {
            LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)mCenterView.getLayoutParams();
            if (layoutParams!=null) {
                if (topMargin!= -1) {
                    layoutParams.topMargin = topMargin;
                }
                if (bottomMargin != -1) {
                    layoutParams.bottomMargin = bottomMargin;
                }
                mCenterView.requestLayout();
            }
        }
    }
    
    public void setTopViewVisible(boolean visible) {
        if (mTopRootView!=null) {
            mTopRootView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
    
    public void setBottomViewVisible(boolean visible) {
        if (mBottomView!=null) {
            mBottomView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
    
    public void setTopLineVisible(boolean visible) {
        if (topLine != null) {
            topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    private View mBottomDividerView;
    
    public void setBottomLineVisible(boolean visible) {
        if (mBottomDividerView != null) {
            mBottomDividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its size while the label and the bar trade
     * places.
     */
    protected void setOperationProgressVisible(boolean visible) {
        if (mPrg != null) {
            blockLayoutRequest();
            mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * A negative value turns initial-progress drawing off instead. A value of zero or more shows
     * the bar with that initial progress.
     */
    public void setOperationInitialProgress(float initialProgress) {
        if (mPrg != null) {
            if (initialProgress >= 0) {
                blockLayoutRequest();
                mPrg.setInitialProgress(initialProgress);
                mPrg.setVisibility(View.VISIBLE);
                unblockLayoutRequest();
            } else {
                mPrg.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * A progress of zero or less leaves the bar's value and visibility as they were, but the label
     * is hidden in every case. onState passes progress*100, so a fraction of 0.37 arrives as 37.
     */
    public void setOperationProgress(int progress, boolean animate) {
        if (mPrg != null) {
            blockLayoutRequest();
            if (progress > 0) {
                mPrg.setProgress(progress, animate);
                mPrg.setVisibility(View.VISIBLE);
            }
            unblockLayoutRequest();
        }
        setOperationTextVisible(false);
    }

    private void setOperationTextVisible(boolean visible) {
        if (mTxtOp != null) {
            blockLayoutRequest();
            mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }
    
    private TextView mTxtShare, mTxtComment, mTxtPraise;
    
    protected View mOptionView;
    protected TextView mTxtOp;
    /**
     * Builds "a", two spaces and the text, with an ImageSpan of the bitmap covering the
     * placeholder character at index 0. Only the icon, the gap and the text are shown. A null text
     * or drawable gives null, which leaves the TextView empty.
     */
    private CharSequence getSpanableStringLeft(final String text, final BitmapDrawable drawable) {
        if (text == null || drawable == null) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("a");
        Bitmap bitMap = drawable.getBitmap();
        spannableStringBuilder.setSpan(new ImageSpan(getActivity(), bitMap), 0, spannableStringBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("  ");
        spannableStringBuilder.append(text);
        return spannableStringBuilder;
    }

    /**
     * Chooses the focused praise icon when the data is already marked as praised. continuePostZan
     * sets that mark on type-1 items before its request. The themed drawable must be a
     * BitmapDrawable.
     */
    public void setTxtPraiseNum(String praiseNum) {
        if (mTxtPraise == null) {
            return;
        }
        mActivity.dip2px(15);
        Drawable drawable;
        if (((ForumScanInnerBannerInfo)getData()).isForumIsPraise()) {
            drawable =mActivity.getThemeDrawable(R.drawable.ic_praise_focus);
        } else {
            drawable =mActivity.getThemeDrawable(R.drawable.ic_praise_normal);
        }
        mTxtPraise.setText(getSpanableStringLeft(praiseNum, (BitmapDrawable) drawable));
    }

    /**
     * The count string comes from setupHolder as "" plus the number, so 0 is shown as "0" after
     * the comment icon.
     */
    public void setTxtCommentNum(String commentNum) {
        if (mTxtComment == null) {
            return;
        }
        mTxtComment.setText(getSpanableStringLeft(commentNum,
                (BitmapDrawable) mActivity.getThemeDrawable(R.drawable.ic_comment_normal)));
    }

    public void setTxtTitle(String title) {
        if (mTxtTitle == null) {
            return;
        }
        mTxtTitle.setText(title);
    }

    /**
     * The forum picture URL is both the memory-cache key and the download address used by
     * loadInBackground.
     */
    private String getIconKey() {
        return ((ForumScanInnerBannerInfo) getData()).getForumPicUrl();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Theme pixel width of the operation area, used for its RelativeLayout params in init.
     */
    public int getOperatorWidth() {
        return mActivity.getThemeDimensionPixel(R.dimen.list_item_op_width);
    }

    
    /**
     * Fills the height of the operation row; subclasses may return a fixed pixel size.
     */
    public int getOperatorHeight() {
        return RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    protected int getOperationViewPaddingTop() {
        return 0;
    }

    protected int getOperationViewPaddingLeft() {
        return 0;
    }

    protected int getOperationViewPaddingRight() {
        return 0;
    }

    /**
     * Pixel size of the themed list_icon_padding_left dimension, for subclasses that position the
     * operation view.
     */
    protected int getOperateViewRightMargin() {
        return getThemeResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }

    /**
     * Fills the card from getData() and is called at the end of the constructor. It loads the
     * icon, sets the title, decides the follow view mode (preview counter, follow button for forum
     * types 1 and 2, or hidden), writes the counts, and finally chooses between the operation
     * button and the follow view.
     */
    public void setupHolder() {
        loadImages();
        setTxtTitle(((ForumScanInnerBannerInfo) getData()).getForumName());
        if ((getData() instanceof ForumScanInnerSinglePicBannerInfo)) {
            // Both picture variants carry their own isShowDownloadBtn flag; any other info type
            // never shows the download button.
            isShowDownload = ((ForumScanInnerSinglePicBannerInfo) getData()).isShowDownloadBtn();
        } else if (getData() instanceof ForumScanInnerThreePicBannerInfo) {
            isShowDownload = ((ForumScanInnerThreePicBannerInfo) getData()).isShowDownloadBtn();
        } else {
            isShowDownload = false;
        }
        // Preview mode: the browse icon plus the preview count. The click listener is removed, so
        // the view cannot be tapped, and it shrinks to wrap its content with no button background.
        if (isScanShow) {
            mTxtFollow.setVisibility(View.VISIBLE);
            mTxtFollow.setCompoundDrawablesWithIntrinsicBounds(this.getActivity().getThemeDrawable(R.drawable.ic_browse),
                    null, null, null);
            mTxtFollow.setCompoundDrawablePadding(mActivity.dip2px(3));
            mTxtFollow.setText("" + ((ForumScanInnerBannerInfo) getData()).getForumPreviewNum());
            mTxtFollow.setOnClickListener(null);
            mTxtFollow.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
            mTxtFollow.setEnabled(true);
            ViewGroup.LayoutParams layoutParams = mTxtFollow.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTxtFollow.setBackgroundDrawable(null);
        } else if (((ForumScanInnerBannerInfo) getData()).getForumType() == 1
                || ((ForumScanInnerBannerInfo) getData()).getForumType() == 2) {
            mTxtFollow.setVisibility(View.VISIBLE);
            mTxtFollow.setOnClickListener(this);
            mTxtFollow.setCompoundDrawablePadding(0);
            mTxtFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The follow flag on the data is refreshed from AppManager, using the forum id for
            // type 2 and the followed-app list for type 1, both keyed by getForumPKGId. The
            // onClick follow case reads this flag later.
            if (((ForumScanInnerBannerInfo)getData()).getForumType() == 2) {
               ((ForumScanInnerBannerInfo)getData()).setFollowed(AppManager.getInstance(getActivity()).isForums(((ForumScanInnerBannerInfo)getData()).getForumPKGId()));
            } else if (((ForumScanInnerBannerInfo)getData()).getForumType() == 1 ) {
               ((ForumScanInnerBannerInfo)getData()).setFollowed(AppManager.getInstance(getActivity()).isFollowsApp(((ForumScanInnerBannerInfo)getData()).getForumPKGId()));
            }
            // A followed item uses the open-button style with the followed text; otherwise the
            // follow style and label are used.
            if (((ForumScanInnerBannerInfo) getData()).isFollowed()) {
                mTxtFollow.setText(mActivity.getThemeString(R.string.followed_txt));
                mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.feautred_btn_open));
                mTxtFollow.setTextColor(mActivity.getThemeColorStateList(R.color.open_btn_txt));
            } else {
                mTxtFollow.setText(mActivity.getThemeString(R.string.app_follow));
                mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.btn_follow_gift_new));
                mTxtFollow.setTextColor(mActivity.getThemeColorStateList(R.color.featured_btn_txt_new));
            }
            ViewGroup.LayoutParams layoutParams = mTxtFollow.getLayoutParams();
            layoutParams.width = mActivity.getThemeDimensionPixel(R.dimen.list_op_txt_width);
            layoutParams.height = mActivity.getThemeDimensionPixel(R.dimen.list_progress_height);
        } else {
            mTxtFollow.setVisibility(View.GONE);
        }
        // Counts are converted with "" plus the number, so a count of 12 is passed as "12".
        setTxtCommentNum("" + ((ForumScanInnerBannerInfo) getData()).getForumCommentNum());
        setTxtPraiseNum("" + ((ForumScanInnerBannerInfo) getData()).getForumPraiseNum());
        // The last visibility decision wins. With a download button the follow view is hidden,
        // whatever branch ran above, and the operation state is computed at once. Otherwise the
        // follow view is made visible and the button hidden.
        if (isShowDownload) {
            mOptionView.setVisibility(View.VISIBLE);
            mTxtFollow.setVisibility(View.GONE);
            onInitOperateState();        
        } else {
            if (mOptionView != null && mTxtFollow != null) {
                mOptionView.setVisibility(View.GONE);
                mTxtFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recolors the card with the detail-page theme. The button and follow view are restyled only
     * while visible, and the icon cover is hidden. It uses the views from init directly, so it
     * must run after construction.
     */
    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        mTxtTitle.setTextColor(themeInfo.getTitleColor());
        if (mOptionView != null && mOptionView.getVisibility() == View.VISIBLE) {
            mTxtOp.setTextColor(themeInfo.getButtonColor());
            // The hollow download background is tinted with the theme's button color before being
            // set on the progress bar.
            mPrg.setBackgroundDrawable(getUIThemeDrawable(R.drawable.btn_hollow_download_bg, themeInfo.getButtonColor()));
        }

        if (mTxtFollow != null && mTxtFollow.getVisibility() == View.VISIBLE) {
            mTxtFollow.setTextColor(themeInfo.getDesColor());
            this.mTxtFollow.setCompoundDrawablesWithIntrinsicBounds(
                    this.getActivity().getThemeDrawable(R.drawable.ic_browse), null, null, null);
            this.mTxtFollow.setCompoundDrawablePadding(mActivity.dip2px(3));
        }
        mTxtShare.setTextColor(themeInfo.getDesColor());
        mTxtComment.setTextColor(themeInfo.getDesColor());
        mTxtPraise.setTextColor(themeInfo.getDesColor());
        
        mRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
        mTopRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
        mCenterView.setBackgroundColor(themeInfo.getModelBackgroundColor());
        mBottomView.setBackgroundColor(themeInfo.getModelBackgroundColor());
        mImgLogoCover.setVisibility(View.GONE);
    }

    /**
     * Empty by default. Subclasses can refresh the card when the app with this id changes.
     */
    public void refreshItemState(long aid) {

    }

    /**
     * Empty by default, the package-name variant of the hook above.
     */
    public void refreshItemState(String pkg) {

    }

    /**
     * Default analysis node of 0 for operator clicks; subclasses can return a real node.
     */
    public long getBannerOperatorClickNode(int op) {
        return 0;
    }

    /**
     * clickOpt passes this value to PathAnalysis.append for download, upgrade and retry, with the
     * state constant as argument.
     */
    public long getDownloadOpNode(int op) {
    	return 0;
    }

    /**
     * Passed as the second input value of PostLaunchResultProtocol in postLaunchResult.
     */
    protected int getFromType() {
        return 1;
    }

    /**
     * The ST_ constants are the private button states. onState's switch styles each one, and
     * clickOpt's switch maps it to an action.
     */
    private static final int ST_DOWNLOAD = 0;

    private static final int ST_DOWNLOADING = 1;

    private static final int ST_INSTALL = 2;

    private static final int ST_INSTALLING = 3;

    private static final int ST_OPEN = 4;

    private static final int ST_UPGRADE = 5;

    private static final int ST_RESUME = 6;

    private static final int ST_WAITING = 7;

    private static final int ST_RETRY = 8;

    private static final int ST_DELTA_DOWNLOADED = 9;

    private static final int ST_DELTA_MERGING = 10;

    /**
     * The state last passed to setState. It is -1 before the first refresh, during
     * onInitOperateState, and after an unknown state. clickOpt acts on it without refreshing
     * first.
     */
    protected int mState;

    /**
     * Toggled only by blockLayoutRequest and unblockLayoutRequest.
     */
    protected boolean mBlockLayout = false;

    /**
     * The state that onState last handled fully. A move from ST_RETRY into ST_DOWNLOADING draws
     * progress without animation.
     */
    private int lastState = -1;

    /**
     * True only while onInitOperateState runs, so the first progress drawn after binding is not
     * animated.
     */
    private boolean mIsInitProgress;

    /**
     * Resetting mState to -1 makes the next setState see changed == true. The label branches
     * guarded by changed then run even when the new state matches the old one. Example: a holder
     * showing ST_OPEN that is bound to another app that is also installed would otherwise keep its
     * old label logic skipped.
     */
    protected void onInitOperateState() {
        mState = -1;
        mIsInitProgress = true;
        refreshState();
        mIsInitProgress = false;
    }
    

    /**
     * 刷新状态
     */
    public void refreshState() {
        // Reads the download state from DownloadManager instead of taking it from the caller.
        refreshState(null);
    }

    /**
     * 刷新状态
     * 
     * @param downloadState
     *            如果此参数不为空，则直接使用该下载状态
     */
    public void refreshState(Integer downloadState) {
        AppInfo infoApp = (((ForumScanInnerBannerInfo) getData()).getAppInfo() == null ? null
                : ((ForumScanInnerBannerInfo) getData()).getAppInfo());

        if (infoApp == null) {
            return;
        }

        long id = infoApp.getAid();
        String pkg = infoApp.getPackageName();
        int versionCode = infoApp.getAppVersionCode();

        boolean isInstalled = false;

        Integer istVersion = null;

        if (downloadState == null) {
            // A missing DownloadManager is handled like an app with no download record.
            downloadState = mDownloadMgr == null ? null : mDownloadMgr.getDownloadState(id);
        }
        // A null installed version means the package is not installed, and the version checks
        // below apply only when it is installed.
        istVersion = mAppMgr == null ? null : mAppMgr.getInstalledVersion(pkg);
        isInstalled = (istVersion != null);
        // No download record. Not installed gives DOWNLOAD. Installed but older gives UPGRADE.
        // Installed at the same or a newer version gives OPEN. A historical-version entry gives
        // DOWNLOAD in both installed cases. Example: installed 10 and offered 12 gives UPGRADE.
        if (downloadState == null) {
            if (!isInstalled) {
                setState(ST_DOWNLOAD, true);
            } else if (istVersion < versionCode) {
                if (infoApp.isHistoricalVersion()) {
                    setState(ST_DOWNLOAD, true);
                } else {
                    setState(ST_UPGRADE, true);
                }
            } else {
                if (infoApp.isHistoricalVersion()) {
                    setState(ST_DOWNLOAD, true);
                } else {
                    setState(ST_OPEN, true);
                }
            }
        } else {
            // Download codes map as follows: 1 is downloading, 3 is resume and 2 is waiting. 5 is
            // install or installing, 4 and 10 are retry or open, and 6 is open or install. 8 and 9
            // are the two delta states. Any other code leaves mState and the button unchanged.
            int intDownloadState = downloadState.intValue();
            if (intDownloadState == 1) {
                // The download progress goes to onState, which scales it by 100 before handing it
                // to the progress bar.
                setState(ST_DOWNLOADING, mDownloadMgr.getDownloadProgress(id), true);
            } else if (intDownloadState == 3) {
                setState(ST_RESUME, mDownloadMgr.getDownloadProgress(id), true);
            } else if (intDownloadState == 2) {
                setState(ST_WAITING, true);
            } else if (intDownloadState == 5) {
                // DownloadManager says whether the installer is already running, which picks the
                // disabled-label installing state over install.
                if (this.mDownloadMgr.isInstalling(id)) {
                    setState(ST_INSTALLING, true);
                } else {
                    setState(ST_INSTALL, true);
                }
            } else if (intDownloadState == 4
                    || intDownloadState == 10) {
                // Even with a record in state 4 or 10, an installed copy at the offered version or
                // newer shows OPEN, unless the entry is a historical version. An older or missing
                // install shows RETRY.
                if (isInstalled) {
                    if (istVersion < versionCode) {
                        setState(ST_RETRY, true);
                    } else {
                        setState(infoApp.isHistoricalVersion() ? ST_RETRY : ST_OPEN,
                                true);
                    }
                } else {
                    setState(ST_RETRY, true);
                }
            } else if (intDownloadState == 6) {
                // With state 6 an installed package can be opened directly; otherwise the
                // downloaded file is offered for install.
                if (isInstalled) {
                    setState(ST_OPEN, true);
                } else {
                    setState(ST_INSTALL, true);
                }
            } else if (intDownloadState == 8) {
                setState(ST_DELTA_DOWNLOADED, true);
            } else if (intDownloadState == 9) {
                setState(ST_DELTA_MERGING, true);
            }
        }
    }

    /**
     * Public overloads pass isEnabled false and progress -1. Setting a state through them also
     * disables the operation button, unlike refreshState.
     */
    public void setState(int state) {
        setState(state, -1f);
    }

    public void setState(int state, float progress) {
        setState(state, progress, false);
    }

    protected void setState(int state, boolean isEnabled) {
        setState(state, -1f, isEnabled);
    }

    /**
     * changed must be computed before mState is overwritten. It lets onState skip relabeling when
     * the state has not moved.
     */
    protected void setState(int state, float progress, boolean isEnabled) {
        final boolean changed = mState != state;
        mState = state;
        setOperationEnabled(isEnabled);
        onState(state, changed, progress);
    }

    /**
     * Enabling or disabling the container also reaches the label and bar, because both duplicate
     * the parent's state.
     */
    public void setOperationEnabled(boolean enabled) {
        if (mOptionView != null) {
            mOptionView.setEnabled(enabled);
        }
    }

    /**
     * Clears both the initial and the current progress without animation.
     */
    public void resetProgress() {
        if (mPrg != null) {
            mPrg.setInitialProgress(0);
            mPrg.setProgress(0, false);
        }
    }

    public void setTxtProEnable(boolean enable) {
        if (mTxtOp != null) {
            mTxtOp.setEnabled(enable);
        }
    }

    /**
     * Does nothing once the activity is finishing. Type 0 keeps the default style, 1 uses the
     * yellow style and 2 uses the open style; any other value keeps the default assigned before
     * the switch. Label and bar get the same background and color, so swapping between them does
     * not change the look.
     */
    public void setProStatus(int progType) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Drawable normalBgImg = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
        ColorStateList normalTextColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);

        switch (progType) {
            case 0:
                normalBgImg = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                normalTextColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
                break;
            case 1:
                normalBgImg = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                normalTextColor = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
                break;
            case 2:
                normalBgImg = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                normalTextColor = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                break;
        }
        if (mTxtOp != null) {
            mTxtOp.setBackgroundDrawable(normalBgImg);
            mTxtOp.setTextColor(normalTextColor);
        }
        if (mPrg != null) {
            mPrg.setBackgroundDrawable(normalBgImg);
            mPrg.setProgressTextColor(normalTextColor);
        }
    }

    /**
     * States that show a plain label rewrite it only when changed, and only the style is reapplied
     * on repeats. The two progress states redraw on every call so the bar keeps moving. An unknown
     * state resets mState to -1, logs, and returns before lastState is updated.
     */
    protected void onState(int state, boolean changed, float progress) {
        switch (state) {
            case ST_DOWNLOAD:
                if (((ForumScanInnerBannerInfo) getData()).getAppInfo() == null) {
                    return;
                }
                // Apps with appFrom 2 show the server-supplied download text. clickOpt sends those
                // to a detail page instead of downloading them.
                if (((ForumScanInnerBannerInfo) getData()).getAppInfo().getAppFrom() == 2) {
                    setOperationText(((ForumScanInnerBannerInfo) getData()).getAppInfo().getDownloadTxt());
                } else {
                    setOperationText(getThemeResources().getString(R.string.download));
                }
                setTxtProEnable(true);
                if (mPrg != null) {
                    mPrg.setProgress(0);
                }
                setProStatus(0);
                break;
            case ST_DOWNLOADING:
                // A delta download may start part way. A negative initial progress from
                // DownloadManager turns that marker off.
                setOperationInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(
                        (((ForumScanInnerBannerInfo) getData()).getAppInfo()).getAid()));
                // Example: a fraction of 0.37 becomes 37. The animation is skipped during initial
                // binding and right after a retry, so the bar jumps straight to the value.
                setOperationProgress((int) (progress * 100), (!mIsInitProgress && lastState != ST_RETRY));
                setTxtProEnable(true);
                setProStatus(0);
                break;
            case ST_INSTALL:
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.install));
                    setTxtProEnable(true);
                }
                setProStatus(1);
                break;
            case ST_INSTALLING:
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.installing));
                    setTxtProEnable(false);
                }
                setProStatus(1);
                break;
            case ST_OPEN:
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.open));
                    setTxtProEnable(true);
                }
                setProStatus(2);
                break;
            case ST_UPGRADE:
                if (changed) {
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.update));
                    setTxtProEnable(true);
                }
                setProStatus(0);
                break;
            case ST_RESUME:
                setOperationInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(
                        (((ForumScanInnerBannerInfo) getData()).getAppInfo()).getAid()));
                // The progress value is stored, but setOperationText then shows the resume label
                // and hides the bar again. The user sees the label while the bar keeps the resumed
                // value.
                setOperationProgress((int) (progress * 100), false);
                if (mPrg != null) {
                    setOperationText(getThemeResources().getString(R.string.resume));
                }
                setTxtProEnable(true);
                setProStatus(1);
                break;
            case ST_WAITING:
                // Waiting keeps the label enabled, because clickOpt pauses the download when the
                // button is tapped in this state.
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.feature_waiting));
                    setTxtProEnable(true);
                }
                setTxtProEnable(true);
                setProStatus(0);
                break;
            // A retry restarts from zero, so the old progress is cleared before the label changes.
            case ST_RETRY:
                if (changed) {
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.retry));
                    setTxtProEnable(true);
                }
                setProStatus(0);
                break;
            case ST_DELTA_DOWNLOADED:// 应用下载完成，准备合并增量包。
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.wait_to_check));
                    setTxtProEnable(true);
                }
                setProStatus(1);
                break;
            case ST_DELTA_MERGING:// 正在合并增量包
                // The label is disabled while merging, and clickOpt has no action for this state.
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.checking));
                    setTxtProEnable(false);
                }
                setProStatus(0);
                break;
            default:
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        lastState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Acts on the state stored by the last refresh. It does nothing without data or app info, and
     * does nothing for INSTALLING, DELTA_MERGING or -1. adsInfoCopy is called on the app info
     * before any action. baseInfo and info refer to the same object.
     */
    public void clickOpt() {
        if (getData() == null) {
            return;
        }
        AppInfo baseInfo = ((ForumScanInnerBannerInfo) getData()).getAppInfo();
        if (baseInfo == null) {
            return;
        }
        ((ForumScanInnerBannerInfo) getData()).adsInfoCopy(((ForumScanInnerBannerInfo) getData()).getAppInfo());
        AppInfo info = baseInfo;
        long id = info.getAid();
        switch (getState()) {
            case ST_DOWNLOAD:// 下载
                // The list position is recorded on the app before a download, upgrade or retry
                // starts.
                info.setSrcPosition(getPosition());
                if (info.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
                } else {
                    PathAnalysis.append(getDownloadOpNode(ST_DOWNLOAD));
                    getDownloadManager().checkAndDownload(getActivity(), info);
                }
                break;
            case ST_DOWNLOADING:// 暂停
                // Tapping while downloading pauses. The waiting state below also pauses, which
                // removes the queued task.
                getDownloadManager().pauseDownload(id);
                break;
            case ST_INSTALL:// 安装
                getDownloadManager().installDownloaded(info, false, false);
                break;
            case ST_OPEN:// 打开
                // Launches the installed package through the activity, passing the app id with the
                // package name.
                getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
                break;
            case ST_UPGRADE:// 升级
                PathAnalysis.append(getDownloadOpNode(ST_UPGRADE));
                info.setSrcPosition(getPosition());
                getDownloadManager().checkAndDownload(getActivity(), info);
                break;
            case ST_RESUME:// 恢复
                getDownloadManager().checkAndResumeDownload(getActivity(), id);
                break;
            case ST_RETRY:// 重试
                PathAnalysis.append(getDownloadOpNode(ST_RETRY));
                info.setSrcPosition(getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), id);
                break;
            case ST_WAITING:// 等待
                getDownloadManager().pauseDownload(id);
                break;
            case ST_DELTA_DOWNLOADED:// 应用下载完成，准备合并增量包。
                getDownloadManager().patchDeltaDownload(id);
                // Ends the method right away, which has the same effect as break here because
                // nothing follows the switch.
                return;
            default:
                break;
        }
    }

    /**
     * The load for the previous key is cancelled first, so a rebound holder does not get the old
     * icon. A default-avatar key shows the black photo placeholder and starts no load. Type 3
     * forums get the same placeholder and then a rounded image from loadInBackground; other items
     * show the app placeholder until the icon arrives.
     */
    @Override
    public void loadImages() {
        mLoader.cancel(mIconKey, this);
        mIconKey = getIconKey();
        if (UcenterProtocolManager.isDefaultAvatar(mIconKey)) {
            mImgLogo.setForegroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_photo_black));
        } else {
            if (((ForumScanInnerBannerInfo)getData()).getForumType() == 3) {
                mImgLogo.setForegroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_photo_black));
            } else {
                mImgLogo.setForegroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_app_default));
            }
            mLoader.load(mIconKey, this);
        }
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mIconKey, this);
    }

    /**
     * Returns a cached icon only for the current key; any other key gets null.
     */
    @Override
    public Drawable getCachedImage(Object key) {
        if (key != null && key.equals(mIconKey)) {
            return ImageMemCache.getIcon(key);
        }
        return null;
    }

    /**
     * Tries the local image store first and downloads from the key URL only if that fails. Both
     * use the key's hashCode as a decimal file name: "abc" hashes to 96354 and is stored as
     * "96354". The current icon key uses the item image type, and other keys use the default type.
     */
    @Override
    public Drawable loadInBackground(Object key) {
        String str = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), str, false,
                (key.equals(getIconKey())) ? EImageLoaderType.ICON_ITEM_IMAGELOAD : EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        // 如果加载本地失败则加载网络
        if (drawable == null) {
            drawable = AsyncImageLoader.downloadImage(getActivity(), str, (String) key, false, (key
                    .equals(getIconKey())) ? EImageLoaderType.ICON_ITEM_IMAGELOAD : EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        }
        // Rounding is applied only if the key is still the current one and the forum is type 3. A
        // key replaced during the load is returned as it was loaded.
        if (mIconKey != null && mIconKey.equals(key) && ((ForumScanInnerBannerInfo)getData()).getForumType() == 3) {
            drawable = CommonUtils.createRoundConerImage(drawable);
        }
        return drawable;
    }

    /**
     * Accepts the load only while the key still equals mIconKey.
     */
    @Override
    public boolean onLoadStart(Object key) {
        return (key != null && key.equals(mIconKey));
    }

    /**
     * A null result leaves the placeholder. The key is compared with the data's current URL so a
     * late result for an old key is dropped. A matching icon is shown and stored in ImageMemCache,
     * which getCachedImage reads on later binds.
     */
    @Override
    public void onLoadComplete(Object key, Drawable value) {
        if (value == null) {
            return;
        }
        if (key != null && key.equals(getIconKey())) {
            mImgLogo.setForegroundDrawable(value);
            ImageMemCache.putIcon(key, value);
            ImageMemCache.keepIcon(value);
        }
    }

    /**
     * 应用启动统计，extraInfo为各模块定义好的统计信息
     */
    protected void postLaunchResult(final String extraInfo) {
        if (getData() == null) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final String p = PathAnalysis.getPath();
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                PostLaunchResultProtocol protocol = new PostLaunchResultProtocol(mActivity, "");
                protocol.setExtra(extraInfo);
                // The data id falls back to "" so the protocol never gets a null id.
                protocol.setInput(0, getFromType(), ((ForumScanInnerBannerInfo) getData()).getId() != null ? ((ForumScanInnerBannerInfo) getData()).getId() : "",
                        mActivity.getCooperation());
                protocol.setPath(p);
                protocol.request();
            }
        });
    }

    /**
     * 统计 点赞 分享
     */
    private void postShareOrZan(final String key, final int value) {
        final String p = PathAnalysis.getPath();
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(mActivity);
                protocol.setExtra(((ForumScanInnerBannerInfo) getData()).getExtraInfo());
                protocol.setInput(key, value);
                protocol.setPath(p);
                protocol.request();
            }
        });
    }
    
    /**
     * These extra-info getters return "" without data, so postLaunchResult always gets a string.
     */
    protected String getTopExtraInfo() {
        if (getData() == null) {
            return "";
        }
        return ((ForumScanInnerBannerInfo) getData()).getForumExtraBannerInfo();
    }
    
    protected String getCenterExtraInfo() {
        if (getData() == null) {
            return "";
        }
        return ((ForumScanInnerBannerInfo) getData()).getPostExtraBannerInfo();
    }

    public String getAppDetailExtraBannerInfo() {
        if (getData() == null) {
            return "";
        }
        return ((ForumScanInnerBannerInfo) getData()).getAppDetailExtraBannerInfo();
    }
    
    protected String getCommentExtraInfo() {
        if (getData() == null) {
            return "";
        }
        return ((ForumScanInnerBannerInfo) getData()).getPostCommmentExtraBannerInfo();
    }
    /**
     * Routes by view id. The follow, share and comment cases read getData() without a null check,
     * so they need a bound item. The share and comment cases also accept the bottom_left and
     * bottom_center ids.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grp_op:
                clickOpt();
                break;
            case R.id.forum_scan_inner_center:
                // 统计
                postLaunchResult(getCenterExtraInfo());
                doOnClikCenterView();
                break;
            case R.id.forum_scan_inner_top:
                // 统计
                postLaunchResult(getTopExtraInfo());
                doOnClikTopView();
                break;
            case R.id.forum_scan_inner_follow:
                // An item that is already followed just opens the forum through the top-view hook,
                // with no statistics and no login check.
                if (((ForumScanInnerBannerInfo) getData()).isFollowed()) {
                    doOnClikTopView();
                    return;
                }
                PathAnalysis.append(131103L);
                // 是否登录
                DataPref preferences = DataPref.getInstance(getActivity());
                // Without a logged-in user, the holder is handed to HighOpinionManager and the
                // login screen opens with request code 9. The follow itself is not sent here;
                // continueFollow sends it and clears that reference.
                if (preferences.userNameIsEmpty()) {
                    Intent loginIntent = new Intent(getActivity(), AccountTransactionsActivity.class);
                    // 记录当前ForumScanInnerHolder
                    HighOpinionManager.getInstance(getActivity()).setForumScanInnerHolder(this);
                    getActivity().startActivityForResult(loginIntent, 9);
                    getActivity().showToastSafe(getActivity().getThemeString(R.string.banner_follow_login_tip),
                            Toast.LENGTH_SHORT);
                    return;
                }
                continueFollow();
                break;
            case R.id.forum_scan_inner_bottom_txt_share:
            case R.id.forum_scan_inner_bottom_left:
                // Taps that isDoubleClick(500) reports as repeats are dropped before any statistic
                // is sent.
                if (com.priravan.common.util.CommonUtils.isDoubleClick(500)) {
                	return;
                }
                postShareOrZan("BK_FORUM_SCANINNER_SHARE", 1);
                // 设置点击的holder
                HighOpinionManager.getInstance(getActivity()).setForumScanInnerHolderShare(this);
                // Type 1 items share at once, with an SMS text built from a fixed prefix, the
                // share title and the page URL. Other types only pass the parameters to the share
                // manager and request its extra list.
                if (((ForumScanInnerBannerInfo) getData()).getForumType() == 1) {
                    shareManager.setFromBBS(false);
                    shareManager.setShareSMSText("@示例应用店" + ((ForumScanInnerBannerInfo) getData()).getShareTitle()
                            + ((ForumScanInnerBannerInfo) getData()).getShareHtmlUrl());
                    
                    shareManager.share(((ForumScanInnerBannerInfo) getData()).getShareTitle(),
                            ((ForumScanInnerBannerInfo) getData()).getSharePicUrl(),
                            ((ForumScanInnerBannerInfo) getData()).getShareTxt(),
                            ((ForumScanInnerBannerInfo) getData()).getShareHtmlUrl(),
                            ((ForumScanInnerBannerInfo) getData()).getSharePicWeiXinUrl(), new IShareContentCallBack() {

                                // Only share type 1 gets custom text: the Sina text when it is not
                                // empty. null everywhere else, and for every title, leaves the
                                // share manager's defaults in place.
                                @Override
                                public String getShareText(int weiXinShareType) {
                                    String shareText = ((ForumScanInnerBannerInfo) getData()).getShareSinaText();
                                    if (weiXinShareType == 1 && !StringUtils.isEmpty(shareText)) {
                                        return shareText;
                                    }
                                    return null;
                                }

                                @Override
                                public String getShareTitle(int weiXinShareType) {
                                    return null;
                                }

                            }, this);
                } else {
                    shareManager.setFromBBS(true);
                    shareManager.setShareParams(((ForumScanInnerBannerInfo) getData()).getShareTitle(),
                            ((ForumScanInnerBannerInfo) getData()).getSharePicUrl(),
                            ((ForumScanInnerBannerInfo) getData()).getShareTxt(),
                            ((ForumScanInnerBannerInfo) getData()).getShareHtmlUrl(),
                            ((ForumScanInnerBannerInfo) getData()).getSharePicWeiXinUrl(), new IShareContentCallBack() {

                                @Override
                                public String getShareText(int weiXinShareType) {
                                    String shareText = ((ForumScanInnerBannerInfo) getData()).getShareSinaText();
                                    if (weiXinShareType == 1 && !StringUtils.isEmpty(shareText)) {
                                        return shareText;
                                    }
                                    return null;
                                }

                                @Override
                                public String getShareTitle(int weiXinShareType) {
                                    return null;
                                }

                            }, this);
                    shareManager.getSharedExtraList();
                }
                break;
            case R.id.forum_scan_inner_bottom_txt_comment:
            case R.id.forum_scan_inner_bottom_center:
                if (com.priravan.common.util.CommonUtils.isDoubleClick(500)) {
                    return;
                }
                // The subclass path hook runs before the launch statistic, so the statistic
                // includes the appended node.
                appendPathAnalysis();
                // 打开评论
                // 统计
                postLaunchResult(getCommentExtraInfo());
                Intent toForumIntent = null;
                // Type 1 opens the web comment page, anchored to comments, with type 5, the inner
                // post id and the app info. Other types open the post detail screen with a
                // CommonInfo that holds only the comment URL, flagged to show comments.
                if (((ForumScanInnerBannerInfo) getData()).getForumType() == 1) {
                    toForumIntent = new Intent(getActivity(), AreaListWebPageActivity.class);
                    toForumIntent.putExtra("EXTRA_TITLE", ((ForumScanInnerBannerInfo) getData()).getCommentTitle());
                    toForumIntent.putExtra("EXTRA_URL", ((ForumScanInnerBannerInfo) getData()).getCommentUrl());
                    toForumIntent.putExtra("EXTRA_PREVIEW_INNER_ID", ((ForumScanInnerBannerInfo) getData()).getForumPostInnerId());
                    toForumIntent.putExtra("EXTRA_TYPE", 5);
                    toForumIntent.putExtra("EXTRA_ANCHOR", true);
                    toForumIntent.putExtra("EXTRA_DATA", ((ForumScanInnerBannerInfo) getData()).getAppInfo());
                } else {
                    CommonInfo commonInfo = new CommonInfo();
                    commonInfo.setPostUrl(((ForumScanInnerBannerInfo) getData()).getCommentUrl());
                    toForumIntent = new Intent(getActivity(), PostDetailsActivity.class);
                    toForumIntent.putExtra("POST_INFO", commonInfo);
                    toForumIntent.putExtra("extraIscomment", true);
                }
                getActivity().startActivity(toForumIntent);
                break;
            // The click statistic is sent before continuePostZan applies its repeat-tap and
            // already-praised checks, so those taps are counted too.
            case R.id.forum_scan_inner_bottom_right:
                postShareOrZan("BK_FORUM_SCANINNER_ZAN", 1);
                continuePostZan();
                break;
        }
    }

    /**
     * Only share type 1 reports a result, with the success value passed through as the statistic
     * value.
     */
    @Override
    public void onShareResult(int weiXinShareType, int shareSucess) {
        if (weiXinShareType == 1) {
            postShareOrZan("BK_FORUM_SCANINNER_SHARE_OK", shareSucess);
        }
    }
    
    //***********************以下方法需要重载
    
    protected void doOnClikTopView() {
        
    }
    
    /**
     * Empty by default. onClick calls it after the center launch statistic.
     */
    protected void doOnClikCenterView() {
        
    }
    
    /**
     * Empty by default. The comment click calls it first to add a path node.
     */
    public void appendPathAnalysis() {
        
    }
    
    /**
     * 关注
     */
    public void continueFollow() {
        if (((ForumScanInnerBannerInfo) getData()).getForumType() == 1) {
            FollowsInfo followsInfo = new FollowsInfo();
            followsInfo.setPackageName(((ForumScanInnerBannerInfo) getData()).getForumPKGId());
            followsInfo.setBannerId(((ForumScanInnerBannerInfo) getData()).getId());
            AppManager.getInstance(getActivity()).addFollowApps(getActivity(), followsInfo, PathAnalysis.getPath(), null);
        } else if (((ForumScanInnerBannerInfo) getData()).getForumType() == 2) {
            ForumInfo forumInfo = new ForumInfo();
            forumInfo.setId(((ForumScanInnerBannerInfo) getData()).getForumPKGId());
            forumInfo.setBannerId(((ForumScanInnerBannerInfo) getData()).getId());
            AppManager.getInstance(getActivity()).addFollowForums(getActivity(), forumInfo, PathAnalysis.getPath(), null);
        }
        HighOpinionManager.getInstance(getActivity()).setForumScanInnerHolder(null);
    }

    /**
     * 点赞
     */
    public void continuePostZan() {
        // 防止快速点击
        if (com.priravan.common.util.CommonUtils.isDoubleClick(500)) {
            return;
        }
        // An item already marked as praised is left alone, so a second praise is never sent for
        // it.
        if (((ForumScanInnerBannerInfo) getData()).isForumIsPraise()) {
            return;
        }
        
        // Looked up now so the background task can disable and re-enable the praise cell through
        // posts to the activity.
        final View view = mRootView.findViewById(R.id.forum_scan_inner_bottom_right);
        // Protocol request() returns the response code once the call finishes, so the whole
        // exchange runs on UnimportantTaskExecutor. Each view change is posted back to the
        // activity. The clear after execute runs on the calling thread before the task, so a
        // holder stored by the task's login path is kept.
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // 没有网络
                if (MarketApplication.isNetworkDisabled()) {
                    getActivity().showToastSafe(R.string.network_inavailable, Toast.LENGTH_SHORT);
                    return;
                }
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        // The cell stops taking taps until the request finishes or the login path
                        // restores it.
                        view.setClickable(false);
                    }
                });

                HighOpinionInfo info = new HighOpinionInfo();
                info.setId(((ForumScanInnerBannerInfo)getData()).getForumPostInnerId());
                // 判断点赞类型
                if (((ForumScanInnerBannerInfo) getData()).getForumType() == 1) {
                    info.setPkg(HighOpinionInfo.getScanInnerPraisePkg());
                    info.setType(5);
                } else {
                    info.setPkg(HighOpinionInfo.getForumPostPraisePkg());
                    info.setType(4);
                }
                info.setCount(((ForumScanInnerBannerInfo)getData()).getForumPraiseNum());
                // Type 1 marks the item praised before sending, so later taps stop at the check
                // above. The count goes up by one, observers are told and the success toast is
                // shown after the request whatever its code. Only the statistic with value 2 waits
                // for code 200.
                if (((ForumScanInnerBannerInfo) getData()).getForumType() == 1) {
                    ((ForumScanInnerBannerInfo) getData()).setForumIsPraise(true);
                    GiveHighOpinionProtocol protocol = new GiveHighOpinionProtocol(mActivity);
                    protocol.setPath(PathAnalysis.getPath());
                    protocol.setExtra(((ForumScanInnerBannerInfo) getData()).getExtraInfo());
                    if (protocol.setInput(info.getId(), 5).request() == 200) {
                        postShareOrZan("BK_FORUM_SCANINNER_ZAN", 2);
                    }
                    // 点赞数+1
                    info.setCount(((ForumScanInnerBannerInfo) getData()).getForumPraiseNum() + 1);
                    HighOpinionManager.getInstance(getActivity()).changeHighOpinion(info, true);
                    HighOpinionManager.getInstance(getActivity()).notifyPreviewInnerHighOpinionObserver(info.getId(), true);
                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            //点赞成功后的执行的动画
                    		Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.highopinion); 						
    						// Shows the "+1" overlay, plays the highopinion animation and hides
    						// the overlay again after 1000 ms.
    						mTxtGoodAnimation.setVisibility(View.VISIBLE);						
    						mTxtGoodAnimation.startAnimation(mHiddenAction);
    						getActivity().postDelayed(new Runnable() {
        						@Override
        						public void run() {
        							mTxtGoodAnimation.setVisibility(View.GONE);
        						}
        					}, 1 * 1000); //1s后
                        }
                    });
                    getActivity().showToastSafe(R.string.zan_success, Toast.LENGTH_SHORT);
                } else {
                    // 是否登录
                    if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
                        Intent loginIntent = new Intent(getActivity(), AccountTransactionsActivity.class);
                        HighOpinionManager.getInstance(getActivity()).setForumScanInnerHolder(ForumScanInnerBannerHolder.this);
                        getActivity().startActivityForResult(loginIntent, 3842);
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(true);
                            }
                        });
                        return;
                    }
                    ZanProtocol protocol = new ZanProtocol(getActivity());
                    protocol.setPath(PathAnalysis.getPath());
                    StringBuilder sb = new StringBuilder();
                    // ZanProtocol writes its answer into sb. With code 200, a value of 1 counts as
                    // a new praise, with the statistic, a true observer notice and the animation;
                    // any other value sends a false notice.
                    int resCode = protocol.setInput(info.getId(), DataPref.getInstance(getActivity()).getUID())
                            .setOutput(sb).request();
                    if (resCode == 200 ) {
                        int isPrase =Integer.parseInt(sb.toString());
                        if (isPrase == 1) {
                              postShareOrZan("BK_FORUM_SCANINNER_ZAN", 2);
                              AppManager.getInstance(getActivity()).notifyZanObserver(info.getId(),true);
                              getActivity().post(new Runnable() {
                                     @Override
                                    public void run() {
                                         //点赞成功后的执行的动画
                                 		Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.highopinion); 						
         						mTxtGoodAnimation.setVisibility(View.VISIBLE);						
         						mTxtGoodAnimation.startAnimation(mHiddenAction);
         						getActivity().postDelayed(new Runnable() {
             						@Override
             						public void run() {
             							mTxtGoodAnimation.setVisibility(View.GONE);
             						}
             					}, 1 * 1000); //1s后
                             }
                        });
                              
                        } else {
                              AppManager.getInstance(getActivity()).notifyZanObserver(info.getId(),false);
                        }
                  }
                  // The success toast depends only on the response code, not on the value parsed
                  // above.
                  if (resCode == 200) {
                      getActivity().showToastSafe(R.string.zan_success, Toast.LENGTH_SHORT);
                  }
                }   
                // Runs after every path except the early network and login returns, so the cell
                // takes taps again.
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                    	view.setClickable(true);
                    }
                });
            }
        });
        
        // Runs right after the task is queued, not after it finishes.
        HighOpinionManager.getInstance(getActivity()).setForumScanInnerHolder(null);
    }
    
    private TextView mTxtTitle;
    private RelativeLayout mBottomView;
    private RelativeLayout mCenterView;
    /**
     * Used three ways: preview counter, follow button, or hidden. setupHolder decides which on
     * each bind.
     */
    private TextView mTxtFollow;
    private IconView mImgLogo;
    /**
     * Inflated in init and returned by getRootView; continuePostZan searches it for the praise
     * cell.
     */
    protected View mRootView;
    /**
     * Shares the operation slot with mTxtOp; the onState handlers toggle which of the two is
     * visible.
     */
    protected MarketProgressBar mPrg;
    private TextView mTxtGoodAnimation;//赞后的动画
    
    /**
     * Assigned in the constructor before setupHolder, and used by loadImages and cancelLoadImages.
     */
    protected final AsyncImageLoader mLoader;
    
    /**
     * Key of the icon request in flight or shown. It is null until the first loadImages, and it is
     * what the loader callbacks compare against to drop stale results.
     */
    private String mIconKey;
    
    /**
     * Container from the layout that holds the operation button created in init.
     */
    private RelativeLayout optRootView;
}
