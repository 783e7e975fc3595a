/*
 * Builds a vertical account-page section in code: a text-link row, a tappable daily-lottery row,
 * and, from the first setBannerView call on, a banner list beneath them. The constructor builds
 * the first two rows at once. The banner list and its adapter are created lazily on the first
 * setBannerView call and reused on later calls. The host activity supplies the themed drawables,
 * colours and sizes, and it is the context that launches the lottery screen. onActivityDestroy
 * stops the adapter's app-state observation, which starts only when the list is first created.
 */
package com.priravan.market.ui.widget;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.LotteryActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

import java.util.List;

public class AccountInformationMiddleView extends LinearLayout {
    private MarketBaseActivity mActivity;
    private static final String TAG = "AccountInformationMiddleView";
    /**
     * Filled in initView with the insets of the list-item background, then reused as the container
     * padding so the row content sits inside that drawable's border.
     */
    private Rect padding = new Rect();
    /**
     * Public view ids that serve as RelativeLayout anchors. 17 marks the left panel, which the
     * description text is placed RIGHT_OF, and 18 marks the arrow, which the text is placed
     * LEFT_OF.
     */
    public static final int MIDDLE_LEFT_LABLE_ID = 17;//左边标签
    public static final int MIDDLE_RIGHT_MOREIMG_ID = 18;//更多
    /**
     * Id of the zero-height bottom line in the left panel, which the crown is placed ABOVE.
     */
    private static final int DAILYPRIZEBOTTOMLINE = 19;
    private LinearLayout txtLink;
    /**
     * Scratch layout params: a new instance is assigned before every addView, so no two children
     * share one object.
     */
    private LinearLayout.LayoutParams lParams;
    private RelativeLayout.LayoutParams rParams;
    //每日抽奖区域
    private RelativeLayout prizeContainerView;
    private RelativeLayout dailyPrizeView;
    private TextView tv_content;
    private ImageView imperialcrown;
    private ListView bannerList;
    /**
     * Stays null until the first setBannerView call; that null check decides between building the
     * list and only swapping its data.
     */
    private AppInfoListAdapter bannerAdapter;


    public AccountInformationMiddleView(MarketBaseActivity context) {
        super(context);
        this.mActivity = context;
        initView();
    }

    /**
     * Children are added in order: the text-link row, then the prize container. The banner list is
     * appended later by setBannerView, so it always lands below both.
     */
    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        txtLink = new LinearLayout(mActivity);
        lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(txtLink,lParams);
        MarketBaseActivity.addTextLink(mActivity,txtLink,16384);

        Drawable baseBg = mActivity.getThemeDrawable(R.drawable.bg_list_item);
        // getPadding copies the drawable's own insets into padding.
        baseBg.getPadding(padding);

        final int marginLr = mActivity.getThemeDimensionPixel(R.dimen.center_personal_undernearth_panel_padding_lr);
        prizeContainerView = new RelativeLayout(mActivity);
        // The click listener sits on dailyPrizeView, so this lets its pressed state show on the
        // container's list-item background.
        prizeContainerView.setAddStatesFromChildren(true);
        prizeContainerView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
        // The top and side insets of the background are kept, but the bottom inset is dropped.
        prizeContainerView.setPadding(padding.left, padding.top, padding.right, 0);

        lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(prizeContainerView,lParams);
        dailyPrizeView = new RelativeLayout(mActivity);
        // The right padding keeps the arrow, which is aligned to the parent's right, off the
        // container edge.
        dailyPrizeView.setPadding(0, 0, marginLr, 0);

        final RelativeLayout leftPanel = new RelativeLayout(mActivity);
        leftPanel.setId(MIDDLE_LEFT_LABLE_ID);

        final int leftW = mActivity.getThemeDimensionPixel(R.dimen.center_personal_daily_titie_width);
        final int leftH = ViewGroup.LayoutParams.MATCH_PARENT;
        // The left panel has a fixed themed width and full row height, and the crown and bottom
        // line are positioned against those bounds.
        rParams = new RelativeLayout.LayoutParams(leftW,leftH);
        dailyPrizeView.addView(leftPanel, rParams);

        TextView tvLable = new TextView(mActivity);
        int textSize = mActivity.getThemeDimensionPixel(R.dimen.text_size_20_pt);
        tvLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvLable.setId(MIDDLE_LEFT_LABLE_ID);
        tvLable.setIncludeFontPadding(false);
        tvLable.setTextColor(mActivity.getThemeColor(R.color.white));
        tvLable.setText("每日抽奖");
        tvLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.general_rule_f_3));
        Drawable tvBg = mActivity.getThemeDrawable(R.drawable.bubble_red_normal);
        tvLable.setBackgroundDrawable(tvBg);
        tvLable.setGravity(Gravity.CENTER_VERTICAL);

        rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftPanel.addView(tvLable, rParams);

        //基准线
        View line = new View(mActivity);
        line.setId(DAILYPRIZEBOTTOMLINE);
        Drawable divider = mActivity.getThemeDrawable(R.drawable.divider);
        line.setBackgroundDrawable(divider);
        // The line is zero pixels tall, so it draws nothing and only gives the crown a bottom
        // anchor.
        rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftPanel.addView(line, rParams);


        //皇冠图标
        imperialcrown = new ImageView(mActivity);
        Drawable crownDrawable = mActivity.getThemeDrawable(R.drawable.imperialcrown);
        imperialcrown.setBackgroundDrawable(crownDrawable);
        rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rParams.addRule(RelativeLayout.ABOVE, line.getId());
        // The crown is right-aligned in the left panel and sits 30 dp above the panel's bottom
        // edge.
        rParams.bottomMargin = mActivity.dip2px(30.0f);
        leftPanel.addView(imperialcrown, rParams);

        //右侧箭头
        ImageView topIconView = new ImageView(mActivity);
        topIconView.setId(MIDDLE_RIGHT_MOREIMG_ID);
        Drawable titleDDrawable = mActivity.getThemeDrawable(R.drawable.clean_arrow_right);

        topIconView.setImageDrawable(titleDDrawable);
        rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dailyPrizeView.addView(topIconView, rParams);



        tv_content = new TextView(mActivity);
        tv_content.setText("");
        tv_content.setTextColor(mActivity.getThemeColor(R.color.setting_title_color));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_17_pt));
        tv_content.setFocusable(true);
        tv_content.setFocusableInTouchMode(true);
        tv_content.setGravity(Gravity.LEFT);
        tv_content.setSingleLine();
        // Single line, at most 15 ems wide, and cut with an ellipsis at the end. The text starts
        // empty until setDailyPrizeViewDescp supplies it.
        tv_content.setMaxEms(15);
        tv_content.setEllipsize(TextUtils.TruncateAt.END);

        rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchoring between the left panel and the arrow keeps long text from overlapping either
        // one.
        rParams.addRule(RelativeLayout.RIGHT_OF, leftPanel.getId());
        rParams.addRule(RelativeLayout.LEFT_OF,topIconView.getId());
        rParams.leftMargin = marginLr;
        dailyPrizeView.addView(tv_content, rParams);


        dailyPrizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a path-analysis event before opening LotteryActivity.
                PathAnalysis.append(38797318L);
                mActivity.startActivity(new Intent(mActivity, LotteryActivity.class));
            }
        });

        rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        prizeContainerView.addView(dailyPrizeView, rParams);

    }

    /**
     * GONE removes the row from layout entirely. The container still keeps its top and side
     * padding.
     */
    public void setDailyPrizeViewVisible(boolean visiable) {
        if (dailyPrizeView != null) {
            dailyPrizeView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 创建轮播图条状view
     */
    public void setBannerView(final List<BannerInfo> list) {
        // The list must not be null, because its size is read first for the log line.
        LogUtils.e(list.size() + "===============");
        if (bannerAdapter == null) {
            bannerList = new MarketListView(mActivity) {
            };

            // The adapter gets no app list, only the banners. Its three overrides give no centre
            // text, no next page and no filtering action.
            bannerAdapter = new AppInfoListAdapter(mActivity, null, list, bannerList) {
                @Override
                protected CharSequence getCenterInfoText(int position, AppInfo appInfo) {
                    return null;
                }

                @Override
                protected JSONProtocol getNextPageData(List<AppInfo> appInfo, List<BannerInfo> list, int nextPage, int type) {
                    return null;
                }

                @Override
                protected void onItemDataFilterOut() {

                }
            };
            LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(bannerList, lParams);
            bannerList.setAdapter(bannerAdapter);
            // Observation starts once, when the list is created, and is stopped in
            // onActivityDestroy.
            bannerAdapter.startObserveAppState();
        } else {
            // Later calls keep the same list and adapter and only replace the banner data.
            bannerAdapter.setData(null, list);
        }

        //布局后测量列表，并把高度固定为测量所得的高度
        post(new Runnable() {
            @Override
            public void run() {
                // The rows are measured at the list's real width, so wrapped text counts.
                int widthSpec = bannerList.getWidth() > 0
                        ? View.MeasureSpec.makeMeasureSpec(bannerList.getWidth(), View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec((1 << 24) - 1, View.MeasureSpec.AT_MOST);
                // (1 << 24) - 1 is 16,777,215, equal to View.MEASURED_SIZE_MASK, the largest size
                // a view can report, so this AT_MOST bound is effectively unlimited. The same
                // bound is used for the width when the list has not been laid out yet.
                int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 24) - 1, View.MeasureSpec.AT_MOST);
                bannerList.measure(widthSpec, heightSpec);
                // A ListView measured with an AT_MOST height adds up its rows and dividers. For
                // example, three 120 px rows with 1 px dividers and no padding measure 362 px, and
                // that height is then fixed on the list.
                int height = bannerList.getMeasuredHeight();
                LogUtils.e("bannerList.getMeasuredHeight() ===:" + bannerList.getMeasuredHeight());
                bannerList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                // Setting the adapter again after the height change makes the list rebuild its
                // rows at the new size.
                bannerList.setAdapter(bannerAdapter);
            }
        });
    }

    /**
     * Sets the text shown to the right of the daily lottery label.
     */
    public void setDailyPrizeViewDescp(CharSequence text) {
        if (tv_content != null) {
            tv_content.setText(text);
        }
    }


    /**
     * Does nothing if setBannerView was never called, because no observation was started.
     */
    public void onActivityDestroy() {
        if (bannerAdapter != null) {
            bannerAdapter.stopObserveAppState();
        }
    }

    /**
     * Pairs each account panel type with an int code, which getTitleType returns.
     */
    public enum TitlePanelType {
        TASKCENTER(0),//任务中心
        RECEIVEGIFT(1),//"礼品自提"
        ACCOUNT_SAFE(2),//安全中心
        ACCOUNT_PWDMODIFY(3),//修改密码
        ACCOUNT_FEEDBACK(4),//意见反馈
        ACCOUNT_COLLECT(4);//我的收藏
        private int mType;

        TitlePanelType(int value) {
            mType = value;
        }

        public int getTitleType() {
            return mType;
        }

        /**
         * Maps a code back to a constant: 0 to 3 give the matching type, and any other value gives
         * TASKCENTER, so the result is never null.
         */
        public static TitlePanelType getTitlePanelType(int type) {
            TitlePanelType panelType = null;
            switch (type) {
                case 0: {
                    panelType = TASKCENTER;
                    break;
                }
                case 1: {
                    panelType = RECEIVEGIFT;
                    break;
                }
                case 2: {
                    panelType = ACCOUNT_SAFE;
                    break;
                }
                case 3: {
                    panelType = ACCOUNT_PWDMODIFY;
                    break;
                }
                default: {
                    panelType = TASKCENTER;
                    break;
                }
            }
            return panelType;
        }
    }
}
