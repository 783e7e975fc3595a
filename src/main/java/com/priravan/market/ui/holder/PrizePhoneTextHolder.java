/*
 * Builds a read-only list row that shows the phone number recorded for a prize, or a notice that
 * none was entered. The constructor creates the views once: a centered title, a horizontal box
 * with a label and the number, a content paragraph, and the bottom bar from the base holder.
 * setupHolder then writes text into those views from the current PrizeUserDataInfo and picks the
 * number and content by the data's status. The isClickable flag only decides which background
 * drawable the root uses.
 */
package com.priravan.market.ui.holder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.GraphicUtils;
import com.priravan.market.model.PrizeUserDataInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.StringFormatUtils;

/**
 * 暂只做显示。
 * 
 */
public class PrizePhoneTextHolder extends PrizeBaseHolder<PrizeUserDataInfo> {
    private LinearLayout                 mRootView;
    private TextView                     mTxtTitle;
    private TextView                     mTxtNumber;
    private TextView                     mTxtContent;
    /**
     * A scratch field that initView reassigns before each addView, so every child gets its own
     * params object; the value left at the end belongs to the bottom bar.
     */
    private LinearLayout.LayoutParams lp;
    private boolean mIsClickable; // 是否可以用做点击。

    public PrizePhoneTextHolder(MarketBaseActivity activity, AbsListView AbsListView,
            PrizeUserDataInfo data, boolean isClickable) {
        super(activity, data);
        // Must be assigned before initView, which reads it to choose the background.
        mIsClickable = isClickable;
        initView();
    }

    private void initView() {
        mRootView = new LinearLayout(getActivity());
        mRootView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Uses bg_list_item when clickable and bg_item_normal_shape otherwise; both pass through
        // GraphicUtils.getRepeatDrawble.
        if( mIsClickable ) {
            mRootView.setBackgroundDrawable(GraphicUtils
                    .getRepeatDrawble(getActivity().getThemeDrawable(
                            R.drawable.bg_list_item)));    
        } else {
            mRootView.setBackgroundDrawable(GraphicUtils
                    .getRepeatDrawble(getActivity().getThemeDrawable(
                            R.drawable.bg_item_normal_shape)));
        }
        
        mRootView.setOrientation(LinearLayout.VERTICAL);
        int paddingLeft = getActivity().getDimensionPixel(
                R.dimen.list_icon_padding_left);
        mRootView.setPadding(paddingLeft, 0, paddingLeft, 0);
        
        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixel(R.dimen.general_rule_f_1));
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
        mTxtTitle.setSingleLine();
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mTxtTitle.setGravity(Gravity.CENTER);
        // mContentPadding comes from the base holder. It pads the top of the title here and all
        // four sides of the content text below.
        mTxtTitle.setPadding(0, mContentPadding, 0, 0);
        mRootView.addView(mTxtTitle, lp);
        
        LinearLayout phoneNumberLayout = new LinearLayout(getActivity());
        phoneNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneNumberLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneNumberLayout.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.input_txt_normal)));
        TextView tip = new TextView(getActivity());
        // The label is the submit-success title string formatted with an empty argument.
        tip.setText(getActivity().getThemeString(R.string.dlg_submit_success_title,""));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_6));
        tip.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An 8 dp left margin keeps the label off the edge of the input background. The number
        // that follows gets 4 dp of padding on each side and fills the remaining width.
        lp.leftMargin = getActivity().dip2px(8);
        phoneNumberLayout.addView(tip, lp);
        
        mTxtNumber = new TextView(getActivity());
        mTxtNumber.setSingleLine();
        mTxtNumber.setPadding(getActivity().dip2px(4), 0, getActivity().dip2px(4), 0);
        mTxtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_6));
        mTxtNumber.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        phoneNumberLayout.addView(mTxtNumber, lp);
        
        // The number box has a fixed height taken from dimens rather than wrapping its content.
        // Its top margin separates it from the title.
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getActivity().getDimensionPixel(R.dimen.dlg_prize_phone_telephone_height));
        lp.topMargin = getActivity().getDimensionPixel(R.dimen.prize_phone_button_margin_top);
        mRootView.addView(phoneNumberLayout, lp);
        
        mTxtContent = new TextView(getActivity());
        // Multiplies the line height by 1.3 with no extra pixels added.
        mTxtContent.setLineSpacing(0, 1.3f);
        mTxtContent.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);
        mTxtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.banner_action_item_txt_desc_and_time));
        mTxtContent.setTextColor(getActivity().getThemeColor(R.color.action_to_start_txt));
        lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mTxtContent, lp);
        
        View bottomLayoutView = createBottomLayout();
        // The bottom bar gets a fixed height from the theme dimension instead of wrapping its
        // content.
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getActivity().getThemeDimensionPixel(R.dimen.prize_bottom_text_height));
        mRootView.addView(bottomLayoutView, lp);
    }

    /**
     * Does nothing when the data is null. Status 1 replaces the number with the not-entered text
     * and builds an overdue notice. Its argument is the lottery string when getPrFrom is 1 and the
     * point-redeem string for any other value. Every other status shows the stored telephone,
     * passed through getNoneNullString, and the submit-success content.
     */
    public void setupHolder() {
        PrizeUserDataInfo data = getData();

        if (null == data) {
            return;
        }
        
        setTxtTitle(getActivity().getThemeString(R.string.dlg_myprize_phone_title, data.getCardValue()));
        
        setBottomLeftText(data.getPrFrom());
        setBottomRightText(StringFormatUtils.getNoneNullString(data.getCreateTime()));
        CharSequence content = "";
        
        if(data.getStatus() == 1){
            setTxtNumber(getActivity().getThemeString(R.string.my_prize_phone_number_unwrite));
            content = getActivity().getThemeString(R.string.my_prize_phone_unwrite_overdue, data.getPrFrom() == 1 ? getActivity().getThemeString(R.string.lottery) : getActivity().getThemeString(R.string.point_redeem));
        }else {
            setTxtNumber(StringFormatUtils.getNoneNullString(data.getTelephone()));
            content = getActivity().getThemeString(R.string.dlg_submit_success_content);
        }
        setTxtContent(content);
        
    }

    /**
     * Like the other two setters, this skips the update when its view is null.
     */
    private void setTxtTitle(CharSequence text) {
        if (null != mTxtTitle) {
            mTxtTitle.setText(text);
        }
    }
    
    private void setTxtContent(CharSequence text){
        if (null != mTxtContent) {
            mTxtContent.setText(text);
        }
    }
    
    private void setTxtNumber(CharSequence text){
        if (null != mTxtNumber) {
            mTxtNumber.setText(text);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    
    
}
