/*
 * Base holder that registers itself as the click listener of its item view on construction and
 * leaves onClick to subclasses; it also keeps a position set through setPosition.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public abstract class ClickableHolder<Data> extends BaseHolder<Data>
        implements View.OnClickListener {
    private int position;

    public ClickableHolder(View convertView, MarketBaseActivity activity) {
        this(convertView, activity, null);
    }

    public ClickableHolder(View convertView, MarketBaseActivity activity, Data data) {
        super(convertView, activity, data);
        convertView.setOnClickListener(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
