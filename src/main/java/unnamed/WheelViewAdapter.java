package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Item views come from getItemView by index. getEmptyView supplies views for positions that have
 * no item.
 */
public abstract interface WheelViewAdapter
{
    public abstract int getItemCount();

    public abstract View getItemView(int paramInt, View paramView, ViewGroup paramViewGroup);

    public abstract View getEmptyView(View paramView, ViewGroup paramViewGroup);

    public abstract void registerObserver(DataSetObserver paramDataSetObserver);

    public abstract void unregisterObserver(DataSetObserver paramDataSetObserver);
}
