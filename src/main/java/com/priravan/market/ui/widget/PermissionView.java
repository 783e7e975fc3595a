/*
 * Shows an app's permissions in a list, one row per permission group, with an optional row about
 * ads. setPermissions merges the raw entries by group, putting sensitive groups (level above 0)
 * before normal ones. It then adds the ad row at the head or tail, installs PermissionAdapter and
 * fixes the list's height so the list never needs its own scrolling. The adapter reads the shared
 * mInfos list and colors each title by level. getView returns the list so it can be placed in a
 * layout.
 */
package com.priravan.market.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppPermissionInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.PermissionItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionView {

    private MarketListView mListView;

    private MarketBaseActivity mActivity;

    /**
     * Rows read by the adapter. setPermissions only appends to this list, so a second call adds
     * rows after those of the first.
     */
    List<AppPermissionInfo> mInfos;

    class PermissionAdapter extends BaseAdapter {

        public PermissionAdapter() {

        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PermissionItemHolder holder = null;
            // A new holder is made when there is no view to reuse or when the reused view carries
            // another tag. The holder's view is tagged so it can be recycled later.
            if (convertView == null || !(convertView.getTag() instanceof PermissionItemHolder)) {
                holder = new PermissionItemHolder(mActivity);
                holder.createContentView().setTag(holder);
            } else {
                holder = (PermissionItemHolder)convertView.getTag();
            }

            AppPermissionInfo item = mInfos.get(position);
            // -1: 含广告, -2: 无广告, 0: 普通权限, 其余: 敏感权限
            switch (item.getLevel()) {
                case -1:
                    holder.setPermissionTitle(item.getGroup(),
                            mActivity.getThemeColor(R.color.detail_permissioln_ad_title));
                    break;

                case -2:
                    holder.setPermissionTitle(item.getGroup(),
                            mActivity.getThemeColor(R.color.detail_permissioln_no_ad_title));
                    break;

                case 0:
                    holder.setPermissionTitle(item.getGroup(),
                            mActivity
                            .getThemeColor(R.color.detail_permissioln_normal_title));
                    break;

                default:
                    holder.setPermissionTitle(item.getGroup(),
                            mActivity
                            .getThemeColor(R.color.detail_permissioln_danger_title));
                    break;
            }

            holder.setPermissionInfo(item.getDescription());
            // The icon ids are chosen in setPermissions by row kind.
            holder.setPermissionDrawable(mActivity.getThemeDrawable(item
                    .getIconId()));
            return holder.createContentView();
        }

    }

    public PermissionView(MarketBaseActivity activity) {
        mActivity = activity;
        mInfos = new ArrayList<AppPermissionInfo>();
        mListView = new MarketListView(activity);
        mListView.setDivider(null);
        mListView.setVerticalFadingEdgeEnabled(false);

        // The header reuses the app_detail_history_tipe layout with the view-permission text and
        // its bottom line shown. setPermissions counts it into the list height.
        RelativeLayout view = (RelativeLayout) mActivity
                .inflate(R.layout.app_detail_history_tipe);
        TextView txtTipe = (TextView) view
                .findViewById(R.id.history_tipe_tv);
        txtTipe.setText(mActivity.getString(R.string.btn_view_permission));
        view.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
        mListView.addHeaderView(view);
    }

    public View getView() {
        return mListView;
    }

    public void setPermissions(AppDetailExtraInfo extraInfo,
            List<AppPermissionInfo> permission) {
        // Null or empty input leaves the list and adapter untouched, so no ad row is added either.
        if (permission == null || permission.size() == 0) {
            return;
        }

        Map<String, AppPermissionInfo> dangerMap = new HashMap<String, AppPermissionInfo>();
        Map<String, AppPermissionInfo> normalMap = new HashMap<String, AppPermissionInfo>();

        int count = permission.size();
        for (int i = 0; i < count; i++) {
            AppPermissionInfo tmp = permission.get(i);
            // Entries with level above 0 merge into dangerMap, and all others into normalMap,
            // keyed by group. Within a group, descriptions are joined with commas and the first
            // entry's level is kept. For example, two entries of one group with texts A and B
            // become one row reading A,B. New objects are built, so the caller's entries are not
            // changed.
            if (tmp.getLevel() > 0) {
                if (dangerMap.containsKey(tmp.getGroup())) {
                    AppPermissionInfo tmpAppinfo = dangerMap
                            .get(tmp.getGroup());
                    tmpAppinfo.setDescription(tmpAppinfo.getDescription()
                            + "," + tmp.getDescription());
                } else {
                    AppPermissionInfo tmpAppinfo = new AppPermissionInfo();
                    tmpAppinfo.setDescription(tmp.getDescription());
                    tmpAppinfo.setGroup(tmp.getGroup());
                    tmpAppinfo.setLevel(tmp.getLevel());
                    tmpAppinfo.setIconId(R.drawable.ic_key_permission_yellow);
                    dangerMap.put(tmp.getGroup(), tmpAppinfo);
                }
            } else {
                if (normalMap.containsKey(tmp.getGroup())) {
                    AppPermissionInfo tmpAppinfo = normalMap
                            .get(tmp.getGroup());
                    tmpAppinfo.setDescription(tmpAppinfo.getDescription()
                            + "," + tmp.getDescription());
                } else {
                    AppPermissionInfo tmpAppinfo = new AppPermissionInfo();
                    tmpAppinfo.setDescription(tmp.getDescription());
                    tmpAppinfo.setGroup(tmp.getGroup());
                    tmpAppinfo.setLevel(tmp.getLevel());
                    tmpAppinfo.setIconId(R.drawable.ic_key_permission_green);
                    normalMap.put(tmp.getGroup(), tmpAppinfo);
                }
            }
        }

        // Sensitive rows come before normal ones. Within each map the order follows HashMap
        // iteration, not input order.
        mInfos.addAll(dangerMap.values());
        mInfos.addAll(normalMap.values());

        // An adLocation of 0 means no ad row. When both bits are set, bit 1 wins and the row goes
        // first. A nonzero value with neither bit set adds nothing.
        if (extraInfo != null && extraInfo.getAdLocation() != 0) {
            AppPermissionInfo tmpAppinfo = new AppPermissionInfo();
            if (extraInfo.isDisplayAd()) {
                tmpAppinfo.setLevel(-1);
                tmpAppinfo.setGroup(mActivity
                        .getThemeString(R.string.app_ad_title));
                tmpAppinfo.setDescription(mActivity
                        .getThemeString(R.string.app_ad_content));
                tmpAppinfo.setIconId(R.drawable.ic_key_permission_red);
            } else {
                tmpAppinfo.setLevel(-2);
                tmpAppinfo.setGroup(mActivity
                        .getThemeString(R.string.app_no_ad_title));
                tmpAppinfo.setDescription(mActivity
                        .getThemeString(R.string.app_no_ad_content));
                tmpAppinfo.setIconId(R.drawable.ic_key_permission_blue);
            }
            // 位 1: 放在列表开头, 位 2: 放在列表末尾
            if ((extraInfo.getAdLocation() & 1) != 0) {
                mInfos.add(0,tmpAppinfo);
            } else if ((extraInfo.getAdLocation() & 2) != 0) {
                mInfos.add(tmpAppinfo);
            }
        }
        // A new adapter is set on each call, so the list redraws from the whole of mInfos.
        PermissionAdapter adpter = new PermissionAdapter();
        mListView.setAdapter(adpter);

        int itemHeight = mActivity.getDimensionPixel(R.dimen.detail_permission_item_height);
        int dividerHeight = mListView.getDividerHeight();

        // A fixed height lets the whole list show inside a scrolling parent. The header is
        // counted too. For example, 5 rows at 60px with no divider give 300px plus the header.
        int height = mInfos.size() * (itemHeight + dividerHeight);
        // Header rows sit at the first positions of the list's adapter. Each one is measured with
        // unconstrained specs to get its natural height.
        for (int i = 0; i < mListView.getHeaderViewsCount(); i++) {
            View header = mListView.getAdapter().getView(i, null, mListView);
            header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += header.getMeasuredHeight() + dividerHeight;
        }
        // Full width, with the computed height fixed in FrameLayout params.
        mListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

}
