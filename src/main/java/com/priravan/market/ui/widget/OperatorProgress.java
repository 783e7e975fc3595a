/*
 * Lays out an operation control: a circular MarketProgressArc at the top and, below it, two text
 * views stacked in the same place. One text is the operation label and the other a percentage. The
 * two texts swap by visibility, not by position. The arc itself drives the percentage through
 * onProgressChange, which this view registers for in its constructor. Callers style the arc and
 * texts through setters and push values with setOperationProgress, which sets the arc style to 0
 * before each update.
 */
package com.priravan.market.ui.widget;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * 操作区域的进度条
 */
public class OperatorProgress extends RelativeLayout implements
        MarketProgressArc.OnProgressChangeListener {

    // 圆环进度条
    private MarketProgressArc mProgressBar;
    private TextView mOptText;
    private TextView mProgressText;
    // Activity
    private MarketBaseActivity mActivity;

    public OperatorProgress(MarketBaseActivity activity) {
        super(activity);

        mActivity = activity;

        // The same vertical padding goes on both texts, so they line up when one replaces the
        // other.
        int padding = activity.getResources().getDimensionPixelSize(
                R.dimen.list_item_progresstext_pading_top_bottom);

        mProgressBar = new MarketProgressArc(activity);
        // The arc needs an id because both texts are placed BELOW it by that id.
        mProgressBar.setId(R.id.progress_arc);
        mProgressBar.setFocusable(false);
        // Duplicating the parent state makes the arc draw this layout's pressed and focused state
        // instead of tracking its own.
        mProgressBar.setDuplicateParentStateEnabled(true);
        mProgressBar.setArcDiameter(activity
                .getDimensionPixel(R.dimen.list_item_op_arc_diameter));
        RelativeLayout.LayoutParams lp = new LayoutParams(
                activity.getThemeDimensionPixel(R.dimen.list_item_op_arc_width),
                activity.getThemeDimensionPixel(R.dimen.list_item_op_arc_height));
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.leftMargin = activity.getResources().getDimensionPixelSize(
                R.dimen.list_operator_margin_left);
        lp.rightMargin = activity.getResources().getDimensionPixelSize(
                R.dimen.list_operator_margin_left);
        lp.topMargin = activity.getResources().getDimensionPixelSize(
                R.dimen.list_operator_margin_top);
        addView(mProgressBar, lp);
        // Registering here keeps mProgressText in step with the arc from the first progress
        // change.
        mProgressBar.setProgressChangeListener(this);

        mOptText = new TextView(activity);
        mOptText.setPadding(0, padding, 0, padding);
        mOptText.setId(1);
        mOptText.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        addView(mOptText, lp);

        mProgressText = new TextView(activity);
        mProgressText.setPadding(0, padding, 0, padding);
        mProgressText.setLines(1);
        mProgressText.setGravity(Gravity.CENTER);
        // The percentage starts hidden, so the label is what shows by default.
        mProgressText.setVisibility(View.INVISIBLE);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Both texts use the same BELOW rule and overlap, which is why the visibility setters show
        // only one at a time.
        lp.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        addView(mProgressText, lp);
    }

    public MarketProgressArc getProgressBar() {
        return mProgressBar;
    }
    //***********************************************************//
    // 圆环进度条
    //***********************************************************//

    public void setOperationBackground(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /**
     * Forces the label visible but leaves the percentage text's visibility unchanged.
     */
    public void setOperationText(CharSequence text) {
        if (mOptText != null) {
            mOptText.setVisibility(View.VISIBLE);
            mOptText.setText(text);
        }
    }

    public void setProgressStyle(int style) {
        if (mProgressBar != null) {
            mProgressBar.setStyle(style);
        }
    }

    /**
     * The drawable is resolved through the activity's getThemeDrawable rather than plain
     * resources.
     */
    public void setProgressBackgroundRes(int resId) {
        if (mProgressBar != null) {
            mProgressBar.setBackgroundDrawable(mActivity.getThemeDrawable(resId));
        }
    }

    /**
     * Forwards the five colors to the arc in this order: normal progress, delta, waiting,
     * installing and validating.
     */
    public void setProgressColor(int progress, int delta, int wait,
                                 int installing, int validating) {
        if (mProgressBar != null) {
            mProgressBar.setProgressColor(progress);
            mProgressBar.setDeltaProgressColor(delta);
            mProgressBar.setWaitingProgressColor(wait);
            mProgressBar.setInstallingProgressColor(installing);
            mProgressBar.setValidatingProgressColor(validating);
        }
    }

    public void setProgressText(CharSequence text) {
        mProgressText.setText(text);
    }

    /**
     * resid is a dimension resource read in pixels and applied without further scaling.
     */
    public void setProgressTextSize(int resid) {
        if (mProgressText != null) {
            mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(resid));
        }
    }

    public void setProgressTextColor(int color) {
        if (mProgressText != null) {
            mProgressText.setTextColor(color);
        }
    }

    public void setOperationTextSize(int resid) {
        if (mOptText != null) {
            mOptText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(resid));
        }
    }

    public void setOperationTextColor(int color) {
        if (mOptText != null) {
            mOptText.setTextColor(color);
        }
    }

    /**
     * true shows the label and hides the percentage, and false does the reverse. Each time the
     * percentage is hidden it resets to 0%, so it does not come back showing an old value.
     */
    public void setOperationTextVisible(boolean mustVisibleOpt) {
        if (mOptText != null) {
            mOptText.setVisibility(mustVisibleOpt ? View.VISIBLE : View.INVISIBLE);
        }
        if (mProgressText != null) {
            mProgressText.setVisibility(!mustVisibleOpt ? View.VISIBLE : View.INVISIBLE);
            if (mProgressText.getVisibility() == INVISIBLE) {
                mProgressText.setText("0%");
            }
        }
    }

    /**
     * GONE, unlike INVISIBLE, takes both texts out of layout, so they stop reserving space below
     * the arc.
     */
    public void setOperationTextGone() {
        if (mOptText != null) {
            mOptText.setVisibility(View.GONE);
        }
        if (mProgressText != null) {
            mProgressText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置起始进度
     */
    public void setInitialProgress(float startInitProgress, float endInitProgress, boolean animate) {
        if (mProgressBar != null) {
            mProgressBar.setDeltaInitProgress(startInitProgress, endInitProgress, animate);
        }
    }

    /**
     * Style 0 is set first, overriding any earlier setProgressStyle before the new value is drawn;
     * fromLongPress is passed on unchanged.
     */
    public void setOperationProgress(int progress, boolean fromLongPress) {
        if (mProgressBar != null) {
            mProgressBar.setStyle(0);
            mProgressBar.setProgress(progress, fromLongPress);
        }
    }

    /**
     * With the arc shown, the label sits at the top of its area just below the arc; with the arc
     * hidden, the label is centred in that area.
     */
    public void setOperationProgressVisible(boolean visible) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (visible) {
            mOptText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            mOptText.setGravity(Gravity.CENTER);
        }
    }

    public void setOperationProgressEnabled(boolean enabled) {
        if (mProgressBar != null) {
            mProgressBar.setEnabled(enabled);
        }
    }

    /**
     * progress is scaled by 100 and truncated; for example, 0.456 gives (int) 45.6 = 45 and the
     * text 45%.
     */
    @Override
    public void onProgressChange(float progress) {
        if (mProgressText != null) {
            mProgressText.setText(((int) (100 * progress)) + "%");
        }
    }

}
