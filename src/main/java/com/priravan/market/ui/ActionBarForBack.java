/*
 * Builds an action bar whose left side is a clickable group of a back arrow and a title, and adds
 * a search item and a download item when constructed. createLeftView creates mIvArrow and mTitle,
 * so the title setters do nothing and the getters return empty or null until it has run. A click
 * on the group calls backToParent and then either the navigation listener or finish on the
 * activity. A touch listener on the outer layout counts press-downs in pairs and tells the
 * double-click listener when a pair falls within the double-tap timeout.
 */
package com.priravan.market.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.widget.BaseActionBar;

/**
 * 含finish()功能的actionBar
 * 
 */
public class ActionBarForBack extends BaseActionBar {

    private ImageView mIvArrow;

    private TextView mTitle;

    private FinishOnClickListener finishOnClickListener;

    private OnNavigationListener mBackListener;

    private OnDoubleClickListener mDoubleClickListener;

    public ActionBarForBack(MarketBaseActivity activity) {
        super(activity);
        initMenue(activity);
    }

    public void initMenue(MarketBaseActivity activity) {
        addMenuItem(-1, R.drawable.ic_search, null);
        addMenuItem(new ActionItem(-4, -4, R.drawable.ic_download, "", 2, null));

        this.setSupportSearchAnim(true);
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.mBackListener = listener;
    }

    public static interface OnNavigationListener {
        public void onNavigationBack();
    }

    public void setOnDoubleClickListener(OnDoubleClickListener l) {
        this.mDoubleClickListener = l;
    }

    public static interface OnDoubleClickListener {
        public void onDoubleClick();
    }

    public void setTitle(int subTitleId) {
        this.setTitle(getResources().getString(subTitleId));
    }

    public void setTitle(CharSequence subTitle) {
        // Null or empty text is ignored, so the previous title stays on screen.
        if (mTitle != null && !StringUtils.isEmpty(subTitle)) {
            mTitle.setText(subTitle);
        }
    }

    public String getTitleString() {
        if (mTitle != null) {
            // Appending an empty string turns the CharSequence into a String, so a TextView with
            // no text yields an empty string.
            return mTitle.getText() + "";
        }
        return "";
    }

    @Override
    public void setTitleVisibility(int visibility) {
        if (mTitle == null) {
            return;
        }
        // GONE only clears the text rather than hiding the view, so the title keeps its right
        // padding; any other value is applied to the view's visibility.
        if (visibility == View.GONE) {
            mTitle.setText(null);
        } else {
            mTitle.setVisibility(visibility);
        }
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getIvArrow() {
        return mIvArrow;
    }

    @Override
    public View createCenterView() {
        return null;
    }

    /**
     * 是否采用箭头按压特殊效果
     */
    protected boolean useArrowPressEffect() {
        return false;
    }

    @Override
    public View createLeftView() {
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);

        RelativeLayout rlArrowAnd = new RelativeLayout(mActivity);
        mIvArrow = new ImageView(mActivity);
        mIvArrow.setImageResource(R.drawable.ic_back_pop);
        // The fixed id lets the title be placed RIGHT_OF the arrow.
        mIvArrow.setId(6);
        RelativeLayout.LayoutParams paramsIvArrow = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsIvArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        int paddingLeft = mActivity.getDimensionPixel(R.dimen.action_nave_icon_left_padding);

        // The arrow takes its pressed state from the group, so touching anywhere in the group
        // shows its pressed look.
        mIvArrow.setDuplicateParentStateEnabled(true);
        rlArrowAnd.addView(mIvArrow, paramsIvArrow);

        // When true, the pressed background sits on the arrow alone, with 8 dp right padding;
        // otherwise the whole arrow-and-title group gets it.
        if (useArrowPressEffect()) {
            mIvArrow.setBackgroundDrawable(mActivity
                    .getThemeDrawable(R.drawable.actionbar_navi));
            mIvArrow.setPadding(paddingLeft, 0, mActivity.dip2px(8.0f), 0);
        } else {
            rlArrowAnd.setBackgroundDrawable(mActivity
                    .getThemeDrawable(R.drawable.actionbar_navi));
            mIvArrow.setPadding(paddingLeft, 0, 0, 0);
        }

        mTitle = new TextView(mActivity);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setTextColor(mActivity.getThemeColor(R.color.txt_action_bar));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getDimensionPixel(R.dimen.action_title_text_size));
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setPadding(0, 0, mActivity.getDimensionPixel(R.dimen.action_title_right_padding), 0);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsTitle.addRule(RelativeLayout.RIGHT_OF, mIvArrow.getId());

        rlArrowAnd.addView(mTitle, paramsTitle);

        finishOnClickListener = new FinishOnClickListener();
        rlArrowAnd.setOnClickListener(finishOnClickListener);

        RelativeLayout.LayoutParams paramsArrowAnd = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(rlArrowAnd, paramsArrowAnd);

        // This sits on the outer layout, not on the clickable group, so it gets touches that the
        // group does not take.
        relativeLayout.setOnTouchListener(new DoubleOnTouchListener());

        return relativeLayout;
    }

    class FinishOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // backToParent always runs first; a registered listener only replaces the finish call.
            mActivity.backToParent();
            if (mBackListener != null) {
                mBackListener.onNavigationBack();
            } else {
                mActivity.finish();
            }
        }

    }

    class DoubleOnTouchListener implements View.OnTouchListener {

        private final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

        /**
         * Time of the first and second press-down in a pair, in milliseconds, and how many
         * press-downs the current pair holds.
         */
        long firClick, secClick;

        int count;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    // Example with a 300 ms timeout: presses at 1000 and 1200 differ by 200, so
                    // the listener fires; presses at 1000 and 1400 differ by 400, so nothing
                    // fires.
                    if (secClick - firClick <= DOUBLE_TAP_TIMEOUT) {
                        if (mDoubleClickListener != null) {
                            mDoubleClickListener.onDoubleClick();
                        }
                    }
                    // The pair resets whether or not it matched, so a late second press never
                    // starts a new pair.
                    firClick = secClick = 0L;
                    count = 0;
                }
            }
            // Returning true takes every event that reaches the outer layout, not just
            // press-downs.
            return true;
        }
    }

}
