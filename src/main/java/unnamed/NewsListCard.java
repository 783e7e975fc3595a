/*
 * Header card that shows up to three news rows from a PushListInfo, each an AppListItemView
 * created in createContent. createHeaderRow fills the title, the action text and the rows,
 * matching each news item to an AppInfo whose categoryId equals the item's createTime. Tapping the
 * header logs the click and opens NewsListActivity for the card's title. createHeaderRow reads
 * itemViews at indices 0 to 2, so it needs the three rows that createContent adds.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewsListActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsListCard extends HeaderCard<PushListInfo> {

    /**
     * Filled with three rows by createContent, in display order.
     */
    protected List<ItemView> itemViews = new ArrayList<ItemView>();

    public NewsListCard(MarketBaseActivity activity, PushListInfo data, List<AppInfo> appInfos,
                        AdapterHost parent) {
        super(activity, data, appInfos, parent);
        buildLayout();
    }

    /**
     * Returns the first app whose categoryId equals the item's createTime, or null when there is
     * none or appInfos is null.
     */
    public AppInfo findAppInfo(MarketBanner item) {
        if (appInfos != null) {
            for (AppInfo info : appInfos) {
                if (item.getCreateTime() == info.getCategoryId()) {
                    return info;
                }
            }
        }
        return null;
    }

    /** Keywords longer than five characters are cut and followed by an ellipsis. */
    public String buildTitle(PushListInfo data) {
        String keywords = data.getTitle();
        if (!StringUtils.isEmpty(keywords)) {
            // Example: "Weekly digest" becomes "Weekl…". A null or empty title becomes "" before
            // it is formatted into btn_title_some_news.
            if (keywords.length() > 5) {
                keywords = keywords.substring(0, 5);
                keywords += "…";
            }
        } else {
            keywords = "";
        }
        return getActivity6().getThemeString(R.string.btn_title_some_news, new Object[]{keywords});
    }

    public void createHeaderRow() {
        PushListInfo data = getData3();
        if (data == null) {
            return;
        }
        // The themed "all news" text is set first and then replaced by the data's own action text
        // at the later setActionText call.
        setActionText(getActivity6().getThemeString(R.string.btn_title_all_news));
        getActionView().setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.all_news_item_bgd));
        String nameStr = buildTitle(data);
        setTitleText(nameStr);
        setActionText(data.getActionText());
        List<MarketBanner> list = data.getItems();
        // A null item list leaves every row as it was.
        if (list != null) {
            int newsSize = list.size();
            // Always walks the three rows. Example: with two items, rows 0 and 1 are shown, only
            // row 0 keeps its divider, and row 2 is hidden.
            for (int i = 0; i < 3; i++) {
                AppListItemView view = (AppListItemView) itemViews.get(i);
                if (i < newsSize) {
                    MarketBanner card = list.get(i);
                    view.setRootVisible(true);
                    // Only the first row shows an app icon, and only when its item has a non-empty
                    // icon URL.
                    view.setAppIconVisible(i == 0 && !StringUtils.isEmpty(card.getIconUrl()));
                    view.update(card, findAppInfo(card));
                    view.updatePosition(getPosition());
                    view.bindData();
                    view.onShow();
                    boolean visible = i == newsSize - 1 ? false : true;
                    view.setDividerVisible(visible);
                } else {
                    view.setRootVisible(false);
                }
            }
        }
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
    }

    @Override
    public View createContent() {
        LinearLayout content = new LinearLayout(getActivity6());
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            // Each row counts as visible exactly when the whole card is among the parent's visible
            // items; with no parent or no list it is not visible.
            AppListItemView view = new AppListItemView(getActivity6(), null, null, getParent2(), 1) {
                @Override
                public boolean isItemVisible() {
                    if (getParent2() != null) {
                        List<ItemView> visibleItems = getParent2().getVisibleItems();
                        if (visibleItems == null) {
                            return false;
                        }
                        return visibleItems.contains(NewsListCard.this);
                    }
                    return false;
                }
            };
            // Every row gets the same fixed push_message_height.
            int height = getActivity6().getThemeDimenPixelSize(R.dimen.push_message_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            content.addView(view.getRootView(), params);
            view.bindWebPageClick();
            itemViews.add(view);
        }

        return content;
    }

    @Override
    public void onHeaderClick() {
        Intent intent = new Intent(getActivity6(), NewsListActivity.class);
        // The click is logged before the activity starts. The title passed on is shortened by
        // buildTitle; the search key is the full title.
        StatsReporter.report(6357009L);
        AdStatistics.getInstance().reportClicked(getData3());
        intent.putExtra("EXTRA_ACTIONBAR_TITLE", buildTitle(getData3()));
        intent.putExtra("EXTRA_SEARCH_KEY", getData3().getTitle());
        getActivity6().startActivity(intent);
    }
}
