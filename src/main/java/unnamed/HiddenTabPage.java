/*
 * Supplies a tab pager with exactly one page, a blank View built from the pager's context, and
 * sets the tab bar to View.GONE; every page may be preloaded and every touch returns true.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * 隐藏tab标签控制类
 *
 */
public class HiddenTabPage extends DynamicTabPager {

    private MarketBaseActivity activity;

    public HiddenTabPage(MarketBaseActivity activity) {
        super(activity, false);
        this.activity = activity;
        setTabBarVisibility(View.GONE);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public boolean canPreloadPage(int page) {
        return true;
    }

    @Override
    public View createPageView(int page) {
        return new View(getContext());
    }

    @Override
    public boolean onPageTouch(int page, View view) {
        return true;
    }

}
