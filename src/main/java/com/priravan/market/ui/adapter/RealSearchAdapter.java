/*
 * Shows a fixed list of keyword strings, each in a HistorySearchInfoHolder row with the
 * search-history icon. Taps go to an optional OnRealSearchWordClickListener: tapping a row appends
 * a path node chosen by mFrom and reports the word, while the row's operation button reports it
 * through onAddOperationClick. Paging is switched off, so every word comes from the constructor's
 * data.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.HistorySearchInfoHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class RealSearchAdapter extends MarketBaseListAdapter<String> implements
        HistorySearchInfoHolder.OnOperationClickListener {
    
    /**
     * Values for the from argument; onItemClick uses them to choose the path node it appends.
     */
    public static final int FROM_GIFT_HOME=0;
    public static final int FROM_GIFT_SEARCH_RESULT=1;

    /**
     * With no listener set, taps do nothing, and no path node is appended either.
     */
    private OnRealSearchWordClickListener mListener;
    private int mFrom;
    public RealSearchAdapter(MarketBaseActivity activity, List<? extends String> data,
            ListView listView,int from) {
        super(activity, data, listView);
        this.mFrom=from;
    }

    public interface OnRealSearchWordClickListener {
        void onWordClick(String keyword);
        
        void onAddOperationClick(String keyword);
    }
    
    public void setOnRealSearchWordListener(OnRealSearchWordClickListener listener) {
        mListener = listener;
    }
    
    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        final Object item = getItem(position);
        if (!(item instanceof String)) {
            return null;
        }
        final String data = (String) item;
        HistorySearchInfoHolder historySearchInfoHolder;
        if(holder instanceof HistorySearchInfoHolder){
            historySearchInfoHolder = (HistorySearchInfoHolder)holder;
            historySearchInfoHolder.setData(data);
        }else{
            historySearchInfoHolder = new HistorySearchInfoHolder(getActivity(),
                    data);
        }
        historySearchInfoHolder.setHistoryWords(data);
        historySearchInfoHolder.setHistoryColor(getActivity().getThemeColor(
                R.color.general_rule_c_5));

        historySearchInfoHolder.setImage(getActivity().getThemeDrawable(
                R.drawable.ic_search_history));
        historySearchInfoHolder.setDividerVisible(false);
        historySearchInfoHolder.setOnOperationClickListener(this);

        return historySearchInfoHolder;
    }

    @Override
    protected int getMoreData(List<String> list,List<BannerInfo> banner, int index, int pageSize) {
        return 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onOperationClick(HistorySearchInfoHolder mHistorySearchInfoHolder) {
        if(mListener!=null){
            mListener.onAddOperationClick(mHistorySearchInfoHolder.getData());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(mListener != null) {
            PathAnalysis.append(mFrom==FROM_GIFT_HOME?44105739l:52428812l);
            MarketListView listView = (MarketListView) getListView();
            mListener.onWordClick(mItems.get(position - listView.getHeaderViewsCount()));
        }
    }


}
