/*
 * Lists software categories, optionally preceded by one promo card built from the first ItemList
 * supplied, provided it has items and style 10 or 11. With a promo, the data count grows by one
 * and position 0 gets its own view type. getItem then shifts later positions back by one. Category
 * and tag clicks report stats chosen by softType and open CategoryDetailActivity with category,
 * tag and soft-type extras. requestPage loads nothing and returns 0.
 */
package unnamed;

import android.content.Intent;
import android.widget.ListView;

import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class CategoryListAdapter extends PagedListAdapter2<CategoryInfo>
        implements CategoryItem.OnCategoryClickListener {
    private int softType;// 软件的分类
    private ItemList promoInfo;// 推荐的条目，条目为0时不显示

    /**
     * 获得显示的总数，有可能有一项推荐的条目
     */
    @Override
    public int getDataCount() {
        // When a promo entry with at least one item and a supported style exists, it takes
        // position 0 and the category rows shift down by one.
        if (hasPromo()) {
            return super.getDataCount() + 1;
        } else {
            return super.getDataCount();
        }

    }


    @Override
    protected int isReady() {
        return super.isReady() + 1;
    }


    @Override
    protected int getDataViewType(int position) {
        // The promo type is super's type plus one; createItem tests for exactly this +1 to decide
        // whether to build the promo view.
        if (position == 0 && hasPromo()) {
            return super.getDataViewType(position) + 1;
        }
        return super.getDataViewType(position);
    }


    /**
     * A promo counts only when it has at least one item and style 10 or 11; other styles are
     * ignored entirely.
     */
    private boolean hasPromo() {
        return promoInfo != null && promoInfo.getItems().size() > 0
                && (promoInfo.getStyle() == 10 || promoInfo.getStyle() == 11);
    }

    /**
     * With a promo, positions after 0 shift back by one, e.g. position 3 reads category 2.
     * Position 0 still returns category 0, but createItem renders the promo there instead.
     */
    @Override
    public Object getItem(int position) {
        if (hasPromo()) {
            if (position > 0) {
                return super.getItem(position - 1);
            } else {
                return super.getItem(position);
            }
        } else {
            return super.getItem(position);
        }
    }


    /**
     * Only the first entry is kept; a null or empty list leaves the current promo unchanged.
     */
    public void updateItems(List<ItemList> promos) {
        if (promos != null && promos.size() > 0) {
            promoInfo = promos.get(0);
        }
    }

    public CategoryListAdapter(MarketBaseActivity context,
                               List<? extends CategoryInfo> categories,
                               List<AppBaseInfo2> flagItems,
                               ListView listView, List<ItemList> promoInfo,
                               int softType) {
        super(context, categories, flagItems, listView);
        setHasHeaders(false);
        this.softType = softType; // 规定了软件的类型
        // Only the first promo list is used; without one, promoInfo stays null and hasPromo is
        // false.
        if (promoInfo != null && promoInfo.size() > 0) {
            this.promoInfo = promoInfo.get(0);
        }
    }

    @Override
    protected int requestPage(List<CategoryInfo> targetList, List<AppBaseInfo2> flagItems,
                              int startOffset, int count) {
        // Loads nothing and returns 0; the list shows only the categories passed to the
        // constructor.
        return 0;
    }

    @Override
    protected PageRootView createItem(int position, PageRootView contentView) {
        /**
         * 设置推荐的项目
         */
        if (promoInfo != null && getDataViewType(position) == super.getDataViewType(position) + 1
                && (promoInfo.getStyle() == 10
                || promoInfo.getStyle() == 11)) {
            return createPromoView(position, contentView, promoInfo);
        }
        CategoryInfo category = (CategoryInfo) getItem(position);
        CategoryItem categoryItem;
        // The last row is always built new with the alternate-layout flag; other rows reuse any
        // CategoryItem they are handed.
        if (position != getDataCount() - 1) {// 普通的CategoryItem
            if (contentView == null || !(contentView instanceof CategoryItem)) {
                categoryItem = new CategoryItem(getActivity4(), category, this, false);
            } else {
                categoryItem = (CategoryItem) contentView;
            }
        } else { // 最后一个位置，使用不同的布局
            categoryItem = new CategoryItem(getActivity4(), category, this, true);
        }
        categoryItem.updatePosition(position);
        categoryItem.setListener(this);
        categoryItem.setInfo(category);
        // Row 0 is hidden. With a promo, position 0 has already returned above, so this applies
        // only when there is none.
        if (position == 0) {
            categoryItem.setVisible(false);
        } else {
            categoryItem.setVisible(true);
        }
        return categoryItem;
    }

    /**
     * Reuses an ItemCardHolder by swapping its data, or builds one whose column offset depends on
     * softType: 1 and 2 get their own values, any other type 0.
     */
    private PageRootView createPromoView(int position, PageRootView contentView, ItemList item) {
        ItemCardHolder itemCardHolder;
        if (contentView instanceof ItemCardHolder) {
            itemCardHolder = (ItemCardHolder) contentView;
            itemCardHolder.setData(item);
        } else {
            itemCardHolder = new ItemCardHolder(getActivity4(),
                    getListView(), item, this, false) {
                @Override
                public int getColumnOffset() {
                    if (softType == 1) {
                        return 3276802;
                    } else if (softType == 2) {
                        return 4325378;
                    } else {
                        return 0;
                    }
                }
            };
        }
        itemCardHolder.updatePosition(position);
        itemCardHolder.refresh();
        return itemCardHolder;
    }


    @Override
    public boolean isSameItem(CategoryInfo info1, CategoryInfo info2) {
        // Items count as the same when their category ids match, whatever their other fields.
        return info1.getCategoryId() == info2.getCategoryId();
    }

    //////////////////////////OnCategoryClickListener////////////////////////////////////
    @Override
    public void onCategoryClick(final CategoryInfo category) {
        // The stat id depends on softType; other soft types report nothing here but still send the
        // category click.
        if (softType == 1) {
            StatsReporter.report(3276801L);
        } else if (softType == 2) {
            StatsReporter.report(4325377L);
        }
        // STAT: report category click
        AdStatistics.getInstance().reportCategoryClick(category);
        Intent intent = new Intent(getActivity4(), CategoryDetailActivity.class);
        intent.putExtra("EXTRA_CATE_ID", category.getCategoryId());
        intent.putExtra("EXTRA_CATE_NAME", category.getName());
        // A plain category click opens with no tag: tag id -1 and an empty tag name.
        intent.putExtra("EXTRA_TAG_ID", -1);
        intent.putExtra("EXTRA_TAG_NAME", "");
        intent.putExtra("EXTRA_SOFT_TYPE", softType);
        intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST",
                category.getLabelRequestType());
        getActivity4().startActivity(intent);
    }

    @Override
    public void onTagClick(final CategoryInfo category,
                           final CategoryTag tag) {
        // Same stats pattern as onCategoryClick, with tag-click ids. A null tag falls back to
        // category behaviour for the stat, the extras and the request type.
        if (softType == 1) {
            StatsReporter.report(3276803L);
        } else if (softType == 2) {
            StatsReporter.report(4325379L);
        }
        // STAT: report category / tag click
        AdStatistics instance = AdStatistics.getInstance();
        if (tag == null) {
            instance.reportCategoryClick(category);
        } else {
            instance.reportTagClick(tag);
        }
        Intent intent = new Intent(getActivity4(), CategoryDetailActivity.class);
        intent.putExtra("EXTRA_CATE_ID", category.getCategoryId());
        intent.putExtra("EXTRA_CATE_NAME", category.getName());
        if (tag == null) {
            // 没有标签时按分类打开
            intent.putExtra("EXTRA_TAG_ID", -1);
            intent.putExtra("EXTRA_TAG_NAME", "");
        } else {
            intent.putExtra("EXTRA_TAG_ID", tag.getTagId());
            intent.putExtra("EXTRA_TAG_NAME", tag.getName());
        }
        intent.putExtra("EXTRA_SOFT_TYPE", softType);
        if (tag == null) {
            intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST",
                    category.getLabelRequestType());
        } else {
            intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST",
                    tag.getRequestType());
        }
        getActivity4().startActivity(intent);
    }

    /**
     * The list is never flagged for refresh.
     */
    @Override
    public boolean needsRefresh() {
        return false;
    }
}
