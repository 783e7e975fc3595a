/*
 * Hosts one NewCategoryDetailGroup for a category and refreshes it on package changes. setCategory
 * replaces any earlier group with a new one built from the category's label request type and id,
 * starting from empty app and banner lists. Package install and removal events post the group's
 * onActivityResume through the activity, and destroy forwards onActivityDestroy. Both do nothing
 * before the first setCategory. The public constructor uses soft type 0.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewCategoryDetailGroup;

import java.util.ArrayList;

/**
 * One category's list of apps (its hot list, then its new list), through the market's category
 * page; an app installed or removed meanwhile refreshes the rows' states.
 */
public class CategoryView extends FrameLayout implements AppManager.PackageObserver {

    private final MarketBaseActivity activity;
    private final boolean showTitle;
    private final int softType;
    private NewCategoryDetailGroup group;

    public CategoryView(MarketBaseActivity activity, boolean showTitle, ActionBarDelegate delegate) {
        this(activity, showTitle, 0);
    }

    protected CategoryView(MarketBaseActivity activity, boolean showTitle, int softType) {
        super(activity);
        this.activity = activity;
        this.showTitle = showTitle;
        this.softType = softType;
    }

    public void setCategory(CategoryInfo category) {
        // Removing the old views first keeps exactly one group in this frame.
        removeAllViews();
        group = new NewCategoryDetailGroup(activity, category.getLabelRequestType(), category.getCategoryId(), -1,
                true, softType, false, showTitle, new ArrayList<AppInfo>(), new ArrayList<AppInfo>(),
                new ArrayList<BannerInfo>(), new ArrayList<BannerInfo>());
        addView(group);
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean replacing) {
        refresh();
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        refresh();
    }

    private void refresh() {
        if (group != null) {
            // The refresh is posted through the activity rather than run inside the package
            // callback itself.
            activity.post(new Runnable() {
                @Override
                public void run() {
                    group.onActivityResume();
                }
            });
        }
    }

    public void destroy() {
        if (group != null) {
            group.onActivityDestroy();
        }
    }
}
