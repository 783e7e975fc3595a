/*
 * Builds, in code, a collapsible "installed apps" block for a list of AppInfo. The block has a
 * tappable header row (title, a strip of small icons sized to the screen width with "..." when
 * some are cut off, and an arrow), then a hidden horizontal row of larger item cards, then a
 * divider. The constructor builds the view tree through initView. setupHolder then fills both the
 * icon strip and the card row from one copy of the data, reusing child holders by index and
 * dropping surplus ones. Tapping the header swaps which of the two rows is visible. The
 * refreshState overloads redraw only the large cards, while refreshGifState reaches both sets of
 * holders.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppHolder extends BaseHolder<List<AppInfo>> implements
        ImageItem, View.OnClickListener {

    /**
     * Vertical root returned by getRootView; its children are the header row, the expandable
     * scroller and the divider, in that order.
     */
    private LinearLayout mRootView;
    private RelativeLayout mTopLayout;
    private TextView mTitleTxt;// 已安装应用标题
    /**
     * Trailing "..." after the small icons, made visible only when getIconsVisibleCount returns
     * fewer icons than there are apps.
     */
    private TextView mEllipsTxt;
    private ImageView mOperateView;// 收缩展开图标
    private HorizontalScrollView mScrollView;//大图展开视窗
    private LinearLayout mContainerLayout;// 小图显示layout
    private LinearLayout mItemsLayout;// holder layout
    private LinearLayout mIconsLayout;//小图显示layout

    /**
     * Card holders kept in data order: index i is reused for item i on every setupHolder, and any
     * extras are trimmed.
     */
    private List<RecommendAppItemHolder> mHolders = new ArrayList<RecommendAppItemHolder>();// 大图holder集合
    /**
     * Small-icon holders, trimmed to the visible count so the strip never holds more icons than
     * fit the header.
     */
    private List<RecommendAppItemHolder> mIcons = new ArrayList<RecommendAppItemHolder>();// 小图holder集合

    public InstalledAppHolder(MarketBaseActivity activity, List<AppInfo> data, ImageListAdapter adapter) {
        super(activity, data, adapter);
        // All views must exist before setupHolder runs, because getIconsVisibleCount measures the
        // title and ellipsis views.
        initView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void initView() {
        mRootView = new LinearLayout(getActivity());
        mRootView.setOrientation(LinearLayout.VERTICAL);

        mTopLayout = new RelativeLayout(getActivity());
        // The fixed ids 1, 2 and 3 let the RelativeLayout rules below place the icon strip with
        // RIGHT_OF the title and LEFT_OF the arrow.
        mTopLayout.setId(1);
        // The whole header row is the click target; onClick identifies it by comparing against
        // this view.
        mTopLayout.setOnClickListener(this);
        int left = getActivity().getThemeDimensionPixel(R.dimen.list_icon_padding_left);
        int height = getActivity().getThemeDimensionPixel(R.dimen.search_result_installed_top_height);
        mTopLayout.setPadding(left,0,left,0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        mRootView.addView(mTopLayout, params);
        //已安装标题
        mTitleTxt = new TextView(getActivity());
        mTitleTxt.setId(2);
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_3));
        mTitleTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTitleTxt.setText("已安装应用");
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        mTopLayout.addView(mTitleTxt, params2);
        //收缩展开图标
        mOperateView = new ImageView(getActivity());
        mOperateView.setId(3);
        mOperateView.setImageResource(R.drawable.arrow_up);
        LayoutParams params3 = new LayoutParams(getActivity().dip2px(14), getActivity().dip2px(7));
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        mTopLayout.addView(mOperateView, params3);

        //小图显示layout
        mContainerLayout = new LinearLayout(getActivity());
        mContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params6.addRule(RelativeLayout.RIGHT_OF, mTitleTxt.getId());
        params6.addRule(RelativeLayout.LEFT_OF, mOperateView.getId());
        // The 7dp left margin keeps the icons off the title; getIconsVisibleCount subtracts one
        // itemMargin for the same gap.
        params6.leftMargin = getActivity().dip2px(7);
        params6.addRule(RelativeLayout.CENTER_VERTICAL);
        mTopLayout.addView(mContainerLayout, params6);
        mIconsLayout = new LinearLayout(getActivity());
        mIconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContainerLayout.addView(mIconsLayout, params5);
        mEllipsTxt = new TextView(getActivity());
        mEllipsTxt.setText("...");
        mEllipsTxt.setGravity(Gravity.BOTTOM);
        mEllipsTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mEllipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.addView(mEllipsTxt, params4);

        //点击展开大图面板
        mScrollView = new HorizontalScrollView(getActivity());
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mScrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams layoutParams0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mScrollView, layoutParams0);
        // Starts collapsed, which matches the initial arrow_up image; onClick relies on this
        // pairing to toggle correctly.
        mScrollView.setVisibility(View.GONE);

        mItemsLayout = new LinearLayout(getActivity());
        mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemsLayout.setPadding(0, 0, 0, getActivity().getThemeDimensionPixel(R.dimen.search_result_installed_bottom_margin));
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mScrollView.addView(mItemsLayout, layoutParams1);

        //分割线
        View dividerView = new View(getActivity());
        dividerView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.divider));
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.BELOW, mTopLayout.getId());
        mRootView.addView(dividerView, dividerParams);
    }

    /**
     * With null or empty data it returns early and leaves any earlier holders in place. Otherwise
     * it copies the list so both rows are built from the same snapshot.
     */
    public void setupHolder() {
        if (getData() == null || getData().size() == 0) {
            return;
        }

        List<AppInfo> list = new ArrayList<AppInfo>(getData());
        createSmallIconsView(list);
        createItemsView(list);
    }

    //创建小图
    public void createSmallIconsView(List<AppInfo> datas) {
        if (datas != null && datas.size() > 0) {
            // The icon count depends on the screen width and the measured title width, not only on
            // how many apps there are.
            int itemCount = getIconsVisibleCount(datas.size());
            if (itemCount == datas.size()) {
                mEllipsTxt.setVisibility(View.GONE);
            } else {
                mEllipsTxt.setVisibility(View.VISIBLE);
            }
            final int itemWidth = getActivity().dip2px(26);
            for (int i = 0; i < itemCount; i++) {
                final AppInfo data = datas.get(i);
                RecommendAppItemHolder holder;
                // Reuses an existing holder at this index when there is one; new ones are created
                // only for indexes past the current list.
                if (i < mIcons.size()) {
                    holder = mIcons.get(i);
                } else {
                    // Overrides every size to the same 26dp, making each icon a square that
                    // matches the itemWidth used in getIconsVisibleCount.
                    holder = new RecommendAppItemHolder(getActivity(), data, getAdapter(), true, 2) {
                        @Override
                        public int getTopViewHeight() {
                            return itemWidth;
                        }

                        @Override
                        public int getIconSize() {
                            return itemWidth;
                        }

                        @Override
                        public int getContentWidth() {
                            return itemWidth;
                        }
                    };
                    holder.setAppNameVisible(false);
                    mIcons.add(holder);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = getActivity().dip2px(7);
                    mIconsLayout.addView(holder.getRootView(), params);
                }
                holder.setIsShowLayer(true);
                holder.setPosition(i, false);
                holder.setData(data);
            }
            // Removes holders past itemCount from both the list and the layout. For example, a
            // strip going from 5 icons to 3 drops the last two.
            while (mIcons.size() > itemCount) {
                mIconsLayout.removeView(mIcons.remove(mIcons.size() - 1).getRootView());
            }
        }
    }

    //小图的个数
    public int getIconsVisibleCount(int allCount) {
        // Zero or a negative count gives 0, which also makes the loop in createSmallIconsView run
        // no times.
        if (allCount <= 0) {
            return 0;
        }

        // Measuring with unspecified specs (0, 0) gives the title's natural text width even before
        // layout has run.
        mTitleTxt.measure(0, 0);
        int titleWidth = mTitleTxt.getMeasuredWidth();
        int sidesMargin = getActivity().dip2px(12) * 2;
        int itemMargin = getActivity().dip2px(7);
        int itemWidth = getActivity().dip2px(26);

        GlobalData.getInstance();
        // The space left for icons is the screen width minus 12dp on each side, one item gap, the
        // title width and the 14dp arrow.
        int containerW = GlobalData.screenWidth - sidesMargin - itemMargin - titleWidth - getActivity().dip2px(14);

        // If every icon plus its margin fits, all are shown and the caller hides the ellipsis.
        if (allCount * (itemWidth + itemMargin) <= containerW) {
            return allCount;
        }

        mEllipsTxt.measure(0, 0);
        // Reserves room for the "..." and its margin before counting icons that will fit.
        containerW = containerW - (mEllipsTxt.getMeasuredWidth() + itemMargin);
        // Worked example in pixels: a slot of 66 (item plus margin), a container of 300 and 5
        // apps. 5 × 66 = 330 does not fit; reserving 44 for the ellipsis leaves 256; the loop goes
        // 190, 124, 58 and stops at 58 < 66, returning 3.
        int showCount = 0;
        for (int i = 0; i < allCount; i++) {
            containerW = containerW - (itemWidth + itemMargin);
            showCount++;
            // Because showCount is incremented before this check, any positive allCount yields at
            // least one icon, even when the space is already used up.
            if ((containerW < itemWidth + itemMargin) || containerW <= 0) {
                LogUtils.e("containerW=" + containerW + ",itemWidth=" + itemWidth + ",margin=" + itemMargin);
                break;
            }
        }
        return showCount;
    }

    //创建大图
    public void createItemsView(List<AppInfo> datas) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                final AppInfo data = datas.get(i);
                RecommendAppItemHolder holder;
                if (i < mHolders.size()) {
                    holder = mHolders.get(i);
                } else {
                    holder = new RecommendAppItemHolder(getActivity(), data, getAdapter(), true, 1) {
                        @Override
                        public int getTopViewHeight() { // 图标高度
                            return getActivity().getDimensionPixel(R.dimen.list_icon_side);
                        }

                        @Override
                        public int getDownloadAreaHeight() { // 下载区域高度
                            return getActivity().dip2px(32);
                        }

                        @Override
                        public int getDownloadBtnWidth() { // 下载按钮宽度
                            return getActivity().getDimensionPixel(R.dimen.list_icon_side);
                        }

                        // 按下载状态返回统计节点
                        @Override
                        protected int getOperatorClickNode(int progress) {
                            switch (progress) {
                                case 0:
                                    return 6357019;
                                case 5:
                                    return 6357020;
                                case 8:
                                    return 6357021;
                                default:
                                    return 0;
                            }
                        }
                    };
                    holder.setAppNameVisible(false);
                    mHolders.add(holder);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getActivity().dip2px(97), LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    mItemsLayout.addView(holder.getRootView(), params);
                }
                holder.setIsShowLayer(true);
                holder.setPosition(i, false);
                holder.setData(data);
                // The listener is set again on every pass so that a reused holder opens the app it
                // now shows, not the one captured earlier.
                holder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing once the holder has no activity.
                        if (getActivity() == null) return;
                        // The path node and the ad click are recorded before navigating, whichever
                        // destination is chosen.
                        PathAnalysis.append(6357018L);
                        AdsAnalyze.getInstance().clicked(data);
                        // Apps with appFrom 2 go to the adapter's third-party wap detail; all
                        // others open AppDetailsActivity with the AppInfo and a data type of 1 as
                        // extras.
                        if (data.getAppFrom() == 2) {
                            AppInfoListAdapter.enterThirdWapDetail(mActivity, data);
                        } else {
                            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 1);
                            intent.putExtra("EXTRA_DATA", data);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
            // Drops surplus cards when the new list is shorter, so the card row always matches
            // datas.size().
            while (mHolders.size() > datas.size()) {
                mItemsLayout.removeView(mHolders.remove(mHolders.size() - 1).getRootView());
            }
        }
    }

    @Override
    public void loadImages() {

    }

    @Override
    public void cancelLoadImages() {

    }

    /**
     * Passes the GIF refresh to both the cards and the small icons.
     */
    @Override
    public void refreshGifState() {
        if (mHolders != null && mHolders.size() > 0) {
            for (int i = 0; i < mHolders.size(); i++) {
                mHolders.get(i).refreshGifState();
            }
        }
        if (mIcons != null && mIcons.size() > 0) {
            for (int i = 0; i < mIcons.size(); i++) {
                mIcons.get(i).refreshGifState();
            }
        }
    }

    /**
     * Redraws every card by calling refreshState(null) on each; the small icons are not touched.
     */
    public void refreshState() {
        if (mHolders != null && mHolders.size() > 0) {
            for (int i = 0; i < mHolders.size(); i++) {
                RecommendAppItemHolder holder = mHolders.get(i);
                holder.refreshState(null);
            }
        }
    }

    /**
     * Refreshes only the cards whose app id equals appId. Any exception during the scan is logged
     * and ends the rest of the scan for this call.
     */
    public void refreshState(long appId) {
        try {
            if (mHolders != null && mHolders.size() > 0) {
                for (int i = 0; i < mHolders.size(); i++) {
                    RecommendAppItemHolder holder = mHolders.get(i);
                    if (holder.getData().getAid() == appId) {
                        holder.refreshState(null);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * A null or empty pkg refreshes all cards; otherwise only cards whose parent package equals
     * pkg, with exceptions logged as in the appId variant.
     */
    public void refreshState(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            refreshState();
        } else {
            try {
                if (mHolders != null && mHolders.size() > 0) {
                    for (int i = 0; i < mHolders.size(); i++) {
                        RecommendAppItemHolder holder = mHolders.get(i);
                        if (holder.getData().getParentPkg().equals(pkg)) {
                            holder.refreshState(null);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles between the expanded card row and the collapsed icon strip, with the arrow image
        // following the state. The first tap expands, because the scroller starts GONE.
        if (v == mTopLayout) {

            if (mScrollView.getVisibility() == View.VISIBLE) {
                mScrollView.setVisibility(View.GONE);
                mContainerLayout.setVisibility(View.VISIBLE);
                mOperateView.setImageResource(R.drawable.arrow_up);
            } else {
                mScrollView.setVisibility(View.VISIBLE);
                mContainerLayout.setVisibility(View.GONE);
                mOperateView.setImageResource(R.drawable.arrow_down);
            }
        }
    }
}
