/*
 * Base list adapter that holds the caller's list by reference and binds rows through ViewHolder.
 * getView asks ViewHolder.get for a holder built from layoutResId, possibly reusing convertView.
 * It passes that holder and the item at the position to the subclass's bindHolder and returns the
 * holder's view, so subclasses only fill in fields.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基础Adapter
 *
 */
public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;
	protected final int layoutResId;

	public BaseViewHolderAdapter(Context c, List<T> items, int layoutId) {
		context = c;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutId;
	}

	public int getCount() {
		return items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = obtainHolder(position, convertView, parent);
		bindHolder(holder, getItem(position));
		return holder.getView();
	}
	public abstract void bindHolder(ViewHolder holder, T data);

	private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutResId, position);
		return holder;
	}
}
