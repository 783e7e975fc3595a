/*
 * Drives a horizontally scrolling row of app items inside a banner, with a title bar, a "more"
 * action and an optional two-colour description line. createChildrenHolder builds eight item
 * holders up front and gives each the width stored in itemWidth. setupChildrenHolder then resizes
 * only the first getRealItemCnt() of them to getItemWidth() and applies the activity theme. For
 * banner sub-type 0 the parent class handles action visibility and clicks. Sub-types 1 and 2 open
 * RecommendAppListActivity, but only when more than four items are present, and the header action
 * is shown on the same condition.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.BannerManager;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendAppListActivity;

import java.util.List;

public class BannerSubjectMultipleAppHolder extends BannerMultipleFlowHolder {
    
    public BannerSubjectMultipleAppHolder(MarketBaseActivity activity, FourColumnsBanner banner,
            ImageListAdapter adapter, boolean inHeader, OpNodeCallBack callBack) {
        super(activity, banner, adapter, inHeader, callBack, 0.3859649F);
    }
    
    public void initView() {
        super.initView();
        // Adds 2 dp of extra spacing between description lines; this relies on super.initView()
        // having already created bodyDescTxt.
        bodyDescTxt.setLineSpacing(getActivity().dip2px(2.0F) * 1.0F, 1.0F);
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) bodyDescTxt
                .getLayoutParams();
        // The 5 dp top margin is scaled by the parallax device factor, so it grows or shrinks with
        // the device like the item holders, which use the same factor as their density.
        layoutParams.topMargin = ((int) (getActivity().dip2px(5.0F) * getParallax().getDeviceFactor()));
        bodyDescTxt.setLayoutParams(layoutParams);
    }
    
    protected int getDefaultbodyBackground() {
        return R.drawable.bg_banner_color;
    }
    
    public int getItemMargin() {
        return 0;
    }
    
    public int getItemWidth() {
        // Four items share one screen width; any other count spreads nine items across two screen
        // widths. For example, a 1080 px screen gives 1080 / 4 = 270 px per item, or 2160 / 9 =
        // 240 px otherwise.
        float screenWidth;
        if (getRealItemCnt() == 4)
            screenWidth = getActivity().getScreenWidth();
        else
            screenWidth = getActivity().getScreenWidth() * 2;
        if (getRealItemCnt() == 4)
            screenWidth /= 4.0F;
        else
            screenWidth /= 9.0F;
        return (int) screenWidth;
    }
    
    public int getBlankWidth() {
        return 0;
    }
    
    public View createTitleView() {
        headerTitleLayout = new RelativeLayout(getActivity());
        // Explicit ids are needed because the title's LEFT_OF rule further down refers to the
        // action view by its id.
        headerTitleLayout.setId(10);
        headerTitleLayout.setOnClickListener(this);
        headerTitleLayout.setBackgroundColor(Color.TRANSPARENT);
        headerActionTxt = new TextView(getActivity());
        headerActionTxt.setId(2);
        headerActionTxt.setSingleLine();
        headerActionTxt.setEllipsize(TextUtils.TruncateAt.END);
        // The action text is added first and pinned to the right edge, so the title can later be
        // laid out to its left and ellipsize before reaching it.
        headerActionTxt.setText("更多");
        headerActionTxt.setOnClickListener(this);
        headerActionTxt.setClickable(true);
        headerActionTxt.setGravity(Gravity.BOTTOM);
        headerActionTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
        headerActionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        headerActionTxt.setPadding(getActivity().getDimensionPixel(R.dimen.banner_multi_padding),
                this.mActivity.dip2px(10.0F), getActivity().getDimensionPixel(R.dimen.banner_multi_padding), 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        headerTitleLayout.addView(headerActionTxt, params);
        headerTitleTxt = new TextView(getActivity());
        headerTitleTxt.setText("这里是标题!");
        headerTitleTxt.setSingleLine();
        headerTitleTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
        headerTitleTxt.setPadding(getActivity().dip2px(12.0F), this.mActivity.dip2px(10.0F),
                getActivity().dip2px(12.0F), 0);
        headerTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_19_pt));
        headerTitleTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        // The title is MATCH_PARENT, but LEFT_OF keeps it to the left of the action text, and a 3
        // dp right margin separates the two.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, this.headerActionTxt.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = getActivity().dip2px(3.0F);
        headerTitleLayout.addView(headerTitleTxt, params);
        return headerTitleLayout;
    }
    
    public int getContentDescViewHeight() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the description area takes the height of
        // its text.
        return -2;
    }
    
    public int getTitleViewHeight() {
        return getActivity().getThemeDimensionPixel(R.dimen.banner_multi_subscribe_title_height);
    }
    
    public int getScrollItemsBottomMargin() {
        // The 2 dp gap below the scrolling items is only added while the description line is
        // shown; a missing or hidden description gives no gap.
        if (bodyDescTxt == null || bodyDescTxt.getVisibility() != View.VISIBLE) {
            return 0;
        }
        
        return getActivity().dip2px(2.0F);
    }
    
    protected void createChildrenHolder() {
        // All eight holders are created whatever the data holds; later steps use only the first
        // getRealItemCnt() of them, so that count must not exceed eight.
        for (int i = 0; i < 8; i++) {
            RecommendAppItemHolder holder = new RecommendAppItemHolder(getActivity(), null,
                    getAdapter(), this.isInHeader, getData().getDisplay()) {
                
                protected int getOperatorClickNode(int pos) {
                    int opnode = 0;
                    // Only positions 0, 5 and 8 map to an operator click node; every other
                    // position returns 0. Sub-types other than 2 take the node from the banner
                    // (indices 1, 2 and 3).
                    if (BannerSubjectMultipleAppHolder.this.getData().getSubType() != 2) {
                        switch (pos) {
                            case 0:
                                opnode = (int) BannerSubjectMultipleAppHolder.this.getBannerOperatorClickNode(1);
                                break;
                            case 5:
                                opnode = (int) BannerSubjectMultipleAppHolder.this.getBannerOperatorClickNode(2);
                                break;
                            case 8:
                                opnode = (int) BannerSubjectMultipleAppHolder.this.getBannerOperatorClickNode(3);
                                break;
                        }
                    } else {
                        // Sub-type 2 uses fixed node values for the same three positions instead
                        // of asking the banner.
                        switch (pos) {
                            case 0:
                                opnode = (int) 17891347;
                                break;
                            case 5:
                                opnode = (int) 17891348;
                                break;
                            case 8:
                                opnode = (int) 17891363;
                                break;
                        }
                    }
                    return opnode;
                }
                
                public float getDensity() {
                    // Items take their density from the parallax device factor, matching the
                    // scaling used for the description margin.
                    return BannerSubjectMultipleAppHolder.this.getParallax().getDeviceFactor();
                }
                
            };
            // Each holder is registered in the shared item list before its position is set and its
            // view is attached, so list index i and position i always agree.
            getItemHolders().add(holder);
            holder.setPosition(i, false);
            // Every holder starts at the itemWidth field's value; setupChildrenHolder corrects the
            // width once the real item count is known.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            this.bodyImgFlowLayout.addView(holder.getRootView(), params);
        }
    }
    
    protected void setDesc() {
        String description = getData().getDescription();
        String name = getData().getDescriptionName();
        // Both the name and the description must be non-empty. If either is missing, the whole
        // line is hidden.
        if ((StringUtils.isEmpty(description)) || (StringUtils.isEmpty(name))) {
            bodyDescTxt.setVisibility(View.GONE);
        } else {
            bodyDescTxt.setVisibility(View.VISIBLE);
            DetailThemeInfo themeInfo = getActivity().getThemeInfo();
            int ncolor1 = getActivity().getThemeColor(R.color.general_rule_c_3);
            int ncolor2 = getActivity().getThemeColor(R.color.general_rule_c_5);
            // Theme colours override the default resource colours only for a non-zero style type.
            // Style type 0 or a null theme keeps the defaults.
            if (themeInfo != null && themeInfo.getStyleType() != 0) {
                ncolor1 = themeInfo.getDesColor();
                ncolor2 = themeInfo.getTitleColor();
            }
            
            // The trailing space separates the name from the description. For example, name "Ab"
            // and description "Cd" give "Ab Cd", with the name span covering 0..3 and the
            // description span covering 3..5.
            name = name + " ";
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            builder.append((CharSequence) description);
            ForegroundColorSpan nameSpan = new ForegroundColorSpan(ncolor2);
            ForegroundColorSpan descSpan = new ForegroundColorSpan(ncolor1);
            // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The name gets the title colour and the rest
            // of the text gets the description colour.
            builder.setSpan(nameSpan, 0, name.length(), 17);
            builder.setSpan(descSpan, name.length(),
                    builder.length(), 17);
            bodyDescTxt.setText(builder);
        }
    }
    
    protected void setupChildrenHolder() {
        super.setupChildrenHolder();
        List<DownloadRecommendHolder> itemHolders = getItemHolders();
        if (itemHolders != null && itemHolders.size() > 0) {
            int width = getItemWidth();
            // Only the first getRealItemCnt() holders are resized; the rest keep their initial
            // width.
            for (int i = 0; i < getRealItemCnt(); i++) {
                View rootView = ((DownloadRecommendHolder) itemHolders.get(i)).getRootView();
                // The cast holds because createChildrenHolder attached every root view with
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) rootView
                        .getLayoutParams();
                // setLayoutParams is called only when the width actually changes, which avoids
                // triggering a relayout for holders that already have the right size.
                if (layoutParams.width != width) {
                    layoutParams.width = width;
                    rootView.setLayoutParams(layoutParams);
                }
            }
            
        }
        DetailThemeInfo themeInfo = getActivity().getThemeInfo();
        // The theme is re-applied after every setup, so freshly bound items pick up the current
        // colours.
        changeUITheme(themeInfo);
    }
    
    public void changeUITheme(DetailThemeInfo info) {
        if (info == null) {
            return;
        }
        // Style type 0 leaves the parent and the items untouched. Any other type themes the parent
        // and then each visible item.
        if (info.getStyleType() != 0) {
            super.changeUITheme(info);
            int count = getRealItemCnt();
            for (int i = 0; i < count; i++) {
                DownloadRecommendHolder itemHolder = (DownloadRecommendHolder) getItemHolders()
                        .get(i);
                itemHolder.changeUITheme(info);
            }
        }
    }
    
    public void setActionBtnVisible(FourColumnsBanner banner) {
        if (banner == null) {
            return;
        }
        // Sub-type 0 defers to the parent. Sub-types 1 and 2 decide from the item count, and other
        // sub-types are ignored.
        if (banner.getSubType() == 0) {
            super.setActionBtnVisible(banner);
        } else if ((banner.getSubType() == 1) || (banner.getSubType() == 2)) {
            int realCount = getRealItemCnt();
            // Exactly four items hide the action and more than four show it; fewer than four
            // leaves its visibility as it was.
            if (realCount == 4) {
                headerActionTxt.setVisibility(View.GONE);
            } else if (realCount > 4) {
                headerActionTxt.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void onClick(View view) {
        FourColumnsBanner banner = (FourColumnsBanner) getData();
        // A banner without data ignores every click, including clicks on the header.
        if (banner == null)
            return;
        if (banner.getSubType() == 0) {
            super.onClick(view);
        } else if ((banner.getSubType() == 1) || (banner.getSubType() == 2)) {
            // With four or fewer items there is nothing more to show, so clicks do nothing; this
            // matches the hidden action text.
            if (getRealItemCnt() <= 4)
                return;
            // The "more" text records operator node 4; any other view routed here, such as the
            // title layout, records the banner's own click node.
            if (view == headerActionTxt) {
                PathAnalysis.append(getBannerOperatorClickNode(4));
            } else {
                PathAnalysis.append(getBannerSelfClickNode());
            }
            // The banner reaches the next screen through the BannerManager singleton, because the
            // intent carries no extras. It must be stored before startActivity.
            BannerManager.getInstance().setBannerMultiInfo((FourColumnsBanner) getData());
            Intent intent = new Intent(getActivity(), RecommendAppListActivity.class);
            getActivity().startActivity(intent);
        }
    }
    
}
