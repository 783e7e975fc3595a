package com.priravan.market.ui.widget.wheelview;

/**
 * 数字选项点击监听</br>    
 */
public interface OnWheelClickedListener {
    /**
     * 数字选项被点击</br>
     * 
     * @param wheel     数字选项控件
     * @param itemIndex 被点击选项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
