/*
 * Supplies a fixed list of views to a ViewPager and loops endlessly when it holds more than one
 * page, by reporting a huge count and mapping each position back to a list index with a modulo.
 * One view can serve several pager positions at once, so instantiateItem and destroyItem keep a
 * per-view attach count. The view leaves the container only when the last position holding it is
 * destroyed. setViews replaces the list, and POSITION_NONE then makes the pager rebuild every
 * page.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList();
    /**
     * Counts how many pager positions currently hold each view; the view is detached only when its
     * count falls to one and that position is destroyed.
     */
    private final Map<View, Integer> attachCounts = new HashMap<>();

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = this.views.get(toRealPosition(position));
        // A view already attached for another position is not added again, since adding a view
        // that already has a parent throws.
        if (view.getParent() == null) {
            container.addView(view);
        }
        Integer count = this.attachCounts.get(view);
        this.attachCounts.put(view, count == null ? 1 : count + 1);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create all pages after
        // notifyDataSetChanged, so the list from setViews is shown.
        return POSITION_NONE;
    }

    public void setViews(List<ImageView> list) {
        this.views.clear();
        this.views.addAll(list);
        notifyDataSetChanged();
    }

    // More than one page loops endlessly
    @Override
    public int getCount() {
        return this.views.size() > 1 ? Integer.MAX_VALUE : this.views.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        Integer count = this.attachCounts.get(view);
        // A missing count or a count of 1 means this is the last position using the view.
        if (count == null || count <= 1) {
            this.attachCounts.remove(view);
            container.removeView(view);
        } else {
            this.attachCounts.put(view, count - 1);
        }
    }

    private int toRealPosition(int position) {
        // Example: with 3 views, position 7 gives 7 % 3 = 1. With no views getCount is 0, so the
        // pager asks for no position.
        return position % this.views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
