package com.priravan.common.ui.widget;

import android.view.View;

/**
 * A list row (holder) whose images the adapter loads while the row is shown and cancels when the
 * row leaves the screen.
 */
public interface ImageItem {
    View getRootView();

    void loadImages();

    void cancelLoadImages();
}
