/*
 * Shows the list's header views and then every group's items as one flat RecyclerView list.
 * loadData rebuilds the rows from the PinnedListView headers and the groups. The view type of each
 * row is chosen by its class. Every holder is a bare FrameLayout whose content is replaced each
 * time it is bound.
 */
package com.priravan.market.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravan.market.ui.CleanTmsActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListGroup;
import unnamed.ListItem;
import unnamed.PinnedListView;

/**
 * The recommended apps below the clean result: the list's header views first, then each
 * section's apps with their download counts.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<ListGroup> groups;
    private final PinnedListView listView;
    /**
     * Holds View objects (the headers) followed by ListItem entries, in the order they are shown.
     */
    private final List<Object> rows = new ArrayList<Object>();
    private Object headerData;
    private boolean autoLoad;

    public RecommendAdapter(Context context, CleanTmsActivity activity, List tags, List groups, PinnedListView listView,
            Object extra, int type) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;
    }

    public void setHeaderData(Object headerData) {
        this.headerData = headerData;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** Lays the rows out: the header views, then every section's lines. */
    public void loadData() {
        // Clearing first keeps repeated calls from adding the rows twice; until loadData runs,
        // getItemCount is 0.
        rows.clear();
        rows.addAll(listView.getHeaderViews());
        for (ListGroup group : groups) {
            rows.addAll(group.getItems());
        }
        notifyDataSetChanged();
    }

    public List getGroups() {
        return groups;
    }

    public void release() {
        rows.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 3 items, positions 0–1 are type 0 and positions 2–4 are type 1.
        return rows.get(position) instanceof View ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types get the same empty frame; onBindViewHolder fills it.
        return new RecyclerView.ViewHolder(new android.widget.FrameLayout(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup frame = (ViewGroup) holder.itemView;
        // A reused frame may still hold the header or line of another row.
        frame.removeAllViews();
        Object row = rows.get(position);
        if (row instanceof View) {
            View header = (View) row;
            // A view can have only one parent, so the header is detached from its earlier frame or
            // the list first; otherwise addView throws IllegalStateException.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            frame.addView(header);
        } else {
            // Any row that is not a View must be a ListItem, or the cast throws
            // ClassCastException.
            ListItem item = (ListItem) row;
            TextView line = new TextView(context);
            line.setText(item.app.name + "    " + item.app.downloadCount);
            frame.addView(line);
        }
    }
}
