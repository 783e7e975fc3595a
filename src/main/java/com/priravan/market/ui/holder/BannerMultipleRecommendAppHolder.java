/*
 * Turns the generic multi-item flow banner into a recommended-app card whose title bar is laid
 * over the top of the inherited banner body. Click handling and the "more" button depend on the
 * banner's sub type: 0 defers to the base class, 1 opens a recommended-app list, and 2 opens a
 * "users also downloaded" list for an app given through setAppInfo. Eight item holders are always
 * created, but widths and theming are applied only to the first getRealItemCnt of them. Exactly
 * four items fill the screen width, and any other count sizes items so that four and a half fit on
 * screen.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.BannerManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendAppListActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.UserDownloadMoreActivity;

import java.util.List;

public class BannerMultipleRecommendAppHolder extends BannerMultipleFlowHolder {

    /**
     * Needed only for sub type 2, where its package name is passed to the next screen; while it is
     * null, clicks on a sub type 2 banner do nothing.
     */
    private AppInfo mAppInfo;

    private RelativeLayout mRootView;

    public BannerMultipleRecommendAppHolder(MarketBaseActivity activity, FourColumnsBanner header,
            ImageListAdapter adapter, boolean isInDetail, OpNodeCallBack call) {
        super(activity, header, adapter, isInDetail, call, 0.3859649f);
    }

    public void setAppInfo(AppInfo info) {
        mAppInfo = info;
    }

    @Override
    public ViewGroup getRootView() {
        return mRootView;
    }

    @Override
    public void initView() {
        // The base class builds its view tree first, and that tree is then wrapped in this
        // RelativeLayout so a title bar can be stacked over it.
        super.initView();
        mRootView = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mRootView.addView(super.getRootView(), rlp);
        // 设置scorllview margin

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The scroll view is pushed down by the title height, so the title bar added afterward
        // covers blank space rather than items.
        rlp.topMargin = getTitleViewHeight();
        parallaxSV.getScrollView().setLayoutParams(rlp);
        // 标题栏目
        View titleView = createCoverTitleView();
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getTitleViewHeight());
        // Added last, the title bar is drawn above the inherited body and sits at its top edge.
        mRootView.addView(titleView, rlp);
    }

    // 详情 标题栏
    public View createCoverTitleView() {
        headerTitleLayout = new RelativeLayout(getActivity());
        // Fixed ids are needed because the title text is placed with a LEFT_OF rule that refers to
        // the action text's id, which must be set before that rule is added.
        headerTitleLayout.setId(10);
        headerTitleLayout.setOnClickListener(this);
        headerTitleLayout.setBackgroundColor(0x0);
        headerActionTxt = new TextView(getActivity());
        headerActionTxt.setId(2);
        headerActionTxt.setSingleLine();
        headerActionTxt.setEllipsize(TruncateAt.END);
        headerActionTxt.setText("更多");
        headerActionTxt.setOnClickListener(this);
        headerActionTxt.setClickable(true);
        headerActionTxt.setGravity(Gravity.BOTTOM);
        headerActionTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
        headerActionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        headerActionTxt.setPadding(getActivity().getDimensionPixel(R.dimen.banner_multi_padding), (int) (mActivity.dip2px(10)), getActivity().getDimensionPixel(R.dimen.banner_multi_padding), 0);
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rll.addRule(RelativeLayout.CENTER_VERTICAL);

        headerTitleLayout.addView(headerActionTxt, rll);

        headerTitleTxt = new TextView(getActivity());
        headerTitleTxt.setText("这里是标题!");
        headerTitleTxt.setSingleLine();
        headerTitleTxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        headerTitleTxt.setEllipsize(TruncateAt.END);
        headerTitleTxt.setPadding(getActivity().dip2px(12), (int) (mActivity.dip2px(10)), getActivity().dip2px(12), 0);
        headerTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getActivity().getDimensionPixel(R.dimen.text_size_19_pt));
        headerTitleTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));

        rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rll.addRule(RelativeLayout.LEFT_OF, headerActionTxt.getId());
        rll.addRule(RelativeLayout.CENTER_VERTICAL);
        rll.rightMargin = getActivity().dip2px(3);
        headerTitleLayout.addView(headerTitleTxt, rll);

        return headerTitleLayout;

    }

    @Override
    public void setActionBtnVisible(FourColumnsBanner headerInfo) {
        if (headerInfo == null) {
            return;
        }
        // Sub types 1 and 2 hide "更多" when there are exactly four items, since they already fill
        // the screen, and show it when there are more. With fewer than four, the visibility is
        // left as it was.
        if (headerInfo.getSubType() == 0) {
            super.setActionBtnVisible(headerInfo);
        } else if (headerInfo.getSubType() == 1
                || headerInfo.getSubType() == 2) {
            int itemCnt = getRealItemCnt();
            if (itemCnt == 4) {
                headerActionTxt.setVisibility(View.GONE);

            } else if (itemCnt > 4) {
                headerActionTxt.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void handleBackGestureTouchEvent() {
        if (getActivity() instanceof AppDetailsActivity) {
            try {
                ((AppDetailsActivity)getActivity()).getViewGroup().getReturnGesture().addIgnoreView(
                        mRootView);
            } catch (Exception e) {
            }
        }else if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).addIgnoredView(mRootView);
        }
        else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(mRootView);
        }
    }

    @Override
    public void onClick(View v) {
        FourColumnsBanner info = getData();
        if (info == null) {
            return;
        }
        if (info.getSubType() == 0) {
            super.onClick(v);
        } else if (info.getSubType() == 1) {

            List<AppInfo> list = info.getAppInfoList();
            // Sub type 1 navigates only when there are more than four apps, matching the case
            // where the "更多" button is shown.
            if (list.size() <= 4) {
                return;
            }
            if (v == headerActionTxt) {
                PathAnalysis.append(getBannerOperatorClickNode(4));
            } else {
                PathAnalysis.append(getBannerSelfClickNode());
            }
            // The banner reaches RecommendAppListActivity through the BannerManager singleton,
            // since the intent carries no extras.
            BannerManager.getInstance().setBannerMultiInfo(info);
            Intent intent = new Intent(getActivity(), RecommendAppListActivity.class);
            getActivity().startActivity(intent);
        } else if (info.getSubType() == 2) {
            if (mAppInfo != null) {
                if (v == headerActionTxt) {
                    PathAnalysis.append(0x1110024);
                } else {
                    PathAnalysis.append(0x1110001);
                }
                Intent itn = new Intent(mActivity, UserDownloadMoreActivity.class);
                itn.putExtra("EXTRA_TITLE", getData().getTitle());
                itn.putExtra("EXTRA_PKG_NAME", mAppInfo.getPackageName());
                mActivity.startActivity(itn);
            }
        }

    }

    @Override
    public int getTitleViewHeight() {
        return getActivity().getThemeDimensionPixel(R.dimen.banner_multi_subscribe_title_height);
    }

    @Override
    public View createContentDescView() {
        return null;
    }


    @Override
    public View createTitleView() {
        return null;
    }

    @Override
    public int getBlankWidth() {
        return 0;
    }
    
    @Override
    protected int getDefaultbodyBackground() {
        return R.drawable.bg_banner_color;
    }
    
    @Override
    public int getItemMargin() {
        return 0;
    }
    /**创建子holder*/
    @Override
    protected void createChildrenHolder() {
        // The full set of eight holders is created whatever the data size. Later steps size and
        // theme only the first getRealItemCnt of them, so that count must stay at or below eight.
        for (int i = 0; i < 8; i++) {
            RecommendAppItemHolder itemHolder = new RecommendAppItemHolder(getActivity(), null,
                    getAdapter(), isInHeader, getData().getDisplay()) {

                @Override
                protected int getOperatorClickNode(int node) {
                    // Sub type 2 maps item click nodes to its own fixed path values; the other sub
                    // types derive them from the banner's operator node, with indexes 1, 2 and 3
                    // for nodes 0, 5 and 8. Any other node maps to 0.
                    if (BannerMultipleRecommendAppHolder.this.getData().getSubType() == 2) {

                        switch (node) {
                            case 0:
                                return 0x1110013;
                            case 5:
                                return 0x1110014;
                            case 8:
                                return 0x1110023;
                            default:
                                return 0;
                        }

                    } else {

                        switch (node) {
                            case 0:
                                return (int) BannerMultipleRecommendAppHolder.this.getBannerOperatorClickNode(1);
                            case 5:
                                return (int) BannerMultipleRecommendAppHolder.this.getBannerOperatorClickNode(2);
                            case 8:
                                return (int) BannerMultipleRecommendAppHolder.this.getBannerOperatorClickNode(3);
                            default:
                                return 0;
                        }

                    }
                }
                
                @Override
                public float getDensity() {
                    // Items take their scale from the parallax container's device factor, so they
                    // stay consistent with the banner body.
                    return BannerMultipleRecommendAppHolder.this.getParallax().getDeviceFactor();
                }
            };
            getItemHolders().add(itemHolder);
            itemHolder.setPosition(i, false);
            LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLP.gravity = Gravity.CENTER_VERTICAL;
            bodyImgFlowLayout.addView(itemHolder.getRootView(), itemLP);
        }

    }
    
    
    /**设置子holder*/
    @Override
    protected void setupChildrenHolder() {
        super.setupChildrenHolder();
        List<DownloadRecommendHolder> itemHolders = getItemHolders();
        if (itemHolders != null && itemHolders.size() > 0) {
            int width = getItemWidth();
            int itemCnt = getRealItemCnt(); 
            for (int i = 0; i < itemCnt; i++) {
                View iconLayout = itemHolders.get(i).getRootView();
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
                // Layout params are reassigned only when the width really changes, which avoids a
                // layout pass for every item on each rebind.
                if (llp.width != width) {
                    llp.width = width;
                    iconLayout.setLayoutParams(llp);
                }
               
            }
        }
        // The activity's current theme is applied after widths are fixed, so item holders are
        // themed as they will be displayed.
        final DetailThemeInfo themeInfo = getActivity().getThemeInfo();
        changeUITheme(themeInfo);
    }
    
    
    
    
    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        if (themeInfo == null) {
            return;
        }
        // Style type 0 leaves the banner and its items with their default look; only other style
        // types restyle them.
        if (0 == themeInfo.getStyleType()) {
            return;
        }
        super.changeUITheme(themeInfo);

        final int itemCnt = getRealItemCnt();
        for (int i = 0; i < itemCnt; i++) {
            DownloadRecommendHolder holder = getItemHolders().get(i);
            holder.changeUITheme(themeInfo);
        }
    }

    @Override
    public int getItemWidth() {
        int count = getRealItemCnt();
        // On a 1080px-wide screen, four items get 1080 / 4 = 270px each. Any other count gets 1080
        // * 2 / 9 = 240px, so 4.5 items span the screen and the cut-off half hints that the row
        // scrolls.
        if (count == 4) {
            // 这种情况item正常显示。
            return (int) (getActivity().getScreenWidth() / 4);
        }else {
            // 一屏显示 4.5 个 item
            return (int) ((getActivity().getScreenWidth() * 2) / 9);
        }
    }
}
