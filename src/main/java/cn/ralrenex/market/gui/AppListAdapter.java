package cn.ralrenex.market.gui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import unnamed.AppListView;
import unnamed.SoftItem;

/**
 * The softs of a Go list page (GoHistoryActivity): one line each; a tap opens the soft when it
 * can be launched. (The page imported it as unnamed.AppListAdapter, but that name belongs to a
 * copy of GameFastAscendAdapter with another constructor.) While paused, the list is not redrawn.
 */
public class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final GoHistoryActivity activity;
    private final List items;
    private boolean paused;

    public AppListAdapter(GoHistoryActivity activity, List items, AppListView listView, String listId,
            boolean editable) {
        this.activity = activity;
        this.items = items;
        listView.setOnItemClickListener(this);
    }

    public void resume() {
        paused = false;
        notifyDataSetChanged();
    }

    public void pause() {
        paused = true;
    }

    @Override
    public void notifyDataSetChanged() {
        if (!paused) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        SoftItem item = (SoftItem) items.get(position);
        view.setPadding(16, 16, 16, 16);
        view.setText(item.getName() != null ? item.getName() : item.getPackageName());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoftItem item = (SoftItem) items.get(position);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
        if (launch != null) {
            activity.startActivity(launch);
        }
    }
}
