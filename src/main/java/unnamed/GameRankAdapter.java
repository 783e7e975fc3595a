/*
 * Backs a ranked list of game apps. In header mode 1, the first few ranked apps become a
 * horizontal row of cards that fills list position 0, and the remaining apps follow as numbered
 * rows; in header mode 0, every app is a numbered row. The mode comes from stored preferences
 * keyed by the tab id, and the header row is rebuilt from the current data on construction and on
 * every notifyDataSetChanged. The card lists and header layouts live in SparseArrays supplied by
 * the caller and keyed by rankType, so adapters that share those maps share the cards. Page
 * requests carry a path taken from StatsReporter, with an extra suffix only on the first request
 * after reload().
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GameRankAdapter extends FeatureListAdapter2 {
    /**
     * Keys both caches and, together with getRankKind(), picks the ids used by loadRankPage,
     * getTopIndex and getFeatureType.
     */
    protected int rankType;
    private TabInfo2 pagerConfig;
    /**
     * Shared with the caller and read under rankType: the cards reused across header rebuilds, by
     * index.
     */
    private SparseArray<ArrayList<AppCardView>> rowCache = null;
    /**
     * Shared with the caller: the header LinearLayout last built for each rankType, which
     * getDataView returns for row 0.
     */
    private SparseArray<LinearLayout> layoutCache = null;
    /**
     * Set by reload() and cleared by the next loadRankPage call, so only that one request gets a
     * suffixed path.
     */
    protected boolean reloadPending = false;
    /**
     * 1 shows the card header row. getItem, getDataCount and getDataViewType use the plain mapping
     * only for 0, so other values still get the header offset there, but with headerCount 0.
     */
    private int headerMode = 1;
    /**
     * Number of leading apps moved into the header row. The constructor caps it at the data size,
     * or sets it to 0 when headerMode is not 1.
     */
    private int headerCount = 3;

    public GameRankAdapter(MarketBaseActivity context,
                           List<? extends AppInfo> appLists,
                           List<AppBaseInfo2> extraInfos, ListView listView, TabInfo2 pagerConfig,
                           SparseArray<ArrayList<AppCardView>> rowCache,
                           SparseArray<LinearLayout> layoutCache, int rankType,
                           ProtocolRequest request) {
        super(context, appLists, extraInfos, listView, null, request);
        this.pagerConfig = pagerConfig;
        this.rankType = rankType;
        this.rowCache = rowCache;
        this.layoutCache = layoutCache;
        // This must run after pagerConfig is assigned, because it reads the mode by tab id. It
        // must also run before headerCount is worked out, which depends on the mode.
        hasSpecialFirstItem();
        if (headerMode == 1) {
            // With only 2 apps loaded, headerCount becomes min(3, 2) = 2, so the header row holds
            // two cards.
            headerCount = Math.min(headerCount, getDataList().size());
        } else {
            headerCount = 0;
        }
        if (headerMode == 1) {
            // Builds the header row now so that layoutCache already holds a layout for rankType
            // when getDataView asks for row 0.
            shouldShowDivider(rankType);
        }
        Logger.e("data item count " + getDataList().size());
    }

    @Override
    public void setCurrentPosition(int position) {
        super.setCurrentPosition(position);
    }

    @Override
    protected void reload() {
        // Marks the next page request as a fresh load, so loadRankPage adds the rank-specific
        // suffix to the path.
        reloadPending = true;
        super.reload();
    }

    @Override
    protected CharSequence getItemTitle(int position, AppInfo item) {
        return AppManager.formatTitle(getActivity(), item.getTitlePrefix(),
                item.getName(), item.getTitleTag(),
                item.getTitleSuffix());
    }

    @Override
    protected CharSequence getItemDescription(int position, AppInfo item) {
        // Appends the themed divider string to the app's count text.
        return item.getCountText() + getActivity().getResString(R.string.divider);
    }

    @Override
    public void notifyDataSetChanged() {
        // headerCount keeps its constructor value here; only the header cards are rebuilt, from
        // whatever the data list now holds.
        super.notifyDataSetChanged();
        if (headerMode == 1) {
            shouldShowDivider(rankType);
        }
    }

    @Override
    public Object getItem(int position) {
        if (headerMode == 0) {
            return super.getItem(position);
        }
        // The header row stands for the whole data list
        if (position == 0) {
            return getDataList();
        }
        // Skips the header row and the apps it already shows. With headerCount 3, row 1 maps to
        // data index 3, the fourth app.
        return super.getItem(position - 1 + headerCount);
    }

    @Override
    public int getDataCount() {
        if (headerMode == 0) {
            return super.getDataCount();
        }
        // With 10 apps and headerCount 3, this gives 10 + 1 - 3 = 8 rows: one header row plus 7
        // ranked rows.
        return super.getDataCount() + 1 - headerCount;
    }

    @Override
    protected int isReady() {
        // Reports one more than the base class does.
        return super.isReady() + 1;
    }

    @Override
    protected int getDataViewType(int position) {
        if (headerMode == 0) {
            return super.getDataViewType(position);
        }
        if (position == 0) {
            // View type for the header row, so it is never recycled into an app row or the other
            // way round.
            return 43;
        }
        return super.getDataViewType(position - 1 + headerCount);
    }

    @Override
    protected ProtocolRequest loadPage(List appLists,
                                       List extraInfos,
                                       int startPosition, int requestSize) {
        return loadRankPage(appLists, extraInfos, startPosition, requestSize);
    }

    private BannerListRequest loadRankPage(List<AppInfo> appLists,
                                           List<AppBaseInfo2> extraInfos,
                                           int startPosition, int requestSize) {
        RankAppListRequest request = new RankAppListRequest(getActivity());
        if (reloadPending) {
            // Cases fall through on purpose; each later block sets the path again
            switch (getRankKind()) {
                // getRankKind() returns 1, so control enters here. The inner breaks leave only the
                // inner switch, so the case 3 and case 2 blocks run too. For rankType 0 the path
                // ends as the case 2 value with ",5115909". If rankType is outside 0–3, no block
                // sets a path.
                case 1:
                    switch (rankType) {
                        case 0:
                            request.setPath(StatsReporter.getPath() + ",42270725");
                            break;
                        case 1:
                            request.setPath(StatsReporter.getPath() + ",42336261");
                            break;
                        case 2:
                            request.setPath(StatsReporter.getPath() + ",42401797");
                            break;
                        case 3:
                            request.setPath(StatsReporter.getPath() + ",42467333");
                            break;
                    }
                case 3:
                    switch (rankType) {
                        case 0:
                            request.setPath(StatsReporter.getPath() + ",5050373");
                            break;
                        case 1:
                            request.setPath(StatsReporter.getPath() + ",5054469");
                            break;
                        case 2:
                            request.setPath(StatsReporter.getPath() + ",5058565");
                            break;
                        case 3:
                            request.setPath(StatsReporter.getPath() + ",5062661");
                            break;
                    }
                case 2:
                    switch (rankType) {
                        case 0:
                            request.setPath(StatsReporter.getPath() + ",5115909");
                            break;
                        case 1:
                            request.setPath(StatsReporter.getPath() + ",5120005");
                            break;
                        case 2:
                            request.setPath(StatsReporter.getPath() + ",5124101");
                            break;
                        case 3:
                            request.setPath(StatsReporter.getPath() + ",5128197");
                            break;
                    }
            }
            // Cleared here so that later load-more pages fall to the plain path below.
            reloadPending = false;
        } else {
            request.setPath(StatsReporter.getPath());
        }

        Logger.e("Game app rank load more-->>startPosition=" + startPosition + ",requestSize=" + requestSize);
        // Start position, page size and tab id go in as input. The request fills the caller's
        // appLists and extraInfos as output.
        return (BannerListRequest) request.setInput(startPosition, requestSize, pagerConfig.getTabId()).setOutput(appLists, extraInfos);
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        if (headerMode == 1 && position == 0) {
            // Gives the shared header layout the list's measured width, so its weighted cards
            // split the full width of the row.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getListView().getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutCache.get(rankType).setLayoutParams(params);
            layoutCache.get(rankType).setPadding(0, 0, 0, 0);
            return layoutCache.get(rankType);
        }

        return super.getDataView(position, convertView, parent);
    }

    @Override
    protected PageRootView createAckSimpleView(int position, PageRootView convertView) {
        Object object = getItem(position);
        // Row 0 in header mode maps to the whole data list, not an AppInfo, so no summary row is
        // built for it.
        if (!(object instanceof AppInfo)) {
            return null;
        }
        AppInfo itemData = (AppInfo) object;
        AppInfoSummaryView itemView;
        if (convertView instanceof AppInfoSummaryView) {
            itemView = (AppInfoSummaryView) convertView;
            itemView.setData(itemData);
        } else {
            itemView = new AppInfoSummaryView(getActivity(),
                    this, itemData);
            itemView.setClickListener((ListItemView.ClickListener) this);
        }
        itemView.updatePosition(position);
        // The rank number comes from the app's index in the data list, not from the row position.
        // With headerCount 3, row 1 shows rank 4. If an app appears twice, indexOf gives the first
        // index.
        bindRankItem(getDataList().indexOf(itemData), itemView, itemData, headerMode);
        return itemView;
    }

    @Override
    protected PageRootView createAckView(int position, PageRootView convertView) {
        Object object = getItem(position);
        if (!(object instanceof AppInfo)) {
            return null;
        }
        AppInfo itemData = (AppInfo) object;
        AppInfoSummaryView itemView;
        RelatedAppsCard widget;
        // A recycled view keeps its recommend widget, which is only re-pointed at the new app and
        // position. A new view builds the widget and attaches it once.
        if (convertView instanceof AppDownloadItem) {
            itemView = (AppInfoSummaryView) convertView;
            itemView.setData(itemData);
            widget = itemView.getRecommendWidget();
            widget.updatePosition(position);
            widget.bindApp(itemData);
        } else {
            itemView = new AppInfoSummaryView(getActivity(),
                    this, itemData, false);
            itemView.setClickListener((ListItemView.ClickListener) this);
            widget = new RelatedAppsCard(getActivity(), itemView, this, itemData);
            widget.updatePosition(position);
            widget.setChangeListener((RelatedAppsCard.ListChangeListener) this);
            itemView.addRecommendWidget(widget);

            // initItemView and refreshItemByPackage run only when the view is first built.
            initItemView(position, itemView, itemData);
            widget.refreshItemByPackage(itemData.getPackageName());
        }
        // These three calls run for new and reused rows alike, so a recycled row always starts
        // collapsed, with no divider and with fresh widget backgrounds.
        widget.refreshItemBackgrounds();
        itemView.setExpanded(false);
        itemView.setDividerVisible(false);

        int fakeindex = getDataList().indexOf(itemData);
        itemView.updatePosition(position);
        bindRankItem(fakeindex, itemView, itemData, headerMode);
        return itemView;
    }

    /**
     * Reads the header mode stored for this tab. The constructor then derives headerCount from it,
     * so changing the mode later does not resize the header.
     */
    public void hasSpecialFirstItem() {
        headerMode = AppPrefs.getInstance(getActivity()).getSparseCode(pagerConfig.getTabId());
    }

    /**
     * The fakeRankHeader parameter is not read; the branch below uses the headerMode field. In all
     * cases the row gets its title, brief description, time text, expand listener and base
     * bindItem binding.
     */
    @SuppressLint("ResourceAsColor")
    private void bindRankItem(int index, AppInfoSummaryView itemView, AppInfo data, int fakeRankHeader) {
        itemView.setTitle(getDisplayTitle(index, data));
        itemView.setPriceWithIcon((CharSequence) data.getBriefDescription(), (Drawable) null);
        itemView.setPriceColor(getActivity().getThemeColor(R.color.color_c5));
        // An app that is incompatible and has a positive required SDK gets its abstract and a
        // version badge, in a different colour, in place of the description.
        if (!data.isCompatible() && data.getRequiredSdk() > 0) {
            // The badge drawable is loaded once, with bounds set to its intrinsic size, and then
            // shared by every row that needs it.
            if (badgeDrawable == null) {
                badgeDrawable = getActivity().getThemeDrawable(R.drawable.requires_version);
                int w = badgeDrawable.getIntrinsicWidth();
                int h = badgeDrawable.getIntrinsicHeight();
                badgeDrawable.setBounds(0, 0, w, h);
            }
            itemView.setPriceWithIcon(data.getAppAbstract(), badgeDrawable);
            itemView.setPriceColor(getActivity().getThemeColor(R.color.color_g12));
        }
        itemView.setSwitchState(itemView.getSwitchState());
        // Without a header row, data indexes 0–2 show their rank (1–3) through the status-text
        // style with the progress view shown. All other indexes use the plain number styles below.
        if (headerMode != 1 && index < 3) {
            if (index == 0) {
                itemView.setStatusVisible(false);
                itemView.setDetailVisible(false);
                itemView.setStatusText3(String.valueOf(index + 1));
                itemView.setStatusColor(R.color.color_l1);
                itemView.setProgressVisible(true);
            } else if (index == 1) {
                itemView.setStatusVisible(false);
                itemView.setDetailVisible(false);
                itemView.setStatusText3(String.valueOf(index + 1));
                itemView.setStatusColor(R.color.color_l1);
                itemView.setProgressVisible(true);
            } else if (index == 2) {
                itemView.setStatusVisible(false);
                itemView.setDetailVisible(false);
                itemView.setStatusText3(String.valueOf(index + 1));
                itemView.setStatusColor(R.color.color_l1);
                itemView.setProgressVisible(true);
            }
        } else {
            itemView.setProgressVisible(false);
            // Index 99 and above, that is rank 100 or more, shows the number in the detail text.
            // Lower ranks show it in the title text.
            if (index >= 99) {
                itemView.setStatusVisible(false);
                itemView.setDetailVisible(true);
                itemView.setDetailText2(String.valueOf(index + 1));
                itemView.setDetailColor(R.color.color_l2);
            } else {
                itemView.setStatusVisible(true);
                itemView.setDetailVisible(false);
                itemView.setTitleText(String.valueOf(index + 1));
                itemView.setTitleColor(R.color.color_l2);
            }
        }
        itemView.setInfoText(getItemTitle(index, data));
        itemView.setTimeText((CharSequence) data.getTimeText());

        itemView.setExpandListener((ExpandableItemView.ExpandListener) this);
        bindItem(itemView, data);
    }


    /**
     * Swaps the first two apps for the header cards, so card 0 shows app 1 and card 1 shows app 0.
     * With a single app, 0 stays 0. Indexes from 2 up are unchanged.
     */
    private int getFakeRankIndex(int position) {
        if (position == 0 && getDataList().size() >= 2) {
            return 1;//第一个的时候把后面的变为第一个
        }
        // With only one app this branch is not reached, since itemNum is 1 and only index 0 is
        // asked for.
        if (position == 1) {
            return 0;
        }
        return position;
    }

    private void shouldShowDivider(int mType) {
        // There is nothing to build if the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ArrayList<AppCardView> cardViewLists = rowCache.get(mType);
        List<AppInfo> itemDatas = getDataList();
        LinearLayout layout = layoutCache.get(mType);
        // Detaching the old children frees the cached card views, which still sit in the old
        // layout. Android's addView throws if a child already has a parent, so they could not be
        // added to the new layout otherwise.
        if (layout != null) {
            layout.removeAllViews();
        }
        // A new layout replaces the cached one under mType, and getDataView returns the new layout
        // from then on.
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layoutCache.put(mType, layout);
        if (cardViewLists == null) {
            cardViewLists = new ArrayList<AppCardView>();
        }
        AppCardView cardView;
        int size = cardViewLists.size();
        // At most headerCount cards are built, and fewer if fewer apps are loaded.
        int itemNum = Math.min(itemDatas.size(), headerCount);
        for (int i = 0; i < itemNum; i++) {
            AppInfo itemData;
            int realPosition = getFakeRankIndex(i);
            itemData = itemDatas.get(realPosition);
            // Cards already cached at this index are reused and re-bound below. Only the missing
            // ones are created.
            if (i < size) {
                cardView = cardViewLists.get(i);
            } else {
                // Each new card reports with this adapter's feature type for its position.
                cardView = new AppCardView(activity, itemData,
                        3, this) {
                    @Override
                    protected int getReportId(int position) {
                        return GameRankAdapter.this.getFeatureType(position);
                    }
                };
                // The root view's tag holds its card, so the handler opens the details screen for
                // whatever app that card currently holds. The top-index report runs on every
                // click.
                cardView.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag != null && tag instanceof AppCardView) {
                            AppInfo data = (AppInfo) ((AppCardView) tag).getData();
                            if (data == null) {
                                return;
                            }
                            Intent intent = new Intent(GameRankAdapter.this.activity, AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 1);
                            intent.putExtra("EXTRA_DATA", data);
                            GameRankAdapter.this.activity.startActivity(intent);
                        }
                        StatsReporter.report(getTopIndex());
                    }
                });
                cardView.getRootView().setTag(cardView);
                cardViewLists.add(cardView);
            }
            LinearLayout.LayoutParams lp;
            int width = activity.getDimenPixelSize(R.dimen.fake_rank_item_width);
            lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            // The middle card has no top margin while the others get 12dp, so the middle card,
            // which shows data index 0 after the swap, sits higher.
            if (i == 1) {
                lp.topMargin = 0;
            } else {
                lp.topMargin = getActivity().dpToPx(12);
            }
            layout.addView(cardView.getRootView(), lp);
            // Stores the app's real data index on it, which differs from the card position for the
            // two swapped cards.
            itemData.setSrcPosition(realPosition);
            cardView.updatePosition(i);
            cardView.setData(itemData);
            cardView.setTextColor(activity.getThemeColor(R.color.color_c9));
            cardView.setLabel(itemData.getCardLabel());
            cardView.setDescSize(0, getActivity().getThemeDimenPixelSize(R.dimen.appcard_desc_height));
            cardView.refresh();
            cardView.updateStatus();
        }
        // The card list is stored under mType, like the layout above.
        rowCache.put(mType, cardViewLists);
    }

    public void setPagerConfig(TabInfo2 pagerConfig) {
        this.pagerConfig = pagerConfig;
    }

    @Override
    public void recycle() {
        super.recycle();

        // This expects a card list under rankType, which shouldShowDivider puts in place while
        // building the header row.
        ArrayList<AppCardView> cardViews = rowCache.get(rankType);
        AppCardView v;
        for (int i = 0; i < cardViews.size(); i++) {
            v = cardViews.get(i);
            v.recycle();
        }
    }

    @Override
    protected int getTopIndex() {
        // Cases fall through on purpose when no rank type matches
        switch (getRankKind()) {
            // For rankType 0–3 a value is returned from the case 1 block. Any other rankType falls
            // through the later blocks without a match and ends at 0.
            case 1:
                switch (rankType) {
                    case 0:
                        return 42270721;
                    case 1:
                        return 42336257;
                    case 2:
                        return 42401793;
                    case 3:
                        return 42467329;
                }
            case 3:
                switch (rankType) {
                    case 0:
                        return 5050369;
                    case 1:
                        return 5054465;
                    case 2:
                        return 5058561;
                    case 3:
                        return 5062657;
                }
            case 2:
                switch (rankType) {
                    case 0:
                        return 5115905;
                    case 1:
                        return 5120001;
                    case 2:
                        return 5124097;
                    case 3:
                        return 5128193;
                }
        }
        return 0;
    }

    /**
     * Only positions 0, 5 and 8 return an id. For rankType 1 and position 5 the result is
     * 42336259. Any other position falls through every remaining case and returns 0.
     */
    @Override
    protected int getFeatureType(int position) {
        // Cases fall through on purpose when nothing matches
        switch (getRankKind()) {
            case 1:
                switch (rankType) {
                    case 0:
                        switch (position) {
                            case 0:
                                return 42270722;
                            case 5:
                                return 42270723;
                            case 8:
                                return 42270724;
                        }
                    case 1:
                        switch (position) {
                            case 0:
                                return 42336258;
                            case 5:
                                return 42336259;
                            case 8:
                                return 42336260;
                        }
                    case 2:
                        switch (position) {
                            case 0:
                                return 42401794;
                            case 5:
                                return 42401795;
                            case 8:
                                return 42401796;
                        }
                    case 3:
                        switch (position) {
                            case 0:
                                return 42467330;
                            case 5:
                                return 42467331;
                            case 8:
                                return 42467332;
                        }
                }
            case 3:
                switch (rankType) {
                    case 0:
                        switch (position) {
                            case 0:
                                return 5050370;
                            case 5:
                                return 5050371;
                            case 8:
                                return 5050372;
                        }
                    case 1:
                        switch (position) {
                            case 0:
                                return 5054466;
                            case 5:
                                return 5054467;
                            case 8:
                                return 5054468;
                        }
                    case 2:
                        switch (position) {
                            case 0:
                                return 5058562;
                            case 5:
                                return 5058563;
                            case 8:
                                return 5058564;
                        }
                    case 3:
                        switch (position) {
                            case 0:
                                return 5062658;
                            case 5:
                                return 5062659;
                            case 8:
                                return 5062660;
                        }
                }
            case 2:
                switch (rankType) {
                    case 0:
                        switch (position) {
                            case 0:
                                return 5115906;
                            case 5:
                                return 5115907;
                            case 8:
                                return 5115908;
                        }
                    case 1:
                        switch (position) {
                            case 0:
                                return 5120002;
                            case 5:
                                return 5120003;
                            case 8:
                                return 5120004;
                        }
                    case 2:
                        switch (position) {
                            case 0:
                                return 5124098;
                            case 5:
                                return 5124099;
                            case 8:
                                return 5124100;
                        }
                    case 3:
                        switch (position) {
                            case 0:
                                return 5128194;
                            case 5:
                                return 5128195;
                            case 8:
                                return 5128196;
                        }
                }
        }
        return 0;
    }

    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }

    /**
     * Fixed at 1 here, so it selects the outer case of the switches in loadRankPage, getTopIndex
     * and getFeatureType.
     */
    public int getRankKind() {
        return 1;
    }

}
