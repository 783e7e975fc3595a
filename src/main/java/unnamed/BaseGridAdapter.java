/*
 * Keeps a list of grid items and the state a grid screen needs around it: a selected index, a drag
 * position, a deferred removal index, and loading, frozen, reordered and has-more flags. Item
 * changes go straight into the shared list and then call notifyDataSetChanged, which first clamps
 * the selection to the current count.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public abstract class BaseGridAdapter<T> extends AdapterHost {

    /**
     * Holds the caller's list itself, not a copy, so edits made here show up in the list that was
     * passed in. setItems swaps the reference without triggering a refresh.
     */
    public List<T> itemList;

    protected Context gridContext;
    protected View.OnClickListener clickListener;
    private boolean loadingMode;
    private int position;
    private boolean frozen = false;
    private boolean reordered = false;
    boolean hasMore = true;
    public int removePosition = -1;

    public BaseGridAdapter(Context context, List<T> list, GridView gridView) {
        super(context);
        this.itemList = list;
        this.gridContext = context;
        this.inflater = (LayoutInflater) this.gridContext
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
    }

    private LayoutInflater inflater;
    private GridView gridView;

    @Override
    public T getItem(int position) {

        // Returns null for an empty or missing list and for any position at or past the end.
        if (itemList == null || itemList.size() == 0)
            return null;

        if (position >= itemList.size())
            return null;
        return itemList.get(position);
    }

    private int selectedIndex = -1;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the selection in range when items vanish. For example, index 7 with a count of 5
        // becomes 4, and a count of 0 gives -1.
        selectedIndex = Math.min(selectedIndex,
                getCount() - 1);
        super.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public void setSelectedPosition(int position) {
        this.selectedIndex = position;
    }

    public void setReordered(boolean value) {
        this.reordered = value;
    }

    public void add(T item) {
        itemList.add(item);
        int columns = this.gridContext.getResources().getInteger(R.integer.columns);
        // Skips the refresh when the new count leaves exactly one item in a new row. With 3
        // columns, a count of 4 leaves remainder 1 and gets no refresh, while a count of 5
        // refreshes.
        if (getCount() % columns != 1) {
            notifyDataSetChanged();
        }
    }

    public void move(int src, int dst) {
        setPosition(dst);

        T item = getItem(src);
        // Inserting before removing shifts indices, hence the +1. Moving 0 to 2 in [A,B,C,D] adds
        // A at 3, then drops index 0, giving [B,C,A,D]. Moving 3 to 1 adds D at 1, then drops the
        // old copy now at 4, giving [A,D,B,C].
        if (src < dst) {
            itemList.add(dst + 1, item);
            itemList.remove(src);
        } else {
            itemList.add(dst, item);
            itemList.remove(src + 1);
        }

        this.reordered = true;

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return itemList;
    }

    public void setRemovePosition(int removePosition) {
        this.removePosition = removePosition;
    }

    public void removePending() {
        // Removes only when an index is set and still in range, then resets it so a second call
        // removes nothing.
        if (removePosition != -1 && removePosition < itemList.size()) {
            itemList.remove(removePosition);
            removePosition = -1;
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items) {
        this.itemList = items;
    }


    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public boolean isLoading() {
        return loadingMode;
    }

    public boolean isReordered() {
        return reordered;
    }

    public void resetPosition() {
        this.position = -1;
    }

    public void setLoading(boolean loading) {
        this.loadingMode = loading;
        this.notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
