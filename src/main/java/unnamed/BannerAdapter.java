/*
 * Serves a list of SoftItem entries to the home banner: getCount and getItem read the list, and
 * getView builds a new centered TextView with the item's name on each call.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import cn.ralrenex.market.gui.GoMarketHome;

/** The recommended softs of the Go home page's banner: one view each, the soft's name. */
public class BannerAdapter {
    private final GoMarketHome home;
    /**
     * Raw list; getItem casts each element to SoftItem, so any other element type fails there with
     * a ClassCastException.
     */
    private final List items;

    public BannerAdapter(GoMarketHome home, List items) {
        this.home = home;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public SoftItem getItem(int position) {
        return (SoftItem) items.get(position);
    }

    public View getView(int position) {
        TextView view = new TextView(home);
        view.setGravity(Gravity.CENTER);
        view.setText(getItem(position).getName());
        return view;
    }
}
