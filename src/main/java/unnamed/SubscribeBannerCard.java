/*
 * Shows up to eight subscription entries in a horizontal scroll under a title bar, with a compact
 * layout of fixed widths and gaps when the list's total is 2 and a default layout otherwise.
 * initViews moves the parent's scroll list and title bar into a FrameLayout that becomes the root.
 * createItemHolders builds eight holders, and bindItems shows and binds those that have data and
 * hides the rest. While scrolling, onPositionChanged stores the offset in the data and, when the
 * page changes, rebinds visible holders once until they leave the screen.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBannerCard extends MultiFlowBannerHolder {
    /**
     * Holds eight holders after createItemHolders, indexed by slot; the bind, gif and scroll code
     * index into it directly.
     */
    private List<BaseInfoHeader> itemViews;
    private FrameLayout frameContainer;

    /**
     * Parent reads of the data go through the typed accessor, which casts the item stored by the
     * parent.
     */
    @Override
    public Object getData() {
        return getSubscribeData();
    }
    @Override
    public void setItem(Object item) {
        setBannerInfo((AppGroupInfo) item);
    }
    @Override
    public View getRootView() {
        return getRootLayout();
    }
    public SubscribeBannerCard(MarketBaseActivity activity, SubscribeActionList item,
            AbsListView listView, StatsProvider stats) {
        super(activity, item, null, false, stats);
    }

    public SubscribeActionList getSubscribeData() {
        return (SubscribeActionList) super.getData();
    }

    @Override
    public ViewGroup getRootLayout() {
        return frameContainer;
    }

    public void setBannerInfo(AppGroupInfo item) {
        // Rejecting other types here keeps the casts in getSubscribeData from failing later; the
        // message names the actual class, or null.
        if (!(item instanceof SubscribeActionList)) {
            throw new IllegalArgumentException("参数要求必需是SubscribeBannerInfo类型，subscribeBannerInfo="
                    + (item == null ? "null" : item.getClass().getName()));
        }

        super.setItem(item);
    }

    @Override
    public void initViews() {
        super.initViews();

        // The parent's root is emptied so scrollList and titleBar can join the frame, since a view
        // that still has a parent cannot be added elsewhere.
        super.getRootLayout().removeAllViewsInLayout();
        frameContainer = new FrameLayout(getHostActivity());

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, scrollList.getViewHeight());
        frameContainer.addView(scrollList, frameParams);
        // Compact mode keeps the title bar's current height; the default mode replaces it with a
        // theme dimension and recolours the bar, title and more label.
        int titleHeight = titleBar.getLayoutParams().height;

        if (getSubscribeData().getTotal() != 2) {
            titleHeight = getHostActivity().getThemeDimenPixelSize(2131165340);
            titleBar.setBackgroundResource(2131099724);
            titleView.setTextColor(getHostActivity().getThemeColor(2131100098));
            moreView.setTextColor(getHostActivity().getThemeColor(2131100098));
        }
        MarginLayoutParams marginParams = (MarginLayoutParams) titleView.getLayoutParams();
        marginParams.leftMargin = 0;

        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        frameContainer.addView(titleBar, frameParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Shifts the scroll view down by the same height given to the title bar laid over it.
        params.topMargin = titleHeight;
        scrollList.getScrollView().setLayoutParams(params);

        backgroundView.setBackgroundResource(2131230958);
        tagView.getLayoutParams().width = 0;
    }

    @Override
    public void registerIgnoredView() {
        if (getHostActivity() instanceof AppDetailsActivity) {
            ((AppDetailsActivity) getHostActivity()).getDetailView().getReturnGesture().addIgnoredView(frameContainer);
        } else if (getHostActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getHostActivity()).addIgnoredView(frameContainer);
        } else if (getHostActivity() instanceof SearchActivity) {
            ((SearchActivity) getHostActivity()).addBackGestrueIgnoreView(frameContainer);
        }
    }

    @Override
    protected void bindItems() {
        List<SubscribeActionAppInfo> list = getSubscribeData().getSubscribeList();
        int listSize = Math.min(8, list.size());
        for (int i = 0, n = 8; i < n; i++) {
            BaseInfoHeader holder = itemViews.get(i);
            if (i < listSize) {
                SubscribeActionAppInfo item = list.get(i);
                holder.getRootView().setVisibility(View.VISIBLE);
                holder.bindInfo(item);
                holder.initViews();
                holder.updatePosition(getPosition());
            } else {
                holder.getRootView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void resumeGif() {
        int listSize = Math.min(8, getSubscribeData().getSubscribeList().size());
        for (int i = 0, n = 8; i < n; i++) {
            if (i < listSize) {
                BaseInfoHeader holder = itemViews.get(i);
                holder.resumeGif();
            }
        }
    }

    @Override
    protected void createItemHolders() {
        if (itemViews == null) {
            itemViews = new ArrayList<BaseInfoHeader>();
        }
        for (int i = 0, n = 8; i < n; i++) {
            BaseInfoHeader holder;
            // Compact mode uses CompactInfoHeader and puts a margin on both sides of the first
            // holder and on the right of the rest, so neighbours are one margin apart.
            if (getSubscribeData().getTotal() == 2) {
                holder = new CompactInfoHeader(getHostActivity(), null, null, stats);
            } else {
                holder = new BaseInfoHeader(getHostActivity(), null, null, stats);
            }
            itemViews.add(holder);
            holder.setPosition(i, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            if (getSubscribeData().getTotal() == 2) {
                if (i == 0) {
                    params.leftMargin = getHostActivity()
                            .getDimenPixelSize(2131165722);
                }
                params.rightMargin = getHostActivity()
                        .getDimenPixelSize(2131165722);
            }
            contentContainer.addView(holder.getRootView(), params);
        }
    }

    @Override
    public void onShow() {
        if (getSubscribeData().getTotal() != 2) {
            super.onShow();
        }
    }

    @Override
    public void onPositionChanged(int x) {
        SubscribeActionList info = getSubscribeData();
        if (info == null) {
            return;
        }

        info.setScrollOffset(x);

        if (isPageChanged(x, lastPage)) {
            // Refresh the items that are now inside the visible area
            int listCount = Math.min(8, getSubscribeData().getSubscribeList().size());
            for (int i = 0; i < listCount; i++) {
                BaseInfoHeader view = itemViews.get(i);
            	childLeft = view.getRootView().getLeft() + x;
            	childRight = view.getRootView().getRight() + x;
                if (childRight > 0 && childLeft < screenWidth) {
                	if (!view.isPendingRefresh()) {
                		view.rebindIfNeeded();
                		view.setPendingRefresh(true);
                	}
                } else {
                	view.setPendingRefresh(false);
                }
            }

            // Negating x gives the distance scrolled. Example: remainder 60, gap 0, width 240 and
            // 600 px scrolled give ceil(537 / 240) = 3. Before the first threshold, an unset page
            // becomes 0.
            int scrolled = -x;
            if (scrolled > remainder + itemGap) {
                lastPage = (int) Math.ceil((scrolled - remainder - itemGap - 3) * 1f / (itemWidth + itemGap));
            } else if (lastPage == -1) {
                lastPage = 0;
            }
        }
    }

    @Override
    public boolean isPageChanged(int x, int page) {
        // -1 means no page has been recorded yet, so the first call always counts as a change.
        if (page == -1) {
            return true;
        }

        int scrolled = -x;

        // Scrolling less than the remainder plus gap plus 3 px counts as the starting page.
        if (scrolled < remainder + itemGap + 3) {
            return false;
        }

        int newPage = (int) Math.ceil((scrolled - remainder - itemGap - 3) * 1f / (itemWidth + itemGap));
        if (newPage == page) {
            return false;
        }
        return true;
    }

    @Override
    public int getItemWidth() {
        if (getSubscribeData().getTotal() == 2) {
            return getHostActivity().getThemeDimenPixelSize(2131165353);
        }
        return super.getItemWidth() + activity.dpToPx(12f);
    }

    @Override
    public int getItemGap() {
        if (getSubscribeData().getTotal() == 2) {
            return getHostActivity().getDimenPixelSize(2131165722);
        }
        return 0;
    }

    @Override
    public int getRemainder() {
        if (getSubscribeData().getTotal() == 2) {
            int count = (int) Math.ceil((screenWidth - itemGap) * 1f / (itemWidth + itemGap));
            return count * (itemWidth + itemGap) + itemGap - screenWidth;
        }
        int count = (int) Math.ceil(screenWidth * 1f / itemWidth);
        return count * itemWidth - screenWidth;
    }

    @Override
    protected int getPlaceholderResId() {
        return 2131230958;
    }

    @Override
    public int getLeftBlankWidth() {
        return 0;
    }

    @Override
    public void setTagText(CharSequence msg, int resId) {
        // This card shows no tag text
    }

    @Override
    public void resetItems() {
        if (itemViews != null && itemViews.size() > 0) {
            for (BaseInfoHeader header : itemViews) {
                header.resetState();
            }
        }
    }
}
