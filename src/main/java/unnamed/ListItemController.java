/*
 * Builds list rows from PageRootView holders made by subclasses and tracks the holders currently
 * handed out. getDataView reuses the holder tagged on a recycled row, tags the new row, records
 * and binds it; when the AbsListView scraps a row, its holder is unbound and dropped. Scroll
 * callbacks track flinging and rebind every live holder when a fling ends. Selection moves a
 * marquee to the selected row's text views. setListView must be called before any scroll, recycle
 * or selection callback reaches this class.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemController extends LoadMoreAdapter2 implements AbsListView.OnScrollListener, AbsListView.RecyclerListener, AdapterView.OnItemSelectedListener {
    /**
     * Static, so every instance shares it; once a ScrollGuard returns false it stays false,
     * because onScroll asks the guard only while it is true.
     */
    public static boolean scrollEnabled = true;
    /**
     * Holders added in getDataView and removed in onMovedToScrapHeap.
     */
    private List<PageRootView> items;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean forceLayout = false;
    private boolean scrolling = false;
    /**
     * When true, scroll state changes call recycleItems and skip the post-fling rebind.
     */
    private boolean recycleOnIdle = false;
    private ScrollListener scrollCallback;
    /**
     * Data position of the selected row with header rows excluded, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private TextViewHolder selectedHolder;
    private ScrollGuard scrollGuard;

    public interface ScrollGuard {
        boolean allowScroll();
    }

    public ListItemController(Context context) {
        super(context);
        items = new ArrayList<PageRootView>(8);
    }

    public AbsListView loadMore() {
        return listView;
    }

    /**
     * Returns a holder for index, reusing convertView when it is not null; returning null makes
     * getDataView fall back to a blank View.
     */
    public abstract PageRootView createItem(int index, PageRootView convertView);

    protected boolean clearInstallProgress() {
        return true;
    }

    public List<PageRootView> refreshState() {
        return new ListWrapper<PageRootView>(items);
    }

    @Override
    public void setListView(AbsListView listView) {
        super.setListView(listView);
        if (this.listView != null) {
            this.listView.setRecyclerListener(this);
            this.listView.setOnScrollListener(this);
            this.listView.setOnItemSelectedListener(this);
        }
    }

    public void setScrollCallback(ScrollListener scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * True from the first fling or touch scroll until the list goes idle.
     */
    public boolean clearDownloadProgress() {
        return scrolling;
    }

    public void addItemFirst(PageRootView item) {
        if (null != item) {
            items.add(0, item);
        }
    }

    public void addItem(PageRootView item) {
        if (null != item) {
            items.add(item);
        }
    }

    public void setProgressVisible(boolean visible) {
        recycleOnIdle = visible;
    }

    public void setGifEnabled(boolean enabled) {
        setProgressVisible(enabled);
    }

    @Override
    protected View getDataView(int position, View rootView, ViewGroup parent) {
        PageRootView item;
        // A recycled row carries its holder as a tag, which is passed back to createItem for
        // reuse.
        if (null != rootView) {
            Object tag = rootView.getTag();
            if (tag instanceof PageRootView) {
                item = createItem(position, (PageRootView) tag);
            } else {
                item = createItem(position, null);
            }
        } else {
            item = createItem(position, null);
        }
        if (null == item) {
            return new View(getContext2());
        }
        View view = item.getRootView();
        view.setTag(item);
        items.add(item);
        bindItem(item);
        if (item instanceof TextViewHolder) {
            // The previous selected holder loses its marquee first, so the marquee follows the
            // selected row when its view is rebuilt.
            if (selectedPosition == position) {
                setTitleMarquee(selectedHolder, false);
                TextViewHolder textViewHolder = (TextViewHolder) item;
                setTitleMarquee(textViewHolder, true);
                selectedHolder = textViewHolder;
            } else {
                setTitleMarquee((TextViewHolder) item, false);
            }
        }
        return view;
    }

    protected void bindItem(PageRootView holder) {
        holder.onShow();
    }

    protected void unbindItem(PageRootView holder) {
        holder.initViews();
    }

    /**
     * Returns false only while flinging with forceLayout unset.
     */
    public boolean buildViews() {
        return SCROLL_STATE_FLING != scrollState || forceLayout;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (null == view)
            return;
        // Unbinding and removing here limit items to rows that have not been scrapped.
        Object tag = view.getTag();
        if (tag instanceof PageRootView) {
            PageRootView o = (PageRootView) tag;
            unbindItem(o);
            items.remove(o);
        }
    }

    public void recycleItems() {
    }

    public boolean allowRebindOnScroll() {
        return true;
    }

    /**
     * Iterating over a copy keeps the loop unaffected if bindItem changes items.
     */
    public void getIconUrl5() {
        if (clearInstallProgress()) {
            List<PageRootView> pageHolders = new ArrayList<PageRootView>(items);
            for (int i = 0; i < pageHolders.size(); ++i) {
                bindItem(pageHolders.get(i));
            }
        }
    }

    /**
     * Marquee mode repeats three times; otherwise text ends in an ellipsis. Null holders, arrays
     * and entries are skipped.
     */
    public void setTitleMarquee(TextViewHolder textHolder, boolean marquee) {
        if (null != textHolder) {
            TextView[] textViews = textHolder.getTextViews();
            if (null != textViews) {
                for (int i = 0; i < textViews.length; ++i) {
                    if (null == textViews[i])
                        continue;
                    if (marquee) {
                        textViews[i].setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textViews[i].setMarqueeRepeatLimit(3);
                    } else {
                        textViews[i].setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int prevScrollState = this.scrollState;
        this.scrollState = scrollState;
        boolean intercept = false;
        if (SCROLL_STATE_IDLE == scrollState) {
            if (null != scrollCallback) {
                scrollCallback.onScrollIdle();
            }
            scrolling = false;
            if (recycleOnIdle) {
                recycleItems();
                intercept = true;
            }
        } else if (SCROLL_STATE_FLING == scrollState || SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            if (null != scrollCallback)
                scrollCallback.onScrollFling();
            // Only the first fling or touch scroll after idle calls recycleItems, since scrolling
            // stays true until idle.
            if (!scrolling) {
                scrolling = true;
                if (recycleOnIdle) {
                    recycleItems();
                    intercept = true;
                }
            }
        }
        // Example: FLING to IDLE with recycleOnIdle false leaves intercept false, so getIconUrl5
        // rebinds all holders; with recycleOnIdle true, recycleItems ran and the rebind is
        // skipped.
        if (allowRebindOnScroll() && SCROLL_STATE_FLING == prevScrollState && (SCROLL_STATE_IDLE == scrollState || SCROLL_STATE_TOUCH_SCROLL == scrollState) && !intercept) {
            getIconUrl5();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 12 with visibleItemCount 8 asks the guard; firstVisibleItem 5
        // does not.
        if (scrollEnabled && null != scrollGuard && firstVisibleItem > visibleItemCount)
            scrollEnabled = scrollGuard.allowScroll();
        notifyLoadMoreIfNeeded();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setTitleMarquee(selectedHolder, false);
        if (null != view && view.getTag() instanceof TextViewHolder) {
            setTitleMarquee((TextViewHolder) view.getTag(), true);
            selectedHolder = (TextViewHolder) view.getTag();
            // Example: position 5 in a ListView with 2 headers stores 3, the position getDataView
            // compares against.
            if (listView instanceof ListView)
                selectedPosition = position - ((ListView) listView).getHeaderViewsCount();
            else
                selectedPosition = position;
        } else {
            // A row without a TextViewHolder tag clears the selection; the previous holder's
            // marquee was already turned off above.
            selectedPosition = -1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        setTitleMarquee(selectedHolder, false);
        selectedPosition = -1;
    }

    @Override
    public Context getContext2() {
        return super.getContext2();
    }
}
