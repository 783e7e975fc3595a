package com.priravan.common.ui.widget;

/**
 * Told when a list starts to fling or scroll and when it comes to rest.
 */
public interface IScrollFlingAndIdleListener {
    void onScrollFling();

    void onScrollIdle();
}
