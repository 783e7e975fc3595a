package com.priravan.market.ui;

import android.os.Bundle;

import com.priravan.market.control.PhotosActionPicker;

/**
 * The photo source picker shown as a dialog screen: its content is the picker's two buttons, and a
 * choice finishes it.
 */
public class PhotosActionPickerDialogActivity extends MarketBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PhotosActionPicker.getInstance(this).makeContent(this));
    }
}
