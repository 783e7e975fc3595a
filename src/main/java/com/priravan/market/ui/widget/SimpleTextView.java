package com.priravan.market.ui.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * A plain one-line label (the tags of an app row).
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine();
    }
}
