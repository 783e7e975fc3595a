package unnamed;

import java.util.List;

import cn.ralrenex.market.gui.AppListFetcher;
import cn.ralrenex.market.gui.GoCategoryActivity;

/**
 * The apps of one category on the Go category page: tab 0 the most downloaded (hot), tab 1 the
 * newest. The ranking view (type 1) is the same list of a ranking's category.
 */
public class CategoryListView extends SoftListPanel {
    private final int type;
    private String categoryId;
    private int tab;

    public CategoryListView(GoCategoryActivity activity, String categoryId, int type) {
        super(activity);
        this.categoryId = categoryId;
        this.type = type;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /** Shows the hot (0) or newest (1) apps. */
    public void selectTab(int index) {
        tab = index;
        reload();
    }

    @Override
    protected List fetch() {
        Logger.debug("category list " + type + " " + categoryId);
        return AppListFetcher.fetchCategoryApps(categoryId, tab == 0, 0, 20);
    }
}
