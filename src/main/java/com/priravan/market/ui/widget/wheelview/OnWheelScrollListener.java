package com.priravan.market.ui.widget.wheelview;

/**
 * 数字选项滚动监听</br>                         
 */
public interface OnWheelScrollListener {
    /**
     * 数字选项滚动开始</br>
     * 
     * @param wheel 数字选项控件
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 数字选项滚动结束</br>
     * 
     * @param wheel 数字选项控件
     */
    void onScrollingFinished(WheelView wheel);
}
