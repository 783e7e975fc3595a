/*
 * Backs a wheel picker with a fixed array. getItem binds one text view per index and reuses the
 * recycled view when it is a TextView. configureTextView runs on every bind, so a reused view
 * always gets the current styling.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.ui.widget.wheelview.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter over a fixed array. Each item is a single-line centred text view showing the
 * item's toString(); subclasses restyle it in configureTextView, which runs on every bind.
 */
public class WheelArrayAdapter<T> implements WheelViewAdapter {

    /**
     * An opaque colour (alpha 0xff) that is applied to the text of every item.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xff585858;
    private static final int DEFAULT_TEXT_SIZE = 24;

    private final Context context;
    private final T[] items;
    private int textSize = DEFAULT_TEXT_SIZE;
    private final List<DataSetObserver> observers = new LinkedList<DataSetObserver>();

    public WheelArrayAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Text size in sp, applied by configureTextView.
     */
    public void setTextSize(int textSize) {
        // This takes effect only on items bound after the call, since configureTextView reads it
        // on each bind; views already shown keep their old size until they are rebound.
        this.textSize = textSize;
    }

    protected void configureTextView(TextView textView) {
        textView.setTextColor(DEFAULT_TEXT_COLOR);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(textSize);
        textView.setLines(1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes get no view, and so does every index when the array is null or
        // empty.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        T item = items[index];
        // A null element shows as an empty line rather than throwing.
        textView.setText(item == null ? "" : item.toString());
        configureTextView(textView);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Slots past the ends reuse the given view as it is, with whatever text it last showed, or
        // else get a blank text view.
        return convertView != null ? convertView : new TextView(context);
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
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
