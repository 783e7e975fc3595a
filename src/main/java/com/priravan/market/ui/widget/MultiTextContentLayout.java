/*
 * Builds a vertical dialog body of two stacked text lines. Both lines take their color and size
 * from the activity's theme. Both TextViews are created once in the constructor through initView.
 * The setters then change text and look: spacing and size on the first line, and color, size,
 * gravity and visibility on the second.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * 对话框中上下两行文本的内容布局
 */
public class MultiTextContentLayout extends LinearLayout {

    /**
     * Used as the theme source and also as the Context of both child TextViews, instead of the
     * context passed to the constructor.
     */
    private MarketBaseActivity mActivity;

    private TextView mTxtFirst;
    private TextView mTxtSecond;

    /**
     * A new params object is made before each addView, so the two children never share one
     * LayoutParams instance.
     */
    private LayoutParams lp;

    public MultiTextContentLayout(Context context,
                                  MarketBaseActivity activity) {
        super(context);
        this.mActivity = activity;

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        mTxtFirst = new TextView(mActivity);
        mTxtFirst.setTextColor(mActivity.getThemeColor(R.color.dlg_msg));
        // The theme dimension is applied as raw pixels, so it is not scaled again by density or
        // font scale.
        mTxtFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
                .getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
        mTxtFirst.setGravity(Gravity.CENTER_VERTICAL);
        int centerPadding = mActivity
                .getThemeDimensionPixel(R.dimen.dlg_content_center_padding);
        // Only the first line gets bottom padding, and that padding alone separates the two lines;
        // the second line has none.
        mTxtFirst.setPadding(0, 0, 0, centerPadding);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        addView(mTxtFirst, lp);

        mTxtSecond = new TextView(mActivity);
        mTxtSecond.setTextColor(mActivity.getThemeColor(R.color.dlg_msg));
        mTxtSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
                .getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
        mTxtSecond.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        addView(mTxtSecond, lp);
    }

    public void setTxtFirst(CharSequence str) {
        if (mTxtFirst != null) {
            mTxtFirst.setText(str);
        }
    }

    /**
     * Forwards to TextView.setLineSpacing, where add is extra pixels and mult scales the font line
     * height; for example, (4, 1.2f) gives 1.2 times the height plus 4px.
     */
    public void setFirstLineSpacing(float add, float mult) {
        if (mTxtFirst != null) {
            mTxtFirst.setLineSpacing(add, mult);
        }
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT_* constant, and the call replaces the pixel size set in
     * initView.
     */
    public void setFirstSize(int unit, float size) {
        if (mTxtFirst != null) {
            mTxtFirst.setTextSize(unit, size);
        }
    }

    public void setTxtSecond(CharSequence str) {
        if (mTxtSecond != null) {
            mTxtSecond.setText(str);
        }
    }

    public void setSecondColor(int color) {
        if (mTxtSecond != null) {
            mTxtSecond.setTextColor(color);
        }
    }

    public void setSecondSize(int unit, float size) {
        if (mTxtSecond != null) {
            mTxtSecond.setTextSize(unit, size);
        }
    }

    public void setSecondGravity(int gravity) {
        if (mTxtSecond != null) {
            mTxtSecond.setGravity(gravity);
        }
    }

    /**
     * GONE collapses the second line so the layout shrinks to the first; INVISIBLE keeps its
     * space.
     */
    public void setSecondVisibility(int visibility) {
        if (mTxtSecond != null) {
            mTxtSecond.setVisibility(visibility);
        }
    }
}
