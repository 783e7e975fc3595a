/*
 * Makes one child of a LinearLayout, chosen by tailIndex, take only the space left after the other
 * children. The layout first measures itself normally. It then re-measures every child before and
 * after the tail with AT_MOST limits at its own measured size, and sums their sizes and margins
 * along both axes. The remainder along the orientation becomes the tail's AT_MOST limit.
 * LinearLayout places children by their measured sizes, so these re-measurements decide the final
 * layout, while the layout's own measured size is unchanged.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ResourceIds;

/**
 * 需要在尾部使用间距时可使用此类，注意：本类仅在LinearLayout有效，其他类不可使用若已包含尾部view
 * layout的排版以动态排版为主（如TextView），可能出现显示时的重叠现象，
 */
public class TailLinearLayout extends LinearLayout {

    /**
     * Index of the child that gets the leftover space; 0 unless the styled attribute sets it.
     */
    private int tailIndex = 0;

    public TailLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.TailLinearLayout);
        tailIndex = a.getInt(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在加工ViewGroup时需要先父类的measurel
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 子view多于一个且尾部view不是最后一个时才处理
        if (getChildCount() > 1 && tailIndex < getChildCount() - 1) {
            // Width and height totals are both accumulated, but only the one matching the
            // orientation is used.
            int childWidthMargin = 0;
            int childHeightMargin = 0;
            int childHeight = 0;
            int childWidth = 0;
            // 排除前置的子view
            for (int i = 0; i < tailIndex; i++) {
                // 需要在父类的基础上进行加工处理，获得子view的LayoutParams
                View child = getChildAt(i);
                LinearLayout.LayoutParams childLayoutParams =
                        (LinearLayout.LayoutParams) child.getLayoutParams();
                // 对子view进行测量，保证子view的资源准备
                child.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                // 对各个尺寸进行静态记录
                childWidthMargin += childLayoutParams.leftMargin + childLayoutParams.rightMargin;
                childHeightMargin += childLayoutParams.topMargin + childLayoutParams.bottomMargin;
                childWidth += child.getMeasuredWidth();
                childHeight += child.getMeasuredHeight();
            }
            // 排除后置子view
            int tailChildWidthMargin = 0;
            int tailChildMarginHeight = 0;
            int tailChildWidth = 0;
            int tailChildHeight = 0;
            // Children after the tail are measured the same way, so space is subtracted on both
            // sides of it.
            for (int i = tailIndex + 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LinearLayout.LayoutParams childLayoutParams =
                        (LinearLayout.LayoutParams) child.getLayoutParams();
                child.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                tailChildWidthMargin += childLayoutParams.leftMargin + childLayoutParams.rightMargin;
                tailChildMarginHeight += childLayoutParams.topMargin + childLayoutParams.bottomMargin;
                tailChildWidth += child.getMeasuredWidth();
                tailChildHeight += child.getMeasuredHeight();
            }
            // 测量尾部view
            View tailChild = getChildAt(tailIndex);
            LinearLayout.LayoutParams tailChildLayoutParmas =
                    (LinearLayout.LayoutParams) tailChild.getLayoutParams();
            // 根据子view的方向进行计算
            if (getOrientation() == HORIZONTAL) {
                // Example: width 300, others 80+60, margins 10 and tail margins 4 leave 146 for
                // the tail. A negative result is clamped to 0 to keep the MeasureSpec size valid.
                int surplusWidth = Math.max(0,
                        getMeasuredWidth() - childWidth - tailChildWidth - childWidthMargin
                                - tailChildWidthMargin - tailChildLayoutParmas.rightMargin
                                - tailChildLayoutParmas.leftMargin);
                tailChild.measure(
                        View.MeasureSpec.makeMeasureSpec(surplusWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                                View.MeasureSpec.AT_MOST));
            } else {
                // Vertical example: height 200, others 40 and 30, their margins 8 and the tail's
                // margins 6 leave 116. The tail may still use the full measured width.
                int surplusHeight = Math.max(0,
                        getMeasuredHeight() - childHeight - tailChildHeight - childHeightMargin
                                - tailChildMarginHeight - tailChildLayoutParmas.bottomMargin
                                - tailChildLayoutParmas.topMargin);
                tailChild.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(surplusHeight,
                        View.MeasureSpec.AT_MOST));
            }
        }
    }
}
