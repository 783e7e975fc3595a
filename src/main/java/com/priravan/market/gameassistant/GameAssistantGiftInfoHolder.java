/*
 * Builds, entirely in code, one list row for a gift: a root RelativeLayout with an operation
 * button pinned to the right and, filling the space to its left, a block that stacks the title,
 * the validity text, and a horizontal row holding a progress bar and the use-range text. The
 * constructor creates every view, so the setters below only change text, colours, enabled state,
 * progress and visibility afterwards. A click on the button goes through onClick to the registered
 * OnOperationClickListener, which receives this holder so the caller can tell which row was
 * tapped. getRootView hands the built tree to whoever displays the row, and the image hooks do
 * nothing.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketProgressBar;

/**
 * 礼包列表Item
 * 
 */
public class GameAssistantGiftInfoHolder extends GameAssistantBaseHolder<GiftInfo> implements View.OnClickListener,
        ImageItem {

    /**
     * Set through setOnOperationClickListener; while it is null, button clicks are silently
     * dropped by onClick.
     */
    private OnOperationClickListener mListener;

    // 布局，标题栏和底栏
    private RelativeLayout mTopLayout;

    private RelativeLayout mBtmLayout;

    // 标题
    private TextView mTxtTitle;

    // 时期
    private TextView mTxtEndTime;

    // 使用范围
    private TextView mTxtUseRange;

    private RelativeLayout mOpView;

    // 根布局
    private RelativeLayout mRootView;

    // 操作文字
    private TextView mTxtOp;

    // 进度条底部布局
    private LinearLayout mLayGiftProgress;

    // 进度条
    private MarketProgressBar mGiftProgressBar;

    /**
     * Every view is created here, which is why the setters can rely on their fields. The numeric
     * ids (1, 2, 3, 4, 10) are what the BELOW and LEFT_OF rules refer to, so they must stay
     * distinct within each parent layout.
     */
    public GameAssistantGiftInfoHolder(Context context, GiftInfo bean) {
        super(context);

        // 设置布局
        mRootView = new RelativeLayout(context);
        mRootView.setBackgroundResource(R.drawable.bg_list_item);

        // 设置标题栏布局
        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setPadding(15, 0, 0, 15);

        mTxtTitle = new TextView(context);
        mTxtTitle.setId(1);
        mTxtTitle.setTextColor(context.getResources().getColor(R.color.item_title));
        // The unit is COMPLEX_UNIT_PX, so the value returned by dip2px is applied as pixels with
        // no further scaling; the other text sizes in this row follow the same rule.
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
        mTxtTitle.setPadding(dip2px(10), dip2px(10), dip2px(5), 0);
        // The title may wrap to two lines, while the end time and use range are single-line, so a
        // long title is what can push the lower lines down inside the fixed row height.
        mTxtTitle.setMaxLines(2);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.list_item_title_magin_top);
        topLayout.addView(mTxtTitle, layoutParams);

        mTxtEndTime = new TextView(context);
        mTxtEndTime.setId(2);
        mTxtEndTime.setSingleLine();
        mTxtEndTime.setTextColor(context.getResources().getColor(R.color.gift_list_date));
        mTxtEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(11));
        mTxtEndTime.setPadding(dip2px(10), 0, dip2px(5), 0);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the end time directly under the title inside topLayout.
        layoutParams.addRule(RelativeLayout.BELOW, mTxtTitle.getId());
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.item_gift_margin_top);
        topLayout.addView(mTxtEndTime, layoutParams);

        // 设置使用范围及进度条相关
        LinearLayout layGiftProgress = new LinearLayout(context);
        layGiftProgress.setOrientation(LinearLayout.HORIZONTAL);

        mGiftProgressBar = new MarketProgressBar(context);
        mGiftProgressBar.setId(3);
        mGiftProgressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        mGiftProgressBar.setInitialProgress(0);
        mGiftProgressBar.setProgressResource(R.drawable.bg_progress_blue);
        // A WRAP_CONTENT width combined with weight 1 in a horizontal LinearLayout makes the bar
        // take whatever width remains after the fixed-width use-range text is measured.
        LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                context.getResources().getDimensionPixelSize(R.dimen.download_progress_height));
        barLayoutParams.rightMargin = dip2px(7);
        barLayoutParams.leftMargin = dip2px(5);
        barLayoutParams.weight = 1;
        barLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        layGiftProgress.addView(mGiftProgressBar, barLayoutParams);

        mTxtUseRange = new TextView(context);
        mTxtUseRange.setId(4);
        mTxtUseRange.setSingleLine();
        mTxtUseRange.setEllipsize(TextUtils.TruncateAt.END);
        mTxtUseRange.setTextColor(0xff8a8a8a);
        mTxtUseRange.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(11));
        // The fixed width keeps the bar's share predictable; text longer than this is cut with an
        // ellipsis at the end because of setEllipsize above.
        barLayoutParams = new LinearLayout.LayoutParams(dip2px(91), LayoutParams.WRAP_CONTENT);
        barLayoutParams.rightMargin = dip2px(5);
        barLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        layGiftProgress.addView(mTxtUseRange, barLayoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Puts the progress row below the end time, giving the title, then date, then progress
        // order.
        layoutParams.addRule(RelativeLayout.BELOW, mTxtEndTime.getId());
        layoutParams.topMargin = dip2px(5);
        topLayout.addView(layGiftProgress, layoutParams);

        // 设置右边操作按钮
        mTxtOp = new TextView(context);
        // Id 10 is the anchor for the LEFT_OF rule applied to topLayout further down.
        mTxtOp.setId(10);
        mTxtOp.setText("领取");
        // A colour state list lets the text colour follow the button's state, for example when
        // setOptionTxtEnable(false) disables it.
        mTxtOp.setTextColor(context.getResources().getColorStateList(R.color.featured_btn_txt));
        mTxtOp.setGravity(Gravity.CENTER);
        mTxtOp.setBackgroundResource(R.drawable.feautred_btn);
        // Keeps the button from copying the row's pressed state, so pressing the row does not make
        // the button look pressed too.
        mTxtOp.setDuplicateParentStateEnabled(false);
        mTxtOp.setOnClickListener(this);
        mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.list_item_info_text_size));
        layoutParams = new RelativeLayout.LayoutParams(
                (int) context.getResources().getDimensionPixelSize(R.dimen.list_op_txt_width), context.getResources().getDimensionPixelSize(R.dimen.list_progress_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = dip2px(7);
        mRootView.addView(mTxtOp, layoutParams);

        // 重新设置标题栏相对位置
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.list_item_height));
        layoutParams.addRule(RelativeLayout.LEFT_OF, mTxtOp.getId());
        layoutParams.rightMargin = 10;
        mRootView.addView(topLayout, layoutParams);
    }

    /**
     * 设置操作按钮点击监听器
     * 
     * @param listener
     */
    public void setOnOperationClickListener(OnOperationClickListener listener) {
        mListener = listener;
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setTitle(CharSequence title) {
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }

    /**
     * 设置标题文字大小
     * 
     * @param unit
     * @param size
     */
    public void setTitleSize(int unit, float size) {
        if (mTxtTitle != null) {
            mTxtTitle.setTextSize(unit, size);
        }
    }

    /**
     * 设置有效期
     * 
     * @param endTime
     */
    public void setEndTime(CharSequence endTime) {
        if (mTxtEndTime != null) {
            mTxtEndTime.setText(endTime);
        }
    }

    /**
     * 设置使用范围
     * 
     * @param useRange
     * @param color
     */
    public void setUseRange(CharSequence useRange, int color) {
        // The colour passed in replaces the grey that the constructor gave this text, so a caller
        // must pass a full colour value every time.
        if (mTxtUseRange != null) {
            mTxtUseRange.setTextColor(color);
            mTxtUseRange.setText(useRange);
        }
    }

    /**
     * 设置使用范围是否显示
     */
    public void setUseRangeVisibile(boolean state) {

    }

    /**
     * 设置操作显示文字
     * 
     * @param txt
     */
    public void setOptionTxt(CharSequence txt) {
        if (mTxtOp != null) {
            mTxtOp.setText(txt);
        }
    }

    /**
     * 设置操作按钮是否可以点击
     * 
     * @param enabled
     */
    public void setOptionTxtEnable(boolean enabled) {
        // A disabled view does not deliver clicks, so while this is false onClick never runs and
        // the listener is not called.
        if (mTxtOp != null) {
            mTxtOp.setEnabled(enabled);
        }
    }

    /**
     * 设置进度
     * 
     * @param progress
     */
    public void setProgress(int progress) {
        if (mGiftProgressBar != null) {
            mGiftProgressBar.setProgress(progress, false);
        }
    }

    /**
     * 设置进度条是否显示
     */
    public void setProgressVisibile(boolean state) {
        // GONE rather than INVISIBLE removes the bar from the row, so the use-range text moves to
        // the row's left edge. The left padding then makes up for the bar's margins: with the bar
        // shown the text gets 0, with it hidden the text gets dip2px(5), which matches the bar's
        // own leftMargin.
        if (mGiftProgressBar != null) {
            mGiftProgressBar.setVisibility(state ? View.VISIBLE : View.GONE);
            if (!state) {
                mTxtUseRange.setPadding(dip2px(5), mTxtUseRange.getPaddingTop(), mTxtUseRange.getPaddingRight(),
                        mTxtUseRange.getPaddingBottom());
            } else {
                mTxtUseRange.setPadding(dip2px(0), mTxtUseRange.getPaddingTop(), mTxtUseRange.getPaddingRight(),
                        mTxtUseRange.getPaddingBottom());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Passes the holder rather than the clicked view, so the listener can reach the row's
            // setters directly.
            mListener.onOperationClick(this);
        }
    }

    @Override
    public View getRootView() {
        // Returns the root built in the constructor; the same instance is returned every time.
        return mRootView;
    }

    @Override
    public void cancelLoadImages() {
    }

    @Override
    public void loadImages() {
    }

    /**
     * List Item操作按钮单击事件监听器
     * 
     */
    public interface OnOperationClickListener {
        void onOperationClick(GameAssistantGiftInfoHolder holder);
    }
};
