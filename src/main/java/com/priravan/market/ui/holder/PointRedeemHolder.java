/*
 * Renders one redeemable prize as a list or scroll-view row, with a redeem button and a
 * description that can expand. setupHolder fills the title, quantity and value, then calls
 * setTxtDescription. That method reads the data's state (0 collapsed, 1 expanded, 2 no expansion
 * needed) and sets the text, line limit and arrow. changeExpandView moves between those states and
 * writes the new state back onto the data, so a rebound row keeps it. refreshState maps the data's
 * isHasMore flag onto the button look, and onOperationClick, registered on itself, starts a redeem
 * or sends the user to log in first.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.util.CommonUtils;

public class PointRedeemHolder extends
        BaseAppItemHolder<PointRedeemInfo> implements
        BaseAppItemHolder.OnOperationClickListener {

    /** 描述文字 */
    private static final int ID_TEXT_DESC = 2;

    // 状态
    /** 可兑换 */
    public static final int STATE_TO_BE_REDEEM = 0;
    /** 不可兑换 */
    public static final int STATE_HAS_NONE = 1;

    /**
     * Value of mFrom that makes onOperationClick log the user-center path and behavior events
     * before redeeming.
     */
    public static final int FROM_USER_CENTER = 1;

    /**
     * Value of mFrom that makes onOperationClick log the point-redeem path and behavior events;
     * any other mFrom logs nothing.
     */
    public static final int FROM_POINT_REDEEM = 2;

    /**
     * 描述默认折叠行数
     */
    private static final int POINT_REDEEM_DESCRIPTION_COLLAPSED_LINES = 1;

    /** 操作管理器 */
    private AppManager mAppMgr;
    /** 状态标识 */
    private int mState;
    /**
     * Null when isCreateBottomRightArrow returns false; setArrowResAndVisibility checks for that
     * before touching it.
     */
    private RotateButton mArrow;
    /**
     * Fixed at construction and compared only against FROM_USER_CENTER and FROM_POINT_REDEEM.
     */
    private int mFrom;
    /** 描述文字赋值控件 */
    private TextView mTxtDescription;
    private LinearLayout bottomContainer;
    /**
     * Scrolled by changeExpandView to reveal an expanded row, but only when the holder has no
     * adapter.
     */
    private ScrollView mScrollView;
    public String mCurTheme;

    public PointRedeemHolder(MarketBaseActivity activity,
            ImageListAdapter listAdapter, PointRedeemInfo data,
            int from) {
        // The holder listens to its own operation button, so onOperationClick receives clicks on
        // this row's redeem button.
        super(activity, listAdapter, data);
        mAppMgr = AppManager.getInstance(activity);
        mFrom = from;
        setOnOperationClickListener(this);
        init();
        initView();

    }

    public int getState() {
        return mState;
    }

    @Override
    public void setData(PointRedeemInfo data) {
        super.setData(data);
    }

    private void init() {
        // -1 matches neither state constant, so the first setState always counts as a change and
        // paints the button.
        mState = -1;
    }

    public void refreshState() {
        // With no data bound, the button keeps whatever state and look it had.
        PointRedeemInfo info = getData();
        if (info == null) {
            return;
        }
        // isHasMore true means redeemable, false means nothing left; the button is enabled in both
        // cases because flag is passed as true.
        int hasRedeem = info.isHasMore() ? STATE_TO_BE_REDEEM
                : STATE_HAS_NONE;
        setState(hasRedeem, true);
    }

    protected void setState(int state, boolean flag) {
        // The button look is redrawn only on a real change, so repeated refreshes with the same
        // state just re-apply the enabled flag.
        boolean update = (mState != state);
        mState = state;
        setOperationEnabled(flag);
        onState(state, update);
    }

    protected void onState(int state, boolean flag) {
        switch (state) {
        case STATE_TO_BE_REDEEM:
            if (flag) {
                setOperationTextBackground(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
                setOperationText(mActivity
                        .getString(R.string.point_redeem));
                setOperationTextColor(getActivity()
                        .getThemeColorStateList(R.color.featured_btn_txt_new));
            }
            break;
        case STATE_HAS_NONE:
            if (flag) {
                setOperationTextBackground(getActivity()
                        .getThemeDrawable(R.drawable.bg_search_keywords_normal));
                setOperationText(mActivity
                        .getString(R.string.point_has_redeem));
                setOperationTextColor(mActivity
                        .getThemeColor(R.color.general_rule_c_6));
            }
            break;
        // An unknown state resets mState to -1 and logs it, leaving the button's look unchanged.
        default:
            mState = -1;
            LogUtils.e("Undefined state " + state);
            break;
        }
    }

    /**
     * 设置窗口内容
     */
    public void initView() {
        // 去掉分数部分
        setRatingVisible(false);

        // 隐藏热度面板
        setCenterWithImgContainerVisible(false);
        // 隐藏Identifie
        hideIdentifieImage();
        setCenterInfoWidth( -1);
    }

    /**
     * 描述赋值
     */
    public void setTxtDescription() {
        // State 1 is expanded: every section from createCombineText is shown, with no line limit
        // or ellipsis.
        if (getData().getState() == 1) {
            mTxtDescription.setText(createCombineText());
            mTxtDescription.setMaxLines(Integer.MAX_VALUE);
            mTxtDescription.setEllipsize(null);
            setArrowResAndVisibility(View.VISIBLE, true, false);
        } else if (getData().getState() == 0) {
            // State 0 is collapsed: only the remark, cut to the collapsed line count with a
            // trailing ellipsis.
            mTxtDescription.setText(getLinePrRemark());
            mTxtDescription.setMaxLines(getDefaultMaxLine());
            mTxtDescription.setEllipsize(TextUtils.TruncateAt.END);
            this.setArrowResAndVisibility(View.VISIBLE, false, false);
            // The line count is only known after layout, so the check runs as a posted task. If it
            // finds a single line and no use-way, use-range or usage-time, it downgrades the data
            // to state 2. Later binds then hide the arrow without measuring again.
            mTxtDescription.post(new Runnable() {

                @Override
                public void run() {
                    // 仅一行且无其他内容时无需展开，隐藏箭头
                    boolean lw = (mTxtDescription.getLineCount() <= 1) ? true : false;
                    // Any extra section means expanding would show more, so the arrow stays even
                    // when the remark fits on one line.
                    if (!lw || !StringUtils.isEmpty(getData().getUseWay())
                            || !StringUtils.isEmpty(getData().getUseRange())
                            || !StringUtils.isEmpty(getData().getUsageTime())) {
                        setArrowResAndVisibility(View.VISIBLE, false, false);

                    } else {
                        setArrowResAndVisibility(View.INVISIBLE, false, false);
                        getData().setState(2);
                    }

                }
            });

        } else if (getData().getState() == 2) {
            mTxtDescription.setText(getLinePrRemark());
            mTxtDescription.setMaxLines(getDefaultMaxLine());
            mTxtDescription.setEllipsize(TextUtils.TruncateAt.END);
            setArrowResAndVisibility(View.INVISIBLE, true, false);
        }
    }

    /**
     * Source of the collapsed text; subclasses may override it together with getDefaultMaxLine.
     */
    protected CharSequence getLinePrRemark() {
        return getData().getPrRemark();
    }

    @Override
    public View createBodyBottomView() {

        // Refuses to turn pressed while the parent row is already pressed, so the bottom area
        // shows no second highlight over the row's.
        bottomContainer = new LinearLayout(mActivity) {

            @Override
            public void setPressed(boolean flag) {
                if (flag && getParent() instanceof View
                        && (((View) getParent()).isPressed())) {
                    return;
                }
                super.setPressed(flag);
            }

        };

        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);

        mTxtDescription = new TextView(mActivity);
        mTxtDescription.setLineSpacing(0f, 1.2f);
        mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
                .getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtDescription.setTextColor(mActivity
                .getThemeColor(R.color.update_date_txt_color));
        mTxtDescription.setId(ID_TEXT_DESC);
        mTxtDescription.setMaxLines(getDefaultMaxLine());

        // Width 0 with weight 1 gives the description all width the fixed-size arrow leaves over.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        bottomContainer.addView(mTxtDescription, params);

        if (isCreateBottomRightArrow()) {
            // The arrow starts from the arrow_up image with setIsUpArrow(false); its shown
            // orientation is then set through setRotate in setArrowResAndVisibility.
            mArrow = new RotateButton(getActivity());
            mArrow.setImageResource(R.drawable.arrow_up);
            mArrow.setIsUpArrow(false);
            mArrow.setScaleType(ImageView.ScaleType.CENTER);

            LinearLayout.LayoutParams paramsArrow =
                    new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    mActivity.dip2px(20f));
            // The arrow is 20dp tall with an 8dp gap from the text.
            paramsArrow.leftMargin = mActivity.dip2px(8f);
            bottomContainer.addView(mArrow, paramsArrow);
        }
        return bottomContainer;

    }

    /**
     * 设置向下箭头的显示状态
     * @param visibility
     * @param isExpand
     * @param needAnim
     */
    public void setArrowResAndVisibility(int visibility, boolean isExpand, boolean needAnim) {
        // A running rotation is cleared first so two don't overlap; rotation is applied only when
        // the arrow stays visible, and setRotate receives isExpand inverted.
        if (mArrow != null) {
            mArrow.clearAnimation();
            if (visibility == View.VISIBLE) {
                mArrow.setRotate(!isExpand, needAnim);
            }
            mArrow.setVisibility(visibility);
        }
    }

    @Override
    public Object getIconKey() {
        // These keys come back to loadInBackground, which tells the gif URL apart from the static
        // image URL.
        return getData().getPrImgUrl();
    }

    @Override
    public String getIconGifUrl() {
        return getData().getPrGifUrl();
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;

    }

    public void setupHolder() {
        // Needs data bound and createBodyBottomView already run, since setTxtDescription writes to
        // mTxtDescription; refreshState runs last to match the button to this data.
        setTitle(getData().getPrName());
        setCenterInfo(mActivity.getThemeString(R.string.point_redeem_gift_number,
                getData().getPrQty()));
        setBottomInfo(mActivity.getThemeString(R.string.point_redeem_gift_value,
                getData().getPrValue()));
        setTxtDescription();
        refreshState();
    }

    public void changeExpandView() {
        // Toggles 0 to 1 and 1 to 0 with an animated arrow; every other state is forced to 2 with
        // the arrow hidden.
        if (getData().getState() == 0) {
            mTxtDescription.setMaxLines(Integer.MAX_VALUE);
            mTxtDescription.setText(createCombineText());
            setArrowResAndVisibility(View.VISIBLE, false, true);
            // The state lives on the data, not the holder, so a recycled row rebound to this item
            // opens in the same state.
            getData().setState(1);

            // 展开后若超出可见区域则滚动使其完整显示
            mActivity.post(new Runnable(){
                @Override
                public void run() {
                    // Posted so heights and positions reflect the layout with the expanded text.
                    View rootView = getRootView();
                    ImageListAdapter adapter = getAdapter();
                    if (adapter != null) {
                        AbsListView abslist = getAdapter().getListView();
                        if (abslist instanceof SectionListView) {
                            SectionListView list = (SectionListView) abslist;

                            // Example: a list 1000 high with a 100 overlay gives bottom 900; a row
                            // at top 700 that grows to 300 ends at 1000 > 900, so it moves to top
                            // 600 and ends exactly at 900.
                            int bottom = list.getHeight() - list.getBottomOverlayHeight();
                            int expendheight = rootView.getHeight();
                            int position = getPosition();
                            int top = rootView.getTop();
                            if (top + expendheight > bottom){
                                // Adding the header count turns the adapter position into a list
                                // position.
                                list.setSelectionFromTop(position + list.getHeaderViewsCount(),
                                        bottom - expendheight);
                            }
                        }
                    } else if (null != mScrollView){
                        // Example: the row starts at 1500 on screen, is 400 high, and the screen
                        // is 1800; it ends at 1900, so the view scrolls by 400 - (1800 - 1500) =
                        // 100.
                        int snif = CommonUtils.getStartYOnScreen(rootView);
                        int newLocation = snif + rootView.getHeight();
                        if (newLocation > GlobalData.screenHeight){
                            int y = rootView.getHeight() - (GlobalData.screenHeight - snif);
                            mScrollView.smoothScrollBy(0, y);
                        }
                    }

                }

            });
        } else if (getData().getState() == 1) {
            // Collapsing goes back to the remark alone with an animated arrow.
            mTxtDescription.setMaxLines(getDefaultMaxLine());
            mTxtDescription.setText(getLinePrRemark());
            setArrowResAndVisibility(View.VISIBLE, true, true);
            getData().setState(0);
        } else {
            // Any state other than 0 or 1 ends up here and is normalised to 2.
            mTxtDescription.setMaxLines(getDefaultMaxLine());
            mTxtDescription.setText(getLinePrRemark());
            setArrowResAndVisibility(View.INVISIBLE, true, false);
            getData().setState(2);
        }
    }

    /**
     * Builds up to four sections (remark, use way, use range, usage time), each a title line in
     * the title size and color followed by content in the smaller size and description color.
     * Empty fields are skipped, and each of the first three sections ends with a newline. Example:
     * remark "ab" and use way "cd" put the first title at 0 to 6 and "ab" at 6 to 8; after the
     * newline used_way is 9, so the second title spans 9 to 15 and "cd" spans 15 to 17.
     */
    protected CharSequence createCombineText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int descTitleSize = getActivity().getDimensionPixel(R.dimen.text_size_16_pt);
        int descContentSize = getActivity().getDimensionPixel(R.dimen.text_size_15_pt);

        // 奖品说明
        if (!StringUtils.isEmpty(getData().getPrRemark())) {
            String title = "奖品说明:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(descTitleSize),
                    0, 0 + title.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_date_txt_color)),
                    0, 0 + title.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence content = getData().getPrRemark();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(descContentSize),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_desc_txt_color)),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }

        // 使用方法
        int used_way = builder.length();
        if (!StringUtils.isEmpty(getData().getUseWay())) {
            String title = "使用方法:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(descTitleSize),
                    used_way, used_way + title.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_date_txt_color)),
                    used_way,
                    used_way + title.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence content = getData().getUseWay();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(descContentSize),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_desc_txt_color)),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }

        // 使用范围
        int used_scope = builder.length();
        if (!StringUtils.isEmpty(getData().getUseRange())) {
            String title = "使用范围:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(descTitleSize),
                    used_scope,
                    used_scope + title.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_date_txt_color)),
                    used_scope,
                    used_scope + title.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence content = getData().getUseRange();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(descContentSize),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_desc_txt_color)),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }

        // 使用时间
        int used_time = builder.length();
        if (!StringUtils.isEmpty(getData().getUsageTime())) {
            String title = "使用时间:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(descTitleSize),
                    used_time,
                    used_time + title.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_date_txt_color)),
                    used_time,
                    used_time + title.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence content = getData().getUsageTime();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(descContentSize),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity()
                    .getThemeColor(R.color.update_desc_txt_color)),
                    builder.length() - content.length(),
                    builder.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // A key equal to the gif URL goes to the gif loader; any other key is looked up locally
        // under its hashCode string and downloaded only when nothing is cached. The key must be
        // non-null, and non-gif keys must be Strings for the download cast.
        if (key.equals(getIconGifUrl())){
            return getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
        }
        String url = String.valueOf(key.hashCode());
        Drawable d = AsyncImageLoader.loadLocalImage(mActivity, url, false, AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
        if (d != null) {
            return d;
        }
        d = AsyncImageLoader.downloadImage(mActivity, url, (String) key, false, AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
        return d;
    }

    @Override
    protected boolean isBodyBottomViewDefaultHide() {
        return false;
    }

    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        // Only a PointRedeemHolder in STATE_TO_BE_REDEEM is acted on; a click inside the 1000
        // window given to isDoubleClick is dropped before any event is logged.
        if (!(holder instanceof PointRedeemHolder)) {
            return;
        }
        PointRedeemHolder redeemHolder = (PointRedeemHolder) holder;
        PointRedeemInfo item = redeemHolder.getData();
        if (redeemHolder.getState() == STATE_TO_BE_REDEEM) {
            // 防止快速点击
            if (com.priravan.common.util.CommonUtils.isDoubleClick(1000)) {
                return;
            }

            if (mFrom == FROM_USER_CENTER) {
                PathAnalysis.append(38797322L);
                BehaviorAnalyze.getInstance(mActivity).set("USER_CENTER_5500", 6);

            } else if (mFrom ==FROM_POINT_REDEEM) {
                PathAnalysis.append(39124993L);
                BehaviorAnalyze.getInstance(mActivity).set("POINT_REDEEM_5500", 1);
            }

            // Offline, only a retry toast appears. With no stored user name, the item is kept in
            // GlobalData and the account screen opens with request code 100; otherwise any kept
            // item is cleared and the redeem runs at once.
            if (MarketApplication.isNetworkDisabled()) {
                getActivity().showToastSafe(getActivity().getThemeString(R.string.network_retry), Toast.LENGTH_SHORT);
            } else {
                if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, AccountTransactionsActivity.class);
                    GlobalData.getInstance().setToBeRedeemInfo(item);
                    mActivity.startActivityForResult(intent, 100);
                    mActivity.showToastSafe( mActivity.getThemeString(R.string.login_can_redeem),Toast.LENGTH_SHORT);
                } else {
                    GlobalData.getInstance()
                          .setToBeRedeemInfo(null);
                    GlobalData.getInstance().executeRedeem(mActivity, item);
                }
            }
        }

    }

    /**
     * Collapsed line limit used by createBodyBottomView, setTxtDescription and changeExpandView.
     */
    protected int getDefaultMaxLine() {
        return POINT_REDEEM_DESCRIPTION_COLLAPSED_LINES;
    }

    /**
     * @return 是否创建底部右侧箭头
     */
    protected boolean isCreateBottomRightArrow() {
        return true;
    }
}
