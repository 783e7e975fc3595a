package com.priravan.common.ui.widget;

import android.content.Context;

import unnamed.FlowGallery;

/**
 * The ad carousel of the page headers: the gallery of {@link FlowGallery} under the names its
 * callers use.
 */
public class CoverFlow extends FlowGallery {

    public CoverFlow(Context context) {
        super(context);
    }

    /**
     * Sizes the items from the width: with enabled, items get aspectRatio (width / height), the
     * given column count and spacing in portrait and in landscape.
     */
    public void setAdjustItemSize(boolean enabled, float aspectRatio, int portraitColumnCount,
            int landscapeColumnCount, int portraitSpacing, int landscapeSpacing) {
        setColumnLayout(enabled, aspectRatio, portraitColumnCount, landscapeColumnCount,
                portraitSpacing, landscapeSpacing);
    }

    /**
     * Works out the item size for width and returns the height the carousel wants.
     */
    public int adjustSize(int width) {
        return pickOrientation(width);
    }
}
