/*
 * An EditText that reports the Back key to an optional listener before the input method sees it. A
 * caller can then react when the soft keyboard is dismissed with Back. The listener is set through
 * setPreImeBackListener and may stay null, in which case the key is only passed on.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class MarketEditText extends EditText {

    private PreImeBackListener preImeBackListener;

    public MarketEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarketEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarketEditText(Context context) {
        super(context);
    }

    public void setPreImeBackListener(PreImeBackListener preImeBackListener) {
        this.preImeBackListener = preImeBackListener;
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up half of Back calls the listener, so one press fires it once; the event
        // still goes to super afterwards, so the IME's own handling is unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && preImeBackListener != null) {
            preImeBackListener.onPreImeBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public interface PreImeBackListener {
        public void onPreImeBack(TextView view);
    }
}
