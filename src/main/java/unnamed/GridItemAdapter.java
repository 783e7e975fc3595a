/*
 * Grid adapter for the banner label management screen in which each cell is driven by an
 * AppListAdapter3 bound to a RecommendTabInfo. The AppListAdapter3 is created with the first view
 * and found again through a child view's tag when a cell is reused. getDataView sets each cell's
 * selected mode from isLoading(), and it hides the last cell when hasMore() is false as well as
 * the cell at removePosition. addItem appends and refreshes the grid depending on how the new
 * count falls into columns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.priravan.market.ui.BannerMultipleLabelManageActivity;

import java.util.List;

public class GridItemAdapter extends BaseGridAdapter<RecommendTabInfo> {

    public GridItemAdapter(Context context, List<RecommendTabInfo> lis, GridView gw) {
        super(context, lis, gw);
    }

    @Override
    public int getDataCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    protected View getDataView(int i, View v, ViewGroup vg) {
        AppListAdapter3 aa3 = null;
        RecommendTabInfo info = getItem(i);
        // A reused cell keeps its AppListAdapter3 in a child view's tag; it is rebound to the new
        // info and any running animation on its root is cleared.
        if (v != null) {
            aa3 = (AppListAdapter3) v.findViewById(3).getTag();
            aa3.bindItem(info);
            aa3.getRootView().clearAnimation();
        } else {
            // A new cell stores its AppListAdapter3 as the content view's tag so that a later
            // reuse of the cell can find it.
            aa3 = new AppListAdapter3((BannerMultipleLabelManageActivity) gridContext, info, this, false, false);
            aa3.getContentView().setTag(aa3);
        }
        aa3.bindData();
        bindHolder(aa3);
        v = aa3.getRootView();
        v.setBackgroundColor(Color.TRANSPARENT);
        v.findViewById(R.id.v2);
        // While isLoading() is true every cell is shown as selected with the delete icon;
        // otherwise it is shown unselected.
        if (isLoading()) {
            aa3.setSelectedMode(true);
            aa3.setIconRes(R.drawable.deleteapp_icon);
            aa3.showSelected();
        } else {
            aa3.setSelectedMode(false);
            aa3.showUnselected();
        }
        // The reordered flag is cleared once the cell at getPosition() is drawn, unless the grid
        // is frozen.
        if (isReordered() && i == getPosition() && !isFrozen()) {
            setReordered(false);
        }
        // With no more data the last cell is hidden; the cell at removePosition is hidden
        // independently below.
        if (!hasMore() && i == itemList.size() - 1) {
            v.setVisibility(View.INVISIBLE);
        }
        if (removePosition == i) {
            v.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public View getFooterView(int position, View v, ViewGroup vg) {
        return null;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    protected boolean hasBottomOverlay() {
        return false;
    }

    @Override
    public void addItem(RecommendTabInfo item) {
        itemList.add(item);
        int numcolumns = gridContext.getResources().getInteger(
                R.integer.homepage_managepagegridviewnum);
        // The grid is refreshed unless the count modulo the column count is 1: with 4 columns a
        // count of 9 gives 1 and skips notifyDataSetChanged, while a count of 8 gives 0 and
        // refreshes.
        int emptycolumn = getCount() % numcolumns;
        if (emptycolumn != 1) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected int loadPage(int page, int pageSize) {
        return 0;
    }

    @Override
    protected PageRootView createItem(int position, PageRootView view) {
        return null;
    }

}
