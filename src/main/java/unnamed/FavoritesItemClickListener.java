package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.ralrenex.market.gui.GoManageActivity;

/** A tap on a favourite: ticks it while the list is edited, else opens its page. */
public class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
    private final GoManageActivity activity;

    public FavoritesItemClickListener(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoritesAdapter adapter = GoManageActivity.getFavoritesAdapter(activity);
        SoftItem item = (SoftItem) adapter.getItem(position);
        if (adapter.isEditable()) {
            adapter.toggle(item);
        } else {
            activity.openSoftIntroduction(item);
        }
    }
}
