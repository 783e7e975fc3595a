/*
 * Binds a list of ad pictures to a CoverFlow carousel and acts on taps. The constructor copies the
 * caller's list and registers the adapter as the gallery's item click listener. setData refills
 * that copy and has the activity notify the adapter. getView keeps one AdsHolder as each view's
 * tag and reuses it. onItemClick reads the tapped ad back from that tag and, by its type, starts
 * an activity or hands the ad to AdsManager, ClutterUtils or LaunchManager.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.common.ui.widget.CoverFlow;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.holder.AdsHolder;
import com.priravan.market.util.ClutterUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CarouselView;

/**
 * Adapter of the ad carousel (a CoverFlow): one AdsHolder a picture; a tap opens what the ad
 * points at (an app, a subject, a web page, an event, a forum post or a market page).
 */
public class AdsAdapter extends BaseAdapter implements CarouselView.OnItemClickListener {

    private final MarketBaseActivity mActivity;
    private final List<AdsImageInfo> mItems;
    private final CoverFlow mGallery;
    /** The page the carousel sits on (1 home, 3 games, ...). */
    private final int mFromPage;
    private final int mDisplayStyle;

    public AdsAdapter(MarketBaseActivity activity, List<AdsImageInfo> items, CoverFlow gallery, int fromPage,
            int displayStyle) {
        mActivity = activity;
        // a copy: the caller's list shows only after setData
        mItems = new ArrayList<AdsImageInfo>(items);
        mGallery = gallery;
        mFromPage = fromPage;
        mDisplayStyle = displayStyle;
        // From here on, taps on the gallery reach onItemClick, which finds each ad through the
        // view's AdsHolder tag.
        gallery.setOnItemClickListener(this);
    }

    public void setData(List<AdsImageInfo> items) {
        // Clearing a list and then adding it to itself would leave it empty, so the copy is
        // skipped when the argument is the adapter's own list; the notify still runs.
        if (mItems != items) {
            mItems.clear();
            mItems.addAll(items);
        }
        // The refresh goes through the activity, not straight to notifyDataSetChanged.
        mActivity.notifyAdapter(this);
    }

    /** Whether the picture at position is the one the shown carousel has selected. */
    public boolean isDisplayed(int position) {
        // While the gallery is hidden this is false for every position, even the selected one.
        return mGallery.isShown() && mGallery.getSelection() == position;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing, and getView then hands back
        // convertView untouched.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdsImageInfo data = (AdsImageInfo) getItem(position);
        if (data == null) {
            // This may return null when no view was passed in.
            return convertView;
        }
        AdsHolder holder;
        if (convertView != null && convertView.getTag() instanceof AdsHolder) {
            holder = (AdsHolder) convertView.getTag();
            // Only the same position and the very same data object (compared with ==) skip the
            // rebind; then only the images are loaded again.
            if (holder.getPosition() == position && holder.getData() == data) {
                holder.loadImages();
                return holder.getRootView();
            }
            holder.setData(data);
        } else {
            // The tag set here is what later getView calls and onItemClick look for.
            holder = new AdsHolder(mActivity, data, this, mFromPage, mDisplayStyle);
            holder.getRootView().setTag(holder);
        }
        holder.setPosition(position, false);
        holder.loadImages();
        return holder.getRootView();
    }

    /** The launch source code of the carousel's page. */
    private int getLaunchCode() {
        // Only market-page ads use this code. For example, mFromPage 5 gives 19, and any page
        // outside 3 to 7, home (1) among them, gives 9.
        switch (mFromPage) {
            case 3:
                return 17;
            case 4:
                return 18;
            case 5:
                return 19;
            case 6:
                return 20;
            case 7:
                return 21;
            default:
                return 9;
        }
    }

    @Override
    public void onItemClick(int position, View itemView, MotionEvent event) {
        // A tapped view without an AdsHolder tag is ignored.
        if (!(itemView.getTag() instanceof AdsHolder)) {
            return;
        }
        AdsImageInfo info = ((AdsHolder) itemView.getTag()).getData();
        switch (info.getType()) {
            case AdsImageInfo.TYPE_APP: {
                // With no app info attached, an empty AppInfo is sent so the details screen still
                // opens; either way it carries the carousel position.
                AppInfo appInfo = info.getAppInfo() != null ? info.getAppInfo() : new AppInfo();
                appInfo.setSrcPosition(position);
                Intent intent = new Intent(mActivity, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA", appInfo);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                mActivity.startActivity(intent);
                break;
            }
            case AdsImageInfo.TYPE_SUBJECT: {
                long subjectId;
                try {
                    // The action parameter must be a whole number; "abc" or null is logged and
                    // nothing opens.
                    subjectId = Long.parseLong(info.getActionParam());
                } catch (NumberFormatException e) {
                    LogUtils.e(e);
                    return;
                }
                Intent intent = new Intent(mActivity, SpecialSubDetailNewActivity.class);
                intent.putExtra("SUBJECT_ID", subjectId);
                intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                intent.putExtra("title", info.getSubjectName());
                intent.putExtra("EXTRA_PUSHINFO", info.getAnalysisInfo());
                intent.putExtra("SUBJECT_LIST_POSITION", position);
                mActivity.startActivity(intent);
                break;
            }
            case AdsImageInfo.TYPE_WEB:
                AdsManager.getInstance(mActivity).openUrl(info.getActionParam(), info.getSubjectName(),
                        info.getMethod(), 2, info.getAnalysisInfo());
                break;
            case AdsImageInfo.TYPE_ACTION: {
                Intent intent = new Intent(mActivity, ActionWebPageActivity.class);
                intent.putExtra("ACTION_URL", info.getActionParam());
                intent.putExtra("ACTION_NAME", info.getSubjectName());
                intent.putExtra("ACTION_FROM", 2);
                intent.putExtra("ACTION_ID", info.getId());
                intent.putExtra("EXTRA_PUSH_INFO", info.getAnalysisInfo());
                mActivity.startActivity(intent);
                break;
            }
            case AdsImageInfo.TYPE_BBS_DETAILS:
                ClutterUtils.clickPost(mActivity, info.getActionParam());
                break;
            case AdsImageInfo.TYPE_MARKET_PAGE:
                LaunchManager.getInstance().launch(info.getLaunchInfo(), position, mActivity, getLaunchCode(),
                        String.valueOf(info.getId()));
                break;
            // Ads of any other type do nothing when tapped.
            default:
                break;
        }
    }
}
