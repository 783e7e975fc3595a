/*
 * Abstract base for prize list holders that builds a fixed-height footer row with a caption on the
 * left and one on the right. The constructor reads a themed content padding for subclasses to use.
 * createBottomLayout creates the two text views. The text setters only take effect after it has
 * run, because until then both fields are null and the setters do nothing. The integer overload of
 * setBottomLeftText turns a status code into a themed caption built from a shared prefix and a
 * per-status suffix. The image hooks required by ImageItem are left empty.
 */
package com.priravan.market.ui.holder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.ui.MarketBaseActivity;

public abstract class PrizeBaseHolder<Data> extends BaseHolder<Data> implements ImageItem {

    /**
     * Left and right footer captions and their container, all assigned only in createBottomLayout.
     */
    private TextView mTxtLeft;
    private TextView mTxtRight;
    private RelativeLayout bottomLayout;

    /**
     * Padding in pixels from the theme, set once in the constructor and exposed to subclasses for
     * their content.
     */
    protected int mContentPadding;
    private static final int ID_SPLIT_LINE = 1;

    public PrizeBaseHolder(MarketBaseActivity activity, Data data) {
        super(activity, data);
        mContentPadding = activity.getThemeDimensionPixel(R.dimen.prize_content_pading);
    }

    /**
     * Defaults to true; a subclass overrides this to return false for items without images.
     */
    protected boolean shouldDisplayImage() {
        return true;
    }

    /**
     * Maps status 1 to the lottery title, 2 to point redemption, 5 to gift_over_obtain and 7 to
     * the new-server tab. Any other value, for example 3, falls through to gift_obtain. Each
     * caption is the prize_gift_from string plus the suffix, passed to getHighLightText with
     * prize_due_color and the arguments 2 and 6.
     */
    public void setBottomLeftText(int leftheaderstatus) {
        if (leftheaderstatus == 1) {
            setBottomLeftText(StringUtils.getHighLightText(
                    getActivity().getThemeString(R.string.prize_gift_from) + getActivity().getThemeString(R.string.lottery_title),
                    getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        } else if (leftheaderstatus == 2) {
            setBottomLeftText(StringUtils.getHighLightText(
                    getActivity().getThemeString(R.string.prize_gift_from) + getActivity().getThemeString(R.string.point_redeem_sale),
                    getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        } else if (leftheaderstatus == 5) {
            setBottomLeftText(StringUtils.getHighLightText(
                    getActivity().getThemeString(R.string.prize_gift_from) + getActivity().getThemeString(R.string.gift_over_obtain),
                    getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        } else if(leftheaderstatus == 7){
            setBottomLeftText(StringUtils.getHighLightText(
                    getActivity().getThemeString(R.string.prize_gift_from) + getActivity().getThemeString(R.string.new_server_test_tab),
                    getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        }else {
            setBottomLeftText(StringUtils.getHighLightText(
                    getActivity().getThemeString(R.string.prize_gift_from) + getActivity().getThemeString(R.string.gift_obtain),
                    getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        }
    }

    /**
     * Null check makes calls before createBottomLayout silent no-ops instead of failures.
     */
    public void setBottomLeftText(CharSequence text) {
        if (mTxtLeft != null) {
            mTxtLeft.setText(text);
        }
    }

    public void setBottomRightText(CharSequence text) {
        if (mTxtRight != null) {
            mTxtRight.setText(text);
        }
    }

    /**
     * Each call builds new views and overwrites the fields, so later setter calls update only the
     * most recently returned layout.
     */
    protected View createBottomLayout() {
        int textSize = getActivity().getThemeDimensionPixel(R.dimen.prize_bottom_text_height);
        bottomLayout = new RelativeLayout(getActivity());
        // The row height comes from prize_bottom_text_height in pixels, while the font size comes
        // separately from general_rule_f_2.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, textSize);
        bottomLayout.setLayoutParams(relativeLayoutParams);

        mTxtLeft = new TextView(getActivity());
        mTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
        mTxtLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixel(R.dimen.general_rule_f_2));
        mTxtLeft.setTextColor(getActivity().getThemeColor(R.color.prize_due_color));
        mTxtLeft.setId(R.id.banner_head_title);
        mTxtLeft.setSingleLine();
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and right captions are both pinned to the top edge, so they share one line at
        // opposite ends.
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomLayout.addView(mTxtLeft, leftParams);

        mTxtRight = new TextView(getActivity());
        mTxtRight.setGravity(Gravity.CENTER_VERTICAL);
        // The right caption shows banner_more until setBottomRightText replaces it.
        mTxtRight.setText(getActivity().getThemeString(R.string.banner_more));
        mTxtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixel(R.dimen.general_rule_f_2));
        mTxtRight.setTextColor(getActivity().getColorRes(R.color.prize_due_color));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomLayout.addView(mTxtRight, rightParams);
        return bottomLayout;
    }

    /**
     * Image loading and its cancellation do nothing here; subclasses that show images override
     * both.
     */
    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }
}
