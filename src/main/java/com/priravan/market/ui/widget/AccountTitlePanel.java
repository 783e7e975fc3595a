/*
 * Builds a clickable account row in code: a coloured title bubble, a value text to its right and a
 * "more" label at the right edge, framed by one-pixel dividers above and below. A tap anywhere on
 * the panel passes the TitlePanelType stored by setOnTitleItemClickListener to the registered
 * listener. Until that setter is called, taps do nothing. setTitle and setValue replace the two
 * texts after construction.
 */
package com.priravan.market.ui.widget;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

public class AccountTitlePanel extends RelativeLayout {
    /**
     * Scratch layout params, each reassigned to a new instance before the view that uses it is
     * added.
     */
    private RelativeLayout.LayoutParams rParams;
    private LinearLayout.LayoutParams lParams;
    private MarketBaseActivity mActivity;
    private OnTitleItemClickListener mListener;
    /**
     * The value handed back on click. It is null until setOnTitleItemClickListener is called.
     */
    private AccountInformationMiddleView.TitlePanelType mType;
    private View tophorizontalLine;
    private TextView tv_lable;
    private TextView tv_value;
    /**
     * Id of the title bubble, which the value text is placed RIGHT_OF.
     */
    private static final int PANEL_TITLE_ID = 268435457;

    public AccountTitlePanel(MarketBaseActivity context) {
        super(context);
        this.mActivity = context;
        initView();
    }

    /**
     * Listener and type are stored together, and a later call replaces both.
     */
    public void setOnTitleItemClickListener(OnTitleItemClickListener listener, AccountInformationMiddleView.TitlePanelType type) {
        mListener = listener;
        mType = type;
    }

    private void initView() {
        //整个view响应点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTitleItemClick(mType);
                }
            }
        });
        // The inner layout holds both dividers and the item panel, and it is added to this view
        // last.
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        //添加顶部和底部横向分割线
        tophorizontalLine = new View(mActivity);
        // Ids 1 and 2 only need to be unique inside relativeLayout, where the item panel is placed
        // BELOW and ABOVE them.
        tophorizontalLine.setId(1);
        Drawable lineBgDrawable = mActivity.getThemeDrawable(R.drawable.divider);
        tophorizontalLine.setBackgroundDrawable(lineBgDrawable);
        // The height is 1 raw pixel, not 1 dp.
        rParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayout.addView(tophorizontalLine, rParams);

        final View bottomhorizontalLine = new View(mActivity);
        bottomhorizontalLine.setId(2);
        lineBgDrawable = mActivity.getThemeDrawable(R.drawable.divider);
        bottomhorizontalLine.setBackgroundDrawable(lineBgDrawable);
        rParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(bottomhorizontalLine, rParams);
        //添加配置panel
        {
            final RelativeLayout itemPanel = new RelativeLayout(mActivity);
            final int marginLr = mActivity.getThemeDimensionPixel(R.dimen.center_personal_undernearth_panel_padding_lr);
            itemPanel.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
            // No left padding, so the bubble starts at the edge. The right padding uses the themed
            // margin and the bottom padding is 5 dp.
            itemPanel.setPadding(0, 0, marginLr, mActivity.dip2px(5));
            // The item panel fills the space between the top and bottom dividers.
            rParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.BELOW, tophorizontalLine.getId());
            rParams.addRule(RelativeLayout.ABOVE, bottomhorizontalLine.getId());
            relativeLayout.addView(itemPanel, rParams);

            int textSize = mActivity.getDimensionPixel(R.dimen.general_rule_f_3);
            tv_lable = new TextView(mActivity);
            tv_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv_lable.setTextColor(mActivity.getThemeColor(R.color.white));
            tv_lable.setId(PANEL_TITLE_ID);
            tv_lable.setGravity(Gravity.CENTER);
            // Placeholder text until setTitle is called.
            tv_lable.setText("标题设置");

            //背景图
            {
                Drawable bgDrawable = mActivity.getThemeDrawable(R.drawable.bubble_blue_normal);
                tv_lable.setBackgroundDrawable(bgDrawable);
            }
            rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            itemPanel.addView(tv_lable, rParams);

            {
                tv_value = new TextView(mActivity);
                // Empty until setValue supplies a value.
                tv_value.setText("");
                tv_value.setGravity(Gravity.CENTER);
                rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rParams.addRule(RelativeLayout.RIGHT_OF, tv_lable.getId());
                // A 10 dp gap separates the value from the title bubble.
                rParams.leftMargin = mActivity.dip2px(10);
                itemPanel.addView(tv_value, rParams);
            }

            //右侧"更多"文字
            {
                LinearLayout moreLayout = new LinearLayout(mActivity);
                moreLayout.setOrientation(LinearLayout.HORIZONTAL);
                moreLayout.setGravity(Gravity.CENTER);

                TextView fetching_txt = new TextView(mActivity);
                fetching_txt.setText(mActivity.getThemeString(R.string.banner_more));
                fetching_txt.setIncludeFontPadding(false);
                fetching_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.banner_head_txt_more_size));
                // A null background leaves the "more" text without any bubble or padding drawable.
                fetching_txt.setBackgroundDrawable(null);
                fetching_txt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_7));
                // lParams lays out the text inside moreLayout, while rParams places moreLayout at
                // the right of the item panel.
                lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rParams.addRule(RelativeLayout.CENTER_VERTICAL);
                moreLayout.addView(fetching_txt, lParams);
                itemPanel.addView(moreLayout, rParams);
            }

        }
        // The panel wraps the inner layout's height.
        rParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(relativeLayout, rParams);

    }

    /**
     * Replaces the bubble text; the value text and click type are left unchanged.
     */
    public void setTitle(CharSequence title) {
        if (tv_lable != null) {
            tv_lable.setText(title);
        }
    }

    public void setValue(CharSequence value) {
        if (tv_value != null) {
            tv_value.setText(value);
        }
    }

    public interface OnTitleItemClickListener {
        void onTitleItemClick(AccountInformationMiddleView.TitlePanelType type);
    }
}
