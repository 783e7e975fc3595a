/*
 * Builds a list view with a themed sub-title header and fills it with permission rows for an app's
 * detail page. populate merges the raw permission entries into one row per b() key and splits them
 * into two groups by whether d() is positive. It may add one advertising or push notice row at the
 * top or bottom. It then attaches the adapter and sizes the list to fit every row. The permissions
 * list is shared with the inner PermissionAdapter, which reads it on every call, so the rows shown
 * are whatever populate has placed there.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppPermissionInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionList {
    /**
     * Context for view creation, inflation and every theme lookup for colors, strings and
     * drawables.
     */
    private MarketBaseActivity activity;
    /**
     * Returned by getListView for the caller to place; its height is only set once populate has
     * rows.
     */
    private MarketListView listView;
    
    /**
     * Rows in display order, package-private and read directly by the adapter. populate only
     * appends, so calling it again adds to the earlier rows.
     */
    List<AppPermissionInfo> permissions;
    
    public PermissionList(MarketBaseActivity activity) {
        this.activity = activity;
        
        permissions = new ArrayList<AppPermissionInfo>();
        
        // 权限内容列表区
        listView = new MarketListView(activity);
        // No divider between rows; the height calculation in populate still adds getDividerHeight
        // for each row.
        listView.setDivider(null);
        listView.setVerticalFadingEdgeEnabled(false);
        
        // 标题
        final RelativeLayout headerLayout = (RelativeLayout) this.activity
                .inflateView(R.layout.app_details_sub_title);
        TextView titleShowTV = (TextView) headerLayout
                .findViewById(R.id.sub_title);
        titleShowTV.setText(this.activity.getString(R.string.details_permission_title));
        
        // Forced visible here so this list does not rely on the header layout's own default
        // visibility.
        View pushCount = headerLayout.findViewById(R.id.sub_title_push_count);
        pushCount.setVisibility(View.VISIBLE);
        
        // Added before any adapter is set, the order ListView requires for header views on older
        // platform versions.
        listView.addHeaderView(headerLayout);
    }
    
    public View getListView() {
        return listView;
    }
    
    public void populate(AppDetailExtraInfo appDetailsExtra,
            List<AppPermissionInfo> tmpPermissions) {
        // With no entries the method returns before setting an adapter or a height, so the list
        // keeps only its header.
        if (tmpPermissions == null || tmpPermissions.size() == 0) {
            return;
        }

        // Two maps keyed by b(): one for entries whose d() is above zero, one for the rest. Being
        // HashMaps, their values come out in no set order, so rows within a group do not follow
        // input order.
        Map<String, AppPermissionInfo> appSelfPermissions = new HashMap<String, AppPermissionInfo>();
        Map<String, AppPermissionInfo> appExtraPermissions = new HashMap<String, AppPermissionInfo>();

        AppPermissionInfo appPermissionExtraInfo;
        int size = tmpPermissions.size();
        for (int i = 0; i < size; i++) {
            AppPermissionInfo appPermissionInfo = tmpPermissions.get(i);
            // Entries with d() greater than zero go to the first group and get the
            // permissions_high icon; zero or negative ones go to the second group with
            // permissions_low.
            if (appPermissionInfo.d() > 0) {
                // The first entry for a key is copied into a new object with its c(), b() and d()
                // values. Later entries with the same key only have their c() text appended after
                // a comma, keeping the first entry's d(). For example, two entries with b() "X"
                // and c() "p1" then "p2" become one row whose c() is "p1,p2".
                if (!appSelfPermissions.containsKey(appPermissionInfo.b())) {
                    appPermissionExtraInfo = new AppPermissionInfo();
                    appPermissionExtraInfo.c(appPermissionInfo.c());
                    appPermissionExtraInfo.b(appPermissionInfo.b());
                    appPermissionExtraInfo.b(appPermissionInfo.d());
                    appPermissionExtraInfo
                            .a(R.drawable.permissions_high);
                    appSelfPermissions.put(appPermissionInfo.b(),
                            appPermissionExtraInfo);
                } else {
                    appPermissionExtraInfo = appSelfPermissions
                            .get(appPermissionInfo.b());
                    appPermissionExtraInfo
                            .c(appPermissionExtraInfo.c()
                                    + ","
                                    + appPermissionInfo
                                            .c());
                }
            } else {
                if (!appExtraPermissions.containsKey(appPermissionInfo.b())) {
                    appPermissionExtraInfo = new AppPermissionInfo();
                    appPermissionExtraInfo.c(appPermissionInfo.c());
                    appPermissionExtraInfo.b(appPermissionInfo.b());
                    appPermissionExtraInfo.b(appPermissionInfo.d());
                    appPermissionExtraInfo
                            .a(R.drawable.permissions_low);
                    appExtraPermissions.put(appPermissionInfo.b(),
                            appPermissionExtraInfo);
                } else {
                    appPermissionExtraInfo = appExtraPermissions
                            .get(appPermissionInfo.b());
                    appPermissionExtraInfo
                            .c(appPermissionExtraInfo.c()
                                    + ","
                                    + appPermissionInfo
                                            .c());
                }
            }
        }
        // The positive-d() group always precedes the other group in the list.
        permissions.addAll(appSelfPermissions.values());
        permissions.addAll(appExtraPermissions.values());
        
        // 广告特征
        if (appDetailsExtra != null
                && appDetailsExtra.b() != 0) {
            // Built only when the extra info is present with a nonzero b(); a() chooses between
            // the advertising variant and the push variant.
            AppPermissionInfo advertiseFeaturePer = new AppPermissionInfo();
            if (appDetailsExtra.a()) {
                // Negative value passed through the int overload of b(), the same overload that
                // received d() when entries were copied above; the adapter's switch has cases -1
                // and -2 for these rows.
                advertiseFeaturePer.b(-1);
                advertiseFeaturePer
                        .b(activity.getThemeString(R.string.details_permission_ad));
                advertiseFeaturePer
                        .c(activity.getThemeString(R.string.details_permission_ad_info));
                advertiseFeaturePer
                        .a(R.drawable.permissions_warning);
            } else {
                advertiseFeaturePer.b(-2);
                advertiseFeaturePer
                        .b(activity.getThemeString(R.string.details_permission_push));
                advertiseFeaturePer
                        .c(activity.getThemeString(R.string.details_permission_push_info));
                advertiseFeaturePer
                        .a(R.drawable.permissions_pushback);
            }
            
            // Bit 1 puts the notice first and takes precedence over bit 2, which appends it last.
            // For example, b() of 3 places it at the top, while a nonzero value with neither bit
            // set, such as 4, builds the row but never adds it.
            if ((appDetailsExtra.b() & 1) != 0) {
                permissions.add(0, advertiseFeaturePer);
            } else if ((appDetailsExtra.b() & 2) != 0) {
                permissions.add(advertiseFeaturePer);
            }
        }
        
        // A new adapter is set on each call; it reads permissions directly, so no copy is handed
        // over.
        PermissionAdapter adapter = new PermissionAdapter();
        listView.setAdapter(adapter);
        
        // 设定listview的高度
        int listViewHeight = activity.getThemeDimenPixelSize(R.dimen.listitem_height) + listView.getDividerHeight();
        // Per-row height plus divider, multiplied by the row count, gives the list an explicit
        // height so it shows every row at once. For example, 6 rows of 48 px with a 0 px divider
        // give 288 px. The params type expects the list's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, permissions.size() * listViewHeight);
        listView.setLayoutParams(layoutParams);
    }
    
    /**
     * Inner class, so it reads the outer permissions list and activity directly rather than
     * holding its own copy.
     */
    class PermissionAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return permissions.size();
        }
        
        @Override
        public Object getItem(int pos) {
            return permissions.get(pos);
        }
        
        @Override
        public long getItemId(int pos) {
            // Position doubles as the id, so ids do not identify a permission once the list is
            // repopulated.
            return pos;
        }
        
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            HeaderView views;
            
            // Reuses convertView only when its tag is a HeaderView, which is stored when a row is
            // first built; any other recycled view gets a new HeaderView.
            if (convertView == null
                    || !(convertView.getTag() instanceof HeaderView)) {
                views = new HeaderView(activity);
                views.getRootView().setTag(views);
            } else {
                views = (HeaderView) convertView.getTag();
            }
            
            AppPermissionInfo permission = permissions.get(pos);
            
            // The title color is chosen by d(): -2 for the push notice, -1 for the advertising
            // notice, 0 for second-group entries, and any other value, positive or below -2, uses
            // the default header color.
            switch (permission.d()) {
                case -2:
                    views.setTitle(permission.b(),
                            activity.getThemeColor(
                                    R.color.permission_header_push_value));
                    break;
                case -1:
                    views.setTitle(permission.b(),
                            activity.getThemeColor(
                                    R.color.permission_header_ad_value));
                    break;
                case 0:
                    views.setTitle(permission.b(),
                            activity.getThemeColor(
                                    R.color.permission_extra_header_value));
                    break;
                default:
                    views.setTitle(
                            permission.b(),
                            activity.getThemeColor(
                                    R.color.permission_header_value));
                    break;
            }
            views.setSubtitle(permission.c());
            // The icon is resolved through the theme each time a row is bound, not cached per row.
            views.setIcon(activity.getThemeDrawable(permission.a()));
            return views.getRootView();
        }
    }
}
