package com.priravan.market.ui.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 选项视图适配器</br>  
 */
public interface WheelViewAdapter {
    /**
     * 获取选项项视图</br>
     * 
     * @param index         选项项索引
     * @param convertView   选项项旧视图
     * @param parent        选项项父视图
     * @return 在给定索引的选项项视图
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 获取空的选项项视图</br>
     * 
     * @param convertView   选项项旧视图
     * @param parent        选项项父视图
     * @return 空的选项项视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 获取选项项的数目</br>
     * 
     * @return 选项项数目
     */
    int getItemsCount();
    
    /**
     * 注册数据观察者</br>
     * 
     * @param observer 数据观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据观察者</br>
     * 
     * @param observer 数据观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
