/*
 * Builds in code a vertical form for entering a phone number. The form holds a title, a content
 * text, a row with a label and a phone input, a description and, when isNeedSubmit returns true, a
 * submit button. The constructor runs initView first, so the input exists before the focus
 * listener is attached to it. Callers fill the texts through the setters, place getRootView in
 * their own layout, and get events through two listener interfaces: one for the input losing focus
 * and one for a tap on submit.
 */
package com.priravan.market.ui.widget;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.GraphicUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class PrizePhoneLayout {

    private MarketBaseActivity mBaseActivity;

    private LinearLayout linearLayout;
    private LinearLayout telephoneLayout;

    /**
     * Shared scratch layout params, replaced before each addView. Each child keeps the instance it
     * was added with.
     */
    private LayoutParams lp;

    private TextView mTxtTitle, mTxtContent, mTxtSubmit,mTxtDescribe;

    private EditText mEdNumber;

    /**
     * Null means the focus-loss event is ignored. The field is read at event time, so setting it
     * after construction works.
     */
    private OnLoseFocusListerner onLoseFocusListerner;

    /**
     * Null means submit taps are ignored. The field is read on each click.
     */
    private OnSubmitClickListerner onSubmitClickListerner;

    public void setOnLoseFocusListerner(
            OnLoseFocusListerner onLoseFocusListerner) {
        this.onLoseFocusListerner = onLoseFocusListerner;
    }

    /**
     * isNeedSubmit is called from initView during construction, so an override in a subclass runs
     * before that subclass's own fields are set.
     */
    public PrizePhoneLayout(MarketBaseActivity mActivity) {
        mBaseActivity = mActivity;
        initView();

        mEdNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires only when focus is lost, not when it is gained, and only when a listener
                // is set.
                if (v instanceof EditText && !hasFocus
                        && onLoseFocusListerner != null) {
                    onLoseFocusListerner.onLoseFocus();
                }
            }
        });
    }

    /**
     * Children are added top to bottom in the order the form shows them: title, content, phone
     * row, description, then the optional submit button.
     */
    private void initView() {
        linearLayout = new LinearLayout(mBaseActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mTxtTitle = new TextView(mBaseActivity);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mBaseActivity.getDimensionPixel(R.dimen.general_rule_f_1));
        mTxtTitle.setTextColor(mBaseActivity
                .getThemeColor(R.color.general_rule_c_7));
        mTxtTitle.setSingleLine();
        mTxtTitle.setGravity(Gravity.CENTER);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        linearLayout.addView(mTxtTitle, lp);

        mTxtContent = new TextView(mBaseActivity);
        mTxtContent.setLineSpacing(0, 1.2f);
        mTxtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mBaseActivity.getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtContent.setTextColor(mBaseActivity
                .getThemeColor(R.color.login_account_input_lable));

        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.LEFT;
        lp.topMargin = mBaseActivity
                .getDimensionPixel(R.dimen.prize_phone_button_margin_top);
        linearLayout.addView(mTxtContent, lp);

        // Horizontal row with a label on the left and the input filling the rest, drawn over a
        // repeated input_txt_normal background.
        telephoneLayout = new LinearLayout(mBaseActivity);
        telephoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        telephoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        telephoneLayout.setBackgroundDrawable(GraphicUtils
                .getRepeatDrawble(mBaseActivity
                        .getThemeDrawable(R.drawable.input_txt_normal)));

        TextView telephoneTitle = new TextView(mBaseActivity);
        telephoneTitle
                .setText(mBaseActivity
                        .getThemeString(R.string.dlg_prize_phone_telephone_text));
        telephoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mBaseActivity.getDimensionPixel(R.dimen.general_rule_f_6));
        telephoneTitle.setTextColor(mBaseActivity
                .getThemeColor(R.color.general_rule_c_5));
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.leftMargin = mBaseActivity.dip2px(8);
        telephoneLayout.addView(telephoneTitle, lp);

        mEdNumber = new EditText(mBaseActivity);
        // The input has no background of its own, so the row's background frames it.
        mEdNumber.setBackgroundDrawable(null);
        mEdNumber.setSingleLine();
        // The phone input type brings up the phone keypad.
        mEdNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        mEdNumber.setPadding(mBaseActivity.dip2px(4), 0,
                mBaseActivity.dip2px(4), 0);
        mEdNumber
                .setHint(mBaseActivity
                        .getThemeString(R.string.dlg_prize_phone_telephone_hint));
        mEdNumber.setHintTextColor(mBaseActivity
                .getThemeColor(R.color.general_rule_c_3));
        mEdNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mBaseActivity.getDimensionPixel(R.dimen.general_rule_f_6));
        mEdNumber.setTextColor(mBaseActivity
                .getThemeColor(R.color.general_rule_c_5));
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = mBaseActivity
                .getDimensionPixel(R.dimen.prize_phone_text_margin_left);
        telephoneLayout.addView(mEdNumber, lp);

        // The phone row gets a fixed height from dlg_prize_phone_telephone_height, not its content
        // height.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                mBaseActivity
                        .getDimensionPixel(R.dimen.dlg_prize_phone_telephone_height));
        lp.topMargin = mBaseActivity
                .getDimensionPixel(R.dimen.prize_phone_button_margin_top);
        linearLayout.addView(telephoneLayout, lp);
        
        mTxtDescribe = new TextView(mBaseActivity);
        mTxtDescribe.setLineSpacing(0, 1.2f);
        mTxtDescribe.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mBaseActivity.getDimensionPixel(R.dimen.general_rule_f_8));
        mTxtDescribe.setTextColor(mBaseActivity
                .getThemeColor(R.color.general_rule_c_4));
        
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.LEFT;
        lp.topMargin = mBaseActivity
                .getDimensionPixel(R.dimen.prize_phone_button_margin_top);
        linearLayout.addView(mTxtDescribe, lp);

        // Overridable hook. When it returns false, mTxtSubmit stays null and no button is added.
        if (isNeedSubmit()) {
            createSubmitView();
        }

        // The root asks to fill its parent in both directions.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Padding goes on the outer layout, so it insets every row at once.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        linearLayout.setPadding(left, top, right, bottom);
    }

    private void createSubmitView() {
        mTxtSubmit = new TextView(mBaseActivity);
        mTxtSubmit.setGravity(Gravity.CENTER);

        mTxtSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mBaseActivity.getDimensionPixel(R.dimen.text_size_19_pt));
        mTxtSubmit.setTextColor(mBaseActivity
                .getThemeColor(R.color.white));

        mTxtSubmit.setBackgroundDrawable(GraphicUtils
                .getRepeatDrawble(mBaseActivity
                        .getThemeDrawable(R.drawable.ic_btn_download)));

        // The listener field is read on each click, so a listener set after construction is still
        // used.
        mTxtSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onSubmitClickListerner != null) {
                    onSubmitClickListerner.onSubmit();
                }
            }
        });

        mTxtSubmit.setText(mBaseActivity.getThemeString(R.string.commit));
        // The button spans the full width with a fixed dlg_button_height height.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                mBaseActivity.getDimensionPixel(R.dimen.dlg_button_height));

        linearLayout.addView(mTxtSubmit, lp);
    }

    public LinearLayout getRootView() {
        return linearLayout;
    }

    public void setOnSubmitClickListerner(
            OnSubmitClickListerner onSubmitClickListerner) {
        this.onSubmitClickListerner = onSubmitClickListerner;
    }

    public void setTxtTitle(CharSequence title) {
        if (mTxtTitle != null)
            mTxtTitle.setText(title);
    }

    public void setTxtContent(CharSequence content) {
        if (mTxtContent != null)
            mTxtContent.setText(content);
    }

    public void setTxtNumber(CharSequence content) {
        if (mEdNumber != null)
            mEdNumber.setText(content);
    }

    /**
     * Returns the typed text as is, with no format check.
     */
    public String getTxtNumber() {
        if (mEdNumber != null)
            return mEdNumber.getText().toString();
        return null;
    }
    
    public void setTxtDescribe(CharSequence content) {
        if (mTxtDescribe != null)
        	mTxtDescribe.setText(content);
    }

    /**
     * Subclasses can return false to leave out the submit button. It is called during
     * construction.
     */
    protected boolean isNeedSubmit() {
        return true;
    }

    /**
     * Called when the phone input loses focus.
     */
    public interface OnLoseFocusListerner {
        public void onLoseFocus();
    }

    /**
     * Called when the submit button is tapped.
     */
    public interface OnSubmitClickListerner {
        public void onSubmit();
    }
}
