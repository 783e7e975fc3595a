/*
 * Builds a 40 dp title row with a left-aligned title and a right arrow, followed by a one-pixel
 * divider inset 12 dp on each side. Only the row handles taps, not the divider, and each tap
 * passes the int type given to setOnItemClickListener, such as PANEL_TITLE_GOLD_MALL or
 * PANEL_TITLE_TASK_CENTER, to the listener.
 */
package com.priravan.market.ui.widget;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * 个人中心标题面板
 */
public class AccountTitlePanelNew extends LinearLayout {

    /**
     * 金币商城
     */
    public static final int PANEL_TITLE_GOLD_MALL = 1;

    /**
     * 任务中心
     */
    public static final int PANEL_TITLE_TASK_CENTER = 2;

    private OnTitleClickListener mListener;
    private TextView mTitleView;
    /**
     * Stays 0 until setOnItemClickListener is called, and is passed to the listener as stored.
     */
    private int titleType;

    private MarketBaseActivity mActivity;

    public AccountTitlePanelNew(MarketBaseActivity context) {
        super(context);
        this.mActivity = context;
        initView();
    }

    /**
     * 设置标题监听
     */
    public void setOnItemClickListener(OnTitleClickListener listener, int titleType) {
        this.mListener = listener;
        this.titleType = titleType;
    }

    public void initView() {
        setOrientation(VERTICAL);
        setClickable(true);
        LinearLayout titleLayout = new LinearLayout(mActivity);
        titleLayout.setOrientation(HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = mActivity.dip2px(12);
        titleLayout.setPadding(padding, 0, padding, 0);
        // The listener and type are read only at tap time, so they can be set after construction.
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTitleClick(titleType);
                }
            }
        });
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.dip2px(40)));

        mTitleView = new TextView(mActivity);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.general_rule_f_5));
        mTitleView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
        mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitleView.setText("标题设置");
        // Zero width with weight 1 lets the title take all the space the arrow leaves, ending 5 dp
        // before it.
        LinearLayout.LayoutParams lParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lParams.rightMargin = mActivity.dip2px(5);
        lParams.weight = 1;
        titleLayout.addView(mTitleView, lParams);

        ImageView rightArrow = new ImageView(mActivity);
        rightArrow.setImageDrawable(getRightDrawable());
        titleLayout.addView(rightArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        View dividerView = new View(mActivity);
        dividerView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.divider));
        lParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The 12 dp side margins match the row's padding, so the divider lines up with the title
        // and arrow.
        lParams.leftMargin = lParams.rightMargin = mActivity.dip2px(12);
        addView(dividerView, lParams);

    }

    /**
     * 设置面板标题
     */
    public void setPanelTitle(String title) {
        // Titles that StringUtils.isEmpty rejects are ignored, and the previous text stays.
        if (mTitleView != null && !StringUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    /**
     * 获取右侧箭头图标
     */
    public Drawable getRightDrawable() {
        // Called from initView while the constructor runs.
        return mActivity.getThemeDrawable(R.drawable.arrow_right_sigle);
    }

    /**
     * 标题点击事件
     */
    public interface OnTitleClickListener {
        void onTitleClick(int titleType);
    }
}
