package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * A check box that can also be toggled by tapping another view (its row), and that tells its
 * listener only about changes the user makes, not about setChecked from code.
 */
public class CustomCheckView extends CheckBox {

    /**
     * Told when the user toggles the check.
     */
    public interface OnCheckViewStatusChangeListener {
        void onCheckViewStatusChanged(boolean checked);
    }

    /**
     * Told when the user toggles the check (the form the list holders implement).
     */
    public interface onCheckViewStatusChangeListener {
        void onStatus(boolean status);
    }

    private OnCheckViewStatusChangeListener mStatusChangeListener;
    private onCheckViewStatusChangeListener mStatusListener;

    public CustomCheckView(Context context) {
        super(context);
    }

    public CustomCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes a tap on view toggle this check, as a tap on the check itself does.
     */
    public void setCheckView(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    /**
     * @return whether the check is set
     */
    public boolean isMarked() {
        return isChecked();
    }

    public void setOnCheckViewStatusChangeListener(OnCheckViewStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    public void setOnCheckViewStatusChangeListener(onCheckViewStatusChangeListener listener) {
        mStatusListener = listener;
    }

    @Override
    public void toggle() {
        super.toggle();
        boolean checked = isChecked();
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onCheckViewStatusChanged(checked);
        }
        if (mStatusListener != null) {
            mStatusListener.onStatus(checked);
        }
    }
}
