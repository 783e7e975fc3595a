/*
 * Files every installed app into userGroup or systemGroup by the FLAG_SYSTEM bit of its
 * ApplicationInfo. Each group is kept in nameComparator order through binarySearch-positioned
 * inserts, and userGroup is returned first.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits installed apps into two groups by FLAG_SYSTEM. Empty groups are left out.
 */
public class SystemAppGroups extends AppListSorter<InstalledAppInfo> {

    public SystemAppGroups(int orderType, List<InstalledAppInfo> apps,
            Context context) {
        super(orderType, apps, context);
    }

    @Override
    public List<GenericList<InstalledAppInfo>> getGroups() {
        GenericList<InstalledAppInfo> userGroup = new GenericList<InstalledAppInfo>();
        userGroup.setKey(context.getString(2131559055));
        GenericList<InstalledAppInfo> systemGroup = new GenericList<InstalledAppInfo>();
        systemGroup.setKey(context.getString(2131559056));
        for (InstalledAppInfo info : new ArrayList<InstalledAppInfo>(apps)) {
            // An app with a null ApplicationInfo counts as a user app. Flags holding FLAG_SYSTEM
            // give a nonzero AND and send the app to systemGroup.
            if ((info.getApplicationInfo() != null)
                && ((info.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    // The binarySearch result, a match index or minus the insertion point minus
                    // one, is passed to insert unchanged.
                    systemGroup.insert(info, Collections.binarySearch(systemGroup.getList(),
                        info, nameComparator()));
            } else {
                userGroup.insert(info, Collections.binarySearch(userGroup.getList(),
                    info, nameComparator()));
            }

        }
        if ((userGroup != null) && (userGroup.size() > 0)) {
            groups.add(userGroup);
        }
        if ((systemGroup != null) && (systemGroup.size() > 0)) {
            groups.add(systemGroup);
        }

        return groups;
    }

}
