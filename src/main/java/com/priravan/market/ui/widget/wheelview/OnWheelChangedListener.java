package com.priravan.market.ui.widget.wheelview;

/**
 * 数字选项监听</br>                        
 */
public interface OnWheelChangedListener {
    /**
     * 数字选项改变</br>
     * 
     * @param wheel       数字选项控件
     * @param oldValue    改变之前的旧值
     * @param newValue    改变后的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
