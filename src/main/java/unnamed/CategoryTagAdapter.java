/*
 * Shows category tags in the grid view passed to the constructor, with one CategoryTagItem per
 * tag. The tag whose name equals the selected string is drawn as selected. Load-more is switched
 * off, so the list given to the constructor is the whole data set. setSelectedTag stores the new
 * name and redraws every cell.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryTagAdapter extends AdapterHost {

    public CategoryTagAdapter(MarketBaseActivity activity, List<CategoryTag> tags, GridContentView gridContentView) {
        super(activity);
        this.activity = activity;
        // A null list becomes an empty one, so getDataCount and getItem can use tags without null
        // checks.
        this.tags = tags != null ? tags : new ArrayList<>();
        setLoadMoreEnabled(false);
        setGridView(gridContentView);
    }

    @Override
    protected ItemView getItemView(int row, ItemView itemView) {
        Object data = getItem(row);
        if (!(data instanceof CategoryTag)) {
            return null;
        }
        CategoryTag tag = (CategoryTag) data;
        CategoryTagItem item;
        if (itemView instanceof CategoryTagItem) {
            item = (CategoryTagItem) itemView;
        } else {
            item = new CategoryTagItem(activity, tag);
        }
        item.setTag(tag);
        // Recycled cells are rebound to the current tag and their selection state is recomputed on
        // each call, so a reused cell does not keep an old highlight.
        item.setSelected(selectedTag.equals(tag.getName()));
        return item;
    }

    @Override
    protected int getCellType(int row, int col) {
        // All cells share one type, so any recycled item view can be reused for any tag.
        return 0;
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        CategoryTag tag = (CategoryTag) getItem(position);
        return !tag.getName().equals("");
    }

    @Override
    public View getHeaderView(int section, View converView, ViewGroup parent) {
        // The header is inflated on first use, and that same view is returned for every section.
        if (headerView == null) {
            headerView = this.activity.inflateView(R.layout.page_divider_header);
        }
        return headerView;
    }

    @Override
    public View getFooterView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isHeaderEnabled() {
        return false;
    }

    private String selectedTag = "";

    private List<CategoryTag> tags;

    private View headerView;

    private MarketBaseActivity activity;
}
