package com.priravan.common.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * The carousel of pictures at the top of a page; its users implement its click listener.
 */
public class CarouselView {

    /**
     * Told which item of the carousel was tapped, with the touch event.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View itemView, MotionEvent event);
    }
}
