/*
 * Handles one item type in a multi-type RecyclerView list: it matches items, names a layout, and
 * creates and binds holders.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CubeDelegate<T, V extends RecyclerView.ViewHolder> {
    public abstract void bindViewHolder(V holder, T item, int position);

    public abstract V createViewHolder(View view);

    public abstract int getLayoutId();

    public abstract boolean isForItem(T item, int position);

    /**
     * Does nothing by default; subclasses override it to release per-holder state.
     */
    public void recycleViewHolder(V holder) {
    }
}
