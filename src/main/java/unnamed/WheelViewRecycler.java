/*
 * Removes a wheel's layout children whose item index is not visible and caches them in two lists,
 * one for real items and one for empty slots, so they can be handed back for reuse. A cached view
 * is handed out only when its list holds more than five views.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.ui.widget.wheelview.WheelView;

import java.util.LinkedList;
import java.util.List;

public class WheelViewRecycler {
  private List<View> cachedItems;
  private List<View> cachedEmptyItems;
  private WheelView wheelView;

  public WheelViewRecycler(WheelView wheel) {
    this.wheelView = wheel;
  }

  /**
   * The method walks the children alongside item indexes and returns the new first item index. For
   * example, with a first index of 5, children for items 5 to 9 and only items 7 to 9 visible,
   * items 5 and 6 are removed at position 0 and 7 is returned. A child removed from a later
   * position does not change the returned index.
   */
  public int recycleItems(LinearLayout layout, int firstItemIndex, ItemVisibilityChecker checker)
  {
    int index = firstItemIndex;
    int itemIndex = index;

    for (int i = 0; i < layout.getChildCount(); i++) {
      if (!checker.isVisible(itemIndex)) {
        View view = layout.getChildAt(i);
        cacheView(view, itemIndex);
        layout.removeViewAt(i);
        if (i == 0) {
          index++;
        }
        // the next child has moved into this position
        i--;
      }
      itemIndex++;
    }

    return index;
  }

  public View getCachedItem()
  {
    return takeFirstView(this.cachedItems);
  }

  public View getCachedEmptyItem() {
    return takeFirstView(this.cachedEmptyItems);
  }

  public void clearCache() {
    if (this.cachedItems != null)
      this.cachedItems.clear();
    if (this.cachedEmptyItems != null)
      this.cachedEmptyItems.clear();
  }

  private List<View> addToCache(View view, List<View> cache)
  {
    if (cache == null)
      cache = new LinkedList();
    cache.add(view);
    return cache;
  }

  /**
   * An index outside the adapter's range counts as an empty slot only when the wheel is not
   * cyclic. On a cyclic wheel, every index is cached as a real item.
   */
  private void cacheView(View view, int index) {
    int itemCount = this.wheelView.getViewAdapter().getItemsCount();

    if (((index < 0) || (index >= itemCount)) && 
      (!(this.wheelView.isCyclic())))
      this.cachedEmptyItems = addToCache(view, this.cachedEmptyItems);
    else
      this.cachedItems = addToCache(view, this.cachedItems);
  }

  /**
   * This returns null unless more than five views are cached, so up to five views always stay in
   * the list. Otherwise the oldest cached view is removed and returned.
   */
  private View takeFirstView(List<View> cache)
  {
    if ((cache != null) && (cache.size() > 5)) {
      return cache.remove(0);
    }
    return null;
  }
}
