/*
 * Pager adapter over a list of prebuilt page views and their titles. Each page object is the view
 * itself: it is added to the container on instantiate and removed on destroy. setPages replaces
 * both lists and refreshes the pager.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view instance comes back each time this position is instantiated, so it must
        // have no other parent; destroyItem detaches it from this container.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override public CharSequence getPageTitle(int position) {
        // titles is indexed by the same position as views, so setPages needs at least as many
        // titles as views or this lookup throws.
        return titles.get(position);
    }

    @Override public int getCount() {
        return views.size();
    }

    @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * The element references are copied into the adapter's own lists, so later changes to the
     * caller's lists do not reach the pager until setPages is called again.
     */
    public void setPages(List<View> views, List<String> titles) {
        CardPagerAdapter.this.views.clear();
        CardPagerAdapter.this.views.addAll(views);
        CardPagerAdapter.this.titles.clear();
        CardPagerAdapter.this.titles.addAll(titles);
        notifyDataSetChanged();
    }
}
