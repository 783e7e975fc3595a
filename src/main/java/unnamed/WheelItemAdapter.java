package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.ui.widget.wheelview.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Base wheel adapter: subclasses build the item views in getItemView; empty slots get no view,
 * and data set observers are kept here.
 */
public abstract class WheelItemAdapter implements WheelViewAdapter {

    private final List<DataSetObserver> observers = new LinkedList<DataSetObserver>();

    /**
     * View of the item at index, reusing convertView where it is not null.
     */
    public abstract View getItemView(int index, View convertView, ViewGroup parent);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getItemView(index, convertView, parent);
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
