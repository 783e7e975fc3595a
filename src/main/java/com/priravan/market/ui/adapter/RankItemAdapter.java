/*
 * Adapts a ranked app list for a ListView in one of two layouts, chosen per tab through DataPref.
 * In the old style every app is a row, and ranks 1 to 3 get a highlighted badge. In the new style,
 * up to the first three apps move into a horizontal header row built by createTopViews, and the
 * remaining rows shift by newStyleOffset. getItem, getItemCount and getContentItemViewType
 * translate list positions through that shift, and getItemView returns the stored header layout
 * for position 0. Header layouts and their AppTopHolder objects live in caller-owned SparseArrays
 * keyed by mPosition, and pages load through a RankItemProtocol built in getNextPageData.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.RankItemProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.AppTopHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.TopAppInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class RankItemAdapter extends AppInfoListAdapter {

    /**
     * 0 老式样
     */
    public static final int TOP_STYLE_OLD = 0;

    /**
     * 1 新式样
     */
    public static final int TOP_STYLE_NEW = 1;

    /**
     * View type reported for list position 0 in the new style, the header row;
     * getItemViewTypeCount adds one slot for it.
     */
    public static final int VIEW_TYPE_ADS = 43;

    /**
     * AppTopHolder lists keyed by mPosition, so createTopViews can reuse holders by slot instead
     * of building new ones on every rebuild.
     */
    private SparseArray<ArrayList<AppTopHolder>> mTopHolderCacheList = null;

    /**
     * Header layouts keyed by mPosition; createTopViews replaces the entry on each rebuild and
     * getItemView hands it out for row 0.
     */
    private SparseArray<LinearLayout> mRankTopViews = null;

    /**
     * Set by clickRefresh and consumed by the next getNextPageData, which adds an extra path node
     * once and then clears it.
     */
    protected boolean clickRefreshed = false;

    /**
     * One of TOP_STYLE_OLD or TOP_STYLE_NEW; it decides every position shift and badge choice
     * below.
     */
    private int style = TOP_STYLE_NEW;
    /**
     * Number of leading apps shown in the header instead of as rows: at most 3, capped by the data
     * size at construction, and 0 in the old style.
     */
    private int newStyleOffset = 3;
    private TabInfo currentTab;

    /**
     * Page index used as the key into both SparseArrays and to pick the analysis node ids.
     */
    protected int mPosition;

    /**
     * Style must be read before newStyleOffset is computed, because the offset and the first
     * header build depend on it.
     */
    public RankItemAdapter(MarketBaseActivity activity,
            List<? extends AppInfo> data, List<BannerInfo> bannerList,
            ListView listView, TabInfo currentTab,
            SparseArray<ArrayList<AppTopHolder>> topHolderCacheList,
            SparseArray<LinearLayout> rankTopViews, int postion,
            JSONProtocol topProtocol) {
        super(activity, data, bannerList, listView, null, topProtocol);
        this.currentTab = currentTab;
        this.mPosition = postion;
        mTopHolderCacheList = topHolderCacheList;
        mRankTopViews = rankTopViews;
        updateTopStyle();
        if (style == TOP_STYLE_NEW) {
            // For example, with 2 apps loaded the offset becomes 2, so the header shows both and
            // no app rows remain.
            newStyleOffset = Math.min(newStyleOffset, getData().size());
            createTopViews(postion);
        } else {
            newStyleOffset = 0;
        }
        LogUtils.e("data item count " + getData().size());
    }

    @Override
    public void setLoadedCount(int length) {
        super.setLoadedCount(length);
    }

    /**
     * Only style is re-read for the current tab; newStyleOffset and the header views keep the
     * values they had.
     */
    public void updateTopStyle() {
        style = DataPref.getInstance(getActivity())
                .getDailyStyle(currentTab.getTabId());

    }

    /**
     * The new tab's id is used by later updateTopStyle calls and page requests; style itself is
     * not re-read here.
     */
    public void updateTabInfo(TabInfo currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    protected void clickRefresh() {
        clickRefreshed = true;
        super.clickRefresh();
    }

    @Override
    protected CharSequence getCenterInfoText(int position, AppInfo appInfo) {
        return AppManager.getDownloadSizeText(getActivity(),
                appInfo.getAppSize(), appInfo.getAid(),
                appInfo.getPackageName(), appInfo.getAppVersionCode());
    }

    @Override
    protected CharSequence getCenterRightInfoText(int position,
            AppInfo appInfo) {
        return appInfo.getDownloadNumber()
                + getActivity().getThemeString(R.string.downloadnums);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (style == TOP_STYLE_NEW) {
            createTopViews(mPosition);
        }

    }

    @Override
    public Object getItem(int position) {
        if (style == TOP_STYLE_OLD) {
            return super.getItem(position);
        } else {
            if (position == 0) {
                return getData();
            } else {
                return super.getItem(position - 1 + newStyleOffset);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (style == TOP_STYLE_OLD) {
            return super.getItemCount();
        } else {
            return super.getItemCount() + 1 - newStyleOffset;
        }
    }

    @Override
    protected int getItemViewTypeCount() {
        return super.getItemViewTypeCount() + 1;
    }

    @Override
    protected int getContentItemViewType(int position) {

        if (style == TOP_STYLE_OLD) {
            return super.getContentItemViewType(position);
        } else {
            if (position == 0) {
                return VIEW_TYPE_ADS;
            } else {
                return super.getContentItemViewType(position - 1
                        + newStyleOffset);

            }
        }
    }

    @Override
    protected AppListProtocol getNextPageData(List<AppInfo> list, List<BannerInfo> banner, int index,
            int pageSize) {
        RankItemProtocol appListProtocol = new RankItemProtocol(getActivity());

        if (clickRefreshed) {
            switch (getType()) {
            case 1:
                switch (mPosition) {
                case 0:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "42270725");
                    break;
                case 1:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "42336261");
                    break;
                case 2:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "42401797");
                    break;
                case 3:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "42467333");
                    break;
                }
                break;
            case 3:
                switch (mPosition) {
                case 0:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "5050373");
                    break;
                case 1:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "5054469");
                    break;
                case 2:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "5058565");
                    break;
                case 3:
                    appListProtocol
                            .setPath(PathAnalysis.getPath() + "," + "5062661");
                    break;
                }
                break;
            case 2:
                switch (mPosition) {
                case 0:
                    appListProtocol.setPath(PathAnalysis.getPath() + "," + "5115909");
                    break;
                case 1:
                    appListProtocol.setPath(PathAnalysis.getPath() + "," + "5120005");
                    break;
                case 2:
                    appListProtocol.setPath(PathAnalysis.getPath() + "," + "5124101");
                    break;
                case 3:
                    appListProtocol.setPath(PathAnalysis.getPath() + "," + "5128197");
                    break;
                }
                break;
            default:
                break;
            }
            // Cleared here so that only the first load after a refresh carries the extra node.
            clickRefreshed = false;
        } else {
            appListProtocol.setPath(PathAnalysis.getPath());
        }

        LogUtils.e("Game app rank load more-->>startPosition=" + index
                + ",requestSize=" + pageSize);

        // Requests pageSize items from index for the current tab id, with results written into
        // list and banner.
        return (AppListProtocol) appListProtocol
                .setInput(index, pageSize, currentTab.getTabId())
                .setOutput(list,banner);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // The header takes the list's measured width. The same stored layout is returned whatever
        // convertView is, so it is never recycled into another row.
        if (style == TOP_STYLE_NEW && position == 0) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getListView().getMeasuredWidth(),
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mRankTopViews.get(mPosition).setLayoutParams(lp);
            mRankTopViews.get(mPosition).setPadding(0, 0, 0, 0);
            return mRankTopViews.get(mPosition);
        } else {
            return super.getItemView(position, convertView, parent);
        }
    }

    @Override
    protected ImageItem getItemHolder(int position, ImageItem holder) {
        final Object item = getItem(position);
        // The header row's item is a List, so it gets no holder here.
        if (!(item instanceof AppInfo)) {
            return null;
        }
        final AppInfo data = (AppInfo) item;
        TopAppInfoHolder itemHolder = null;
        if (holder instanceof TopAppInfoHolder) {
            itemHolder = (TopAppInfoHolder) holder;
            itemHolder.setData(data);
        } else {
            itemHolder = new TopAppInfoHolder(getActivity(), this, data);
            itemHolder.setOnOperationClickListener(this);
        }
        itemHolder.setPosition(position);

        // The app's index in the data, not the row position, drives the rank, so the new-style
        // shift does not change the number shown: row 1 with an offset of 3 shows rank 4.
        setupHolder(getData().indexOf(data), itemHolder, data, style);
        return itemHolder;
    }

    /**
     * Here position is the app's index in the data. The bottom line shows the brief description by
     * default, but it switches to the score text with a gold icon when the app has no privilege
     * and a positive score.
     */
    private void setupHolder(int position, TopAppInfoHolder holder,
            AppInfo data, int style) {
        holder.setTitle(getTitleText(position, data));

        holder.setTxtBottomInfo(data.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity()
                .getThemeColor(R.color.item_content));

        if (!data.hasPrivilege() && data.getScore() > 0) {
            // The shared drawable is built once and sized to its intrinsic bounds so it can be
            // drawn beside text.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(
                        R.drawable.ic_integral_normal);
                int w = goldDrawable.getIntrinsicWidth();
                int h = goldDrawable.getIntrinsicHeight();
                goldDrawable.setBounds(0, 0, w, h);
            }
            holder.setTxtBottomInfo(data.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(
                    R.color.general_rule_c_9));
        }

        // The image container in the centre is shown only when the holder reports
        // hasIndentification.
        boolean canVisible = holder.hasIndentification();
        holder.setCenterWithImgContainerVisible(canVisible);

        // Plain rank numbers are used for every app in the new style and from index 3 on in the
        // old one. Index 99 and above, shown as rank 100 and up, use the separate hundred view;
        // for example, index 99 shows "100".
        if (style == TOP_STYLE_NEW || position >= 3) {
            holder.setRankTop3Visible(false);
            if (position >= 99) {
                holder.setRankOtherVisible(false);
                holder.setRankHundredVisible(true);
                holder.setRankHundredText(String.valueOf(position + 1));
                holder.setRankHundredTextColor(R.color.top_rank_below_txt_color);
            } else {
                holder.setRankOtherVisible(true);
                holder.setRankHundredVisible(false);
                holder.setRankOtherText(String.valueOf(position + 1));
                holder.setRankOtherTextColor(R.color.top_rank_below_txt_color);
            }

        } else {
            // Old style, indices 0 to 2: the three branches differ only in the rank text they set.
            if (position == 0) {
                holder.setRankOtherVisible(false);
                holder.setRankHundredVisible(false);
                holder.setRankTop3Text(String.valueOf(position + 1));
                holder.setRankTop3TextColor(R.color.top_rank_txt_color);
                holder.setRankTop3Visible(true);

            } else if (position == 1) {
                holder.setRankOtherVisible(false);
                holder.setRankHundredVisible(false);
                holder.setRankTop3Text(String.valueOf(position + 1));
                holder.setRankTop3TextColor(R.color.top_rank_txt_color);
                holder.setRankTop3Visible(true);

            } else if (position == 2) {
                holder.setRankOtherVisible(false);
                holder.setRankHundredVisible(false);
                holder.setRankTop3Text(String.valueOf(position + 1));
                holder.setRankTop3TextColor(R.color.top_rank_txt_color);
                holder.setRankTop3Visible(true);

            }
        }

        holder.setCenterInfo(getCenterInfoText(position, data));
        // The right-hand centre text is the app's group name.
        holder.setCenterRightInfo(data.getGroupName());
        holder.setOnExpandMenuStateListener(this);

        refreshOptionMenuState(holder, data);
    }

    @Override
    protected ImageItem getItemDownloadRecommendHolder(int position,
            ImageItem imageItem) {
        final Object item = getItem(position);
        if (!(item instanceof AppInfo)) {
            return null;
        }
        final AppInfo data = (AppInfo) item;

        TopAppInfoHolder itemHolder = null;
        DownloadRecommendWidgetHolder mDownRecomWidgetHolder;
        if (imageItem instanceof AppInfoHolder) {
            itemHolder = (TopAppInfoHolder) imageItem;
            itemHolder.setData(data);
            mDownRecomWidgetHolder = itemHolder.getDownRecomWidgetHolder();
            mDownRecomWidgetHolder.setPosition(position);
            mDownRecomWidgetHolder.setDownloadRecommInfo(data);
        } else {
            itemHolder = new TopAppInfoHolder(getActivity(), this, data, false);
            itemHolder.setOnOperationClickListener(this);

            mDownRecomWidgetHolder = new DownloadRecommendWidgetHolder(
                    getActivity(), itemHolder, this, data);
            mDownRecomWidgetHolder.setPosition(position);
            mDownRecomWidgetHolder.setOnDownRecommendListener(this);
            itemHolder.addDownRecomWidget(mDownRecomWidgetHolder);
            themeAdust(position, itemHolder, data);

            mDownRecomWidgetHolder.setupItemHolder(data.getDownRecInfo());

        }
        mDownRecomWidgetHolder.refreshDownloadHolderIcon();
        itemHolder.showBodyBottomView(false);
        itemHolder.showOptionMenu(false);

        // This local mPosition is the app's data index and hides the field of the same name within
        // this method.
        int mPosition = getData().indexOf(data);
        itemHolder.setPosition(position);
        setupHolder(mPosition, itemHolder, data, style);

        return itemHolder;
    }

    /**
     * Rebuilds the header for one page index out of the first newStyleOffset apps, reusing cached
     * holders by slot. It returns without doing anything when the activity is missing or
     * finishing.
     */
    private void createTopViews(int position) {

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ArrayList<AppTopHolder> tmpList = mTopHolderCacheList.get(position);

        List<AppInfo> data = getData();
        LinearLayout layout = mRankTopViews.get(position);
        // Detaching the old children is needed before their root views are added to the new
        // layout, because an Android View cannot have two parents.
        if (layout != null) {
            layout.removeAllViews();
        }

        layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        mRankTopViews.put(position, layout);

        if (null == tmpList) {
            tmpList = new ArrayList<AppTopHolder>();
        }
        int tmpSize = tmpList.size();
        int size = Math.min(data.size(), newStyleOffset);
        for (int i = 0; i < size; i++) {
            // 在1  print的位置为第0个 ，所以要进行交换
            AppTopHolder topHolder = null;

            int index = i;
            // Slots 0 and 1 are swapped, so with 3 apps the left-to-right order is data indices 1,
            // 0, 2. With only one app there is no swap and slot 0 shows index 0.
            if (i == 0 && getData().size() >= 2) {
                index = 1;
            } else if (i == 1) {
                index = 0;
            }
            AppInfo srcObj = data.get(index);
            if (i < tmpSize) {
                topHolder = tmpList.get(i);
            } else {
                topHolder = new AppTopHolder(mActivity, srcObj,
                        3, RankItemAdapter.this) {
                    @Override
                    protected int getOperationClickNode(int operatePosition) {
                        return RankItemAdapter.this
                                .getOperatorClickNode(operatePosition);
                    }

                };
                topHolder.getRootView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag carries the holder, and setData below keeps its data
                                // current, so a reused holder opens details for the app it now
                                // shows.
                                Object tag = view.getTag();
                                if (tag != null && tag instanceof AppTopHolder) {
                                    AppInfo data = ((AppTopHolder) tag)
                                            .getData();
                                    if (data == null) {
                                        return;
                                    }
                                    Intent intent = new Intent(mActivity,
                                            AppDetailsActivity.class);
                                    intent.putExtra(
                                            "EXTRA_DATA_TYPE",
                                            1);
                                    intent.putExtra(
                                            "EXTRA_DATA", data);
                                    RankItemAdapter.this.mActivity
                                            .startActivity(intent);
                                }
                                // The item click node is appended whether or not the tag is a
                                // holder, but not when the holder has no data.
                                PathAnalysis.append(getOnItemClickNode());
                            }
                        });
                topHolder.getRootView().setTag(topHolder);
                tmpList.add(topHolder);
            }
            int linearWidth = mActivity
                    .getDimensionPixel(R.dimen.detail_also_download_item_width);
            LinearLayout.LayoutParams itemLayoutParam = new LinearLayout.LayoutParams(
                    linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParam.weight = 1;

            // The middle slot, which holds the first-ranked app, has no top margin while the
            // others get 12dp, so it sits higher.
            if (i == 1) {
                itemLayoutParam.topMargin = 0;
            } else {
                itemLayoutParam.topMargin = getActivity().dip2px(12.0F);
            }

            layout.addView(topHolder.getRootView(), itemLayoutParam);
            // Records the app's data index, which can differ from its slot because of the swap
            // above.
            srcObj.setSrcPosition(index);
            topHolder.setPosition(i);
            topHolder.setData(srcObj);
            topHolder.setAppNameColor(mActivity.getThemeColor(
                    R.color.item_title));
            topHolder.setAppNameText(srcObj.getAppName());
            topHolder.setAppNameSize(0, getActivity().getThemeDimensionPixel(
                    R.dimen.banner_app_txt_title_bottom));
            topHolder.loadImages();
            topHolder.refreshHolder();
        }
        mRankTopViews.put(position, layout);
        // Stores the holder list, including any newly created holders, so later rebuilds and
        // refreshGifState can find them.
        mTopHolderCacheList.put(position, tmpList);
    }

    @Override
    protected int getOnItemClickNode() {
        // an unmatched position falls through to the following groups
        switch (getType()) {
        case 1:
            switch (mPosition) {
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
            switch (mPosition) {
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
            switch (mPosition) {
            case 0:
                return 5115905;
            case 1:
                return 5120001;
            case 2:
                return 5124097;
            case 3:
                return 5128193;
            }
            break;
        default:
            break;
        }
        return 0;
    }

    @Override
    protected int getOperatorClickNode(int position) {
        // 添加操作节点添加
        switch (getType()) {
        case 1:
            switch (mPosition) {
            case 0:
                if (position == 0) {
                    return 42270722;
                } else if (position == 5) {
                    return 42270723;
                } else if (position == 8) {
                    return 42270724;
                }
                break;
            case 1:
                if (position == 0) {
                    return 42336258;
                } else if (position == 5) {
                    return 42336259;
                } else if (position == 8) {
                    return 42336260;
                }
                break;
            case 2:
                if (position == 0) {
                    return 42401794;
                } else if (position == 5) {
                    return 42401795;
                } else if (position == 8) {
                    return 42401796;
                }
                break;
            case 3:
                if (position == 0) {
                    return 42467330;
                } else if (position == 5) {
                    return 42467331;
                } else if (position == 8) {
                    return 42467332;
                }
                break;
            }
        case 3:
            switch (mPosition) {
            case 0:
                if (position == 0) {
                    return 5050370;
                } else if (position == 5) {
                    return 5050371;
                } else if (position == 8) {
                    return 5050372;
                }
                break;
            case 1:
                if (position == 0) {
                    return 5054466;
                } else if (position == 5) {
                    return 5054467;
                } else if (position == 8) {
                    return 5054468;
                }
                break;
            case 2:
                if (position == 0) {
                    return 5058562;
                } else if (position == 5) {
                    return 5058563;
                } else if (position == 8) {
                    return 5058564;
                }
                break;
            case 3:
                if (position == 0) {
                    return 5062658;
                } else if (position == 5) {
                    return 5062659;
                } else if (position == 8) {
                    return 5062660;
                }
                break;
            }
        case 2:
            switch (mPosition) {
            case 0:
                if (position == 0) {
                    return 5115906;
                } else if (position == 5) {
                    return 5115907;
                } else if (position == 8) {
                    return 5115908;
                }
                break;
            case 1:
                if (position == 0) {
                    return 5120002;
                } else if (position == 5) {
                    return 5120003;
                } else if (position == 8) {
                    return 5120004;
                }
                break;
            case 2:
                if (position == 0) {
                    return 5124098;
                } else if (position == 5) {
                    return 5124099;
                } else if (position == 8) {
                    return 5124100;
                }
                break;
            case 3:
                if (position == 0) {
                    return 5128194;
                } else if (position == 5) {
                    return 5128195;
                } else if (position == 8) {
                    return 5128196;
                }
                break;
            }
            break;
        default:
            break;
        }
        return 0;
    }

    @Override
    public void refreshGifState() {
        // List rows are refreshed by the superclass first, then the header holders cached for this
        // page.
        super.refreshGifState();
        // createTopViews caches the holders for mPosition. If nothing is cached, tmpList is null
        // and there is nothing to refresh.
        ArrayList<AppTopHolder> tmpList = mTopHolderCacheList.get(mPosition);
        if (tmpList == null) {
            return;
        }
        int itemCount = tmpList.size();
        for (int i = 0; i < itemCount; i++) {
            AppTopHolder holder = tmpList.get(i);
            holder.refreshGifState();
        }

    }

    @Override
    protected boolean downloadRecomEnabled() {
        return true;
    }

    /**
     * The value 1 selects the first group in the node switches; a subclass can override it to
     * select another group.
     */
    public int getType() {
        return 1;
    }
}
