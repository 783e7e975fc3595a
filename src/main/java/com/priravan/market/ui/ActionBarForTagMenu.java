/*
 * Action bar that keeps the behavior of ActionBarForBack but hides the title and puts a
 * single-line, clickable text with a pull-down background in the center. Clicks on that text go to
 * the listener set with setOnTagMenuClickListener, which receives the text view.
 */
package com.priravan.market.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

public class ActionBarForTagMenu extends ActionBarForBack {

    private TextView mTagMenu;

    private OnTagMenuClickListener mListener;

    public interface OnTagMenuClickListener {
        public void onTagMenuClick(final View v);
    }

    public ActionBarForTagMenu(MarketBaseActivity activity) {
        super(activity);

        // 不显示标题
        this.setTitleVisibility(View.GONE);
    }

    public String getTagMenuText() {
        // Has no null check, so it needs createCenterView to have run first.
        return this.mTagMenu.getText().toString();
    }

    public void setOnTagMenuClickListener(final OnTagMenuClickListener listener) {
        this.mListener = listener;
    }

    public void setTagMenuText(final CharSequence text) {
        // Does nothing until createCenterView has created the text view.
        if (this.mTagMenu != null) {
            this.mTagMenu.setText(text);
        }
    }

    public void setTagMenuVisibility(final int visibility) {
        if (this.mTagMenu != null) {
            this.mTagMenu.setVisibility(visibility);
        }
    }

    /**
     * @see com.priravan.market.ui.widget.BaseActionBar#createCenterView()
     */
    @Override
    public View createCenterView() {
        RelativeLayout parent = new RelativeLayout(this.mActivity);
        this.mTagMenu = new TextView(this.mActivity);
        // The text size is given in pixels because getDimensionPixel already returns a pixel
        // value.
        this.mTagMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.mActivity.getDimensionPixel(R.dimen.action_title_text_size));
        this.mTagMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the view is built; a
                // null listener ignores the click.
                if (mListener != null) {
                    mListener.onTagMenuClick(mTagMenu);
                }
            }
        });
        this.mTagMenu.setTextColor(this.mActivity
                .getThemeColor(R.color.txt_action_bar));
        this.mTagMenu.setGravity(Gravity.CENTER_VERTICAL);
        this.mTagMenu.setBackgroundDrawable(this.mActivity
                .getThemeDrawable(R.drawable.ic_ab_pulldown_normal));
        this.mTagMenu.setSingleLine();

        // 居中
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        parent.addView(this.mTagMenu, param);

        return parent;
    }
}
