package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view whose marquee runs without the view having the focus.
 */
public class MarqueeView extends TextView {

    public MarqueeView(Context context) {
        super(context);
    }

    /**
     * Reports the focus always, since a text view only scrolls its marquee while focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
