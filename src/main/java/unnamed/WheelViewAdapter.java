/*
 * Supplies a wheel with its item count and item views, and allows convertView reuse for real and
 * empty slots. Observers can be registered to hear about data changes.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract interface WheelViewAdapter
{
    public abstract int getItemCount();

    public abstract View getItemView(int index, View convertView, ViewGroup parent);

    /**
     * Provides the view for a slot that has no item behind it.
     */
    public abstract View getEmptyView(View convertView, ViewGroup parent);

    public abstract void registerObserver(DataSetObserver observer);

    public abstract void unregisterObserver(DataSetObserver observer);
}
