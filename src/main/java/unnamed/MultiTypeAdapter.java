/*
 * RecyclerView adapter that keeps its own copy of the items and leaves each item type to a
 * CubeDelegate held in a DelegateRegistry. getItemViewType asks the registry for an item's type.
 * onCreateViewHolder inflates the layout of the delegate registered for that type, and binding and
 * recycling go back through the registry. A view type with no registered delegate gets an empty
 * FrameLayout holder.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected DelegateRegistry delegates;
    /**
     * Filled by copying the given list's elements, so later changes to the caller's list do not
     * reach the adapter until setItems is called.
     */
    protected List<T> items = new ArrayList();

    /**
     * Placeholder holder for a view type with no delegate, so onCreateViewHolder never returns
     * null.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public MultiTypeAdapter(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        this.delegates = new DelegateRegistry();
        notifyDataSetChanged();
    }

    public MultiTypeAdapter() {
        this(new ArrayList());
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CubeDelegate delegate = this.delegates.getDelegate(viewType);
        if (delegate != null) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(delegate.getLayoutId(), parent, false);
            return this.delegates.getDelegate(viewType).createViewHolder(view);
        }
        return new EmptyViewHolder(new FrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Passes the holder's adapter position to the delegate, which can differ from position
        // while adapter updates are pending.
        this.delegates.bind(holder, this.items.get(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemViewType(int position) {
        return this.delegates.getViewType(this.items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public void registerDelegate(int viewType, CubeDelegate delegate) {
        this.delegates.register(viewType, delegate);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A holder whose item was removed can have position -1; the range check skips such
        // holders, so no delegate recycles them.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < this.items.size()) {
            this.delegates.recycle(holder, this.items.get(holder.getAdapterPosition()));
        }
    }
}
