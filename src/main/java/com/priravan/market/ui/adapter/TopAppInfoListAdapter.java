/*
 * Binds the app rows of a ranked list. For each row it reuses or builds a TopAppInfoHolder and
 * then fills the rank badge, texts, menu state and bottom line from the AppInfo. Both holder
 * paths, the plain one and the one with a download-recommend widget, end in setupHolder.
 * setupHolder takes the item's index in getData() rather than the adapter position, so ranks count
 * only app entries. The rank is shown in one of three views: a top-three badge, a regular number,
 * or a separate view for ranks of 100 and up.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.TopAppInfoHolder;

import java.util.List;

public abstract class TopAppInfoListAdapter extends AppInfoListAdapter {
    
    public TopAppInfoListAdapter(MarketBaseActivity context, 
            List<? extends AppInfo> data, ListView listView) {
        super(context, data, listView);
    }
    
    public TopAppInfoListAdapter(MarketBaseActivity context, 
            List<? extends AppInfo> data, List<BannerInfo> banners, ListView listView, PageGroup group, 
            JSONProtocol protocol) {
        super(context, data, banners, listView, group, protocol);
    }
    
    @Override
    protected ImageItem getItemHolder(int position, ImageItem convertView) {
        // The row at this position may not be an app entry; for anything else null is returned and
        // no holder is built.
        final Object item = getItem(position);
        if (!(item instanceof AppInfo)) {
            return null;
        }

        final AppInfo appInfo = (AppInfo) item;
        TopAppInfoHolder appInfoHolder;
        // A recycled TopAppInfoHolder only needs new data; a new holder is created otherwise and
        // registers this adapter as its operation-click listener, once, at creation.
        if (convertView instanceof TopAppInfoHolder) {
            appInfoHolder = (TopAppInfoHolder) convertView;
            appInfoHolder.setData(appInfo);
        } else {
            appInfoHolder = new TopAppInfoHolder(getActivity(), this, appInfo);
            appInfoHolder.setOnOperationClickListener(this);
        }
        appInfoHolder.setPosition(position);

        // The rank uses the item's index in the data list, which differs from position when
        // non-app rows come first; if indexOf finds nothing it yields -1, and the row shows "0" in
        // the regular rank view.
        setupHolder(getData().indexOf(appInfo), appInfoHolder, appInfo);

        return appInfoHolder;
    }

    @Override
    protected ImageItem getItemDownloadRecommendHolder(int position, ImageItem convertView) {
        final Object item = getItem(position);
        if (!(item instanceof AppInfo)) {
            return null;
        }

        final AppInfo appInfo = (AppInfo) item;
        TopAppInfoHolder appInfoHolder;
        if (convertView instanceof AppInfoHolder) {
            appInfoHolder = (TopAppInfoHolder) convertView;
            appInfoHolder.setData(appInfo);
            // On a recycled holder the existing download-recommend widget is updated in place with
            // the new position and AppInfo instead of being rebuilt.
            DownloadRecommendWidgetHolder downRecomWidgetHolder = appInfoHolder.getDownRecomWidgetHolder();
            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setDownloadRecommInfo(appInfo);
        } else {
            // A new holder gets its own DownloadRecommendWidgetHolder; themeAdust and
            // setupItemHolder run only here, at creation, with the app's download-recommend info.
            appInfoHolder = new TopAppInfoHolder(getActivity(), this, appInfo, false);
            appInfoHolder.setOnOperationClickListener(this);
            DownloadRecommendWidgetHolder downRecomWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), appInfoHolder, this, appInfo);
            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setOnDownRecommendListener(this);
            appInfoHolder.addDownRecomWidget(downRecomWidgetHolder);
            themeAdust(position, appInfoHolder, appInfo);
            downRecomWidgetHolder.setupItemHolder(appInfo.getDownRecInfo());
        }
        // The bottom body view and the option menu are hidden on both new and recycled holders of
        // this row type.
        appInfoHolder.showBodyBottomView(false);
        appInfoHolder.showOptionMenu(false);
        int index = getData().indexOf(appInfo);
        appInfoHolder.setPosition(position);

        setupHolder(index, appInfoHolder, appInfo);

        return appInfoHolder;
    }
    
    /**
     * Here position is the 0-based index in the data list, and the shown rank is position + 1.
     */
    private void setupHolder(int position, TopAppInfoHolder appInfoHolder, AppInfo appInfo) {
        appInfoHolder.setTitle(getTitleText(position, appInfo));
        
        
        // Indices 0 to 2 show the top-three badge in the top color (index 0 shows "1"), and the
        // other two rank views are hidden so only one is visible.
        if (position == 0) {
            appInfoHolder.setRankOtherVisible(false);
            appInfoHolder.setRankHundredVisible(false);
            appInfoHolder.setRankTop3Text(String.valueOf(position + 1));
            appInfoHolder.setRankTop3TextColor(R.color.top_rank_txt_color);
            appInfoHolder.setRankTop3Visible(true);
        } else if (position == 1) {
            appInfoHolder.setRankOtherVisible(false);
            appInfoHolder.setRankHundredVisible(false);
            appInfoHolder.setRankTop3Text(String.valueOf(position + 1));
            appInfoHolder.setRankTop3TextColor(R.color.top_rank_txt_color);
            appInfoHolder.setRankTop3Visible(true);
        } else if (position == 2) {
            appInfoHolder.setRankOtherVisible(false);
            appInfoHolder.setRankHundredVisible(false);
            appInfoHolder.setRankTop3Text(String.valueOf(position + 1));
            appInfoHolder.setRankTop3TextColor(R.color.top_rank_txt_color);
            appInfoHolder.setRankTop3Visible(true);
        } else {
            appInfoHolder.setRankTop3Visible(false);
            // Index 99 and above use the hundred view (index 99 shows "100"); indices 3 to 98 use
            // the regular view (index 5 shows "6").
            if (position >= 99) {
                appInfoHolder.setRankOtherVisible(false);
                appInfoHolder.setRankHundredVisible(true);
                appInfoHolder.setRankHundredText(String.valueOf(position + 1));
                appInfoHolder.setRankHundredTextColor(R.color.top_rank_below_txt_color);
            } else {
                appInfoHolder.setRankOtherVisible(true);
                appInfoHolder.setRankHundredVisible(false);
                appInfoHolder.setRankOtherText(String.valueOf(position + 1));
                appInfoHolder.setRankOtherTextColor(R.color.top_rank_below_txt_color);
            }
        }
        
        appInfoHolder.setCenterInfo(getCenterInfoText(position, appInfo));
        appInfoHolder.setCenterRightInfo(getCenterRightInfoText(position, appInfo));
        
        appInfoHolder.setOnExpandMenuStateListener(this);
        refreshOptionMenuState(appInfoHolder, appInfo);
        
        // The brief description in the item_content color is the default bottom line, and the
        // block below may replace it.
        appInfoHolder.setTxtBottomInfo(appInfo.getBriefDescription(), null);
        appInfoHolder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        // Score text replaces it only when the app has no privilege, has a positive score, and
        // isDownloadedSoft returns false for it.
        if (!appInfo.hasPrivilege() && appInfo.getScore() > 0 
                && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(appInfo)) {
            // goldDrawable is loaded once and then reused for later rows; its bounds are set to
            // its intrinsic size so it has an area to draw in.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                int w = goldDrawable.getIntrinsicWidth();
                int h = goldDrawable.getIntrinsicHeight();
                goldDrawable.setBounds(0, 0, w, h);
            }
            appInfoHolder.setTxtBottomInfo(appInfo.getScoreDes(), goldDrawable);
            appInfoHolder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }
        appInfoHolder.setCenterWithImgContainerVisible(appInfoHolder.hasIndentification());
        
        appInfoHolder.refreshState();
    }
    
    @Override
    protected CharSequence getCenterRightInfoText(int position, AppInfo appInfo) {
        // Appends the themed downloadnums string to the download count; a count of 1200 gives 1200
        // followed by that text.
        return (appInfo.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums));
    }
}
