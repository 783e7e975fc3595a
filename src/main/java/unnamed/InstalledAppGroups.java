/*
 * Splits movable installed apps into two groups by the FLAG_EXTERNAL_STORAGE bit of their
 * ApplicationInfo. Each group is kept ordered by app size, largest first. The non-empty groups are
 * returned with userGroup ahead of systemGroup.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledAppGroups extends AppListSorter<InstalledAppInfo> {

    public InstalledAppGroups(int orderType, List<InstalledAppInfo> apps, Context context) {
        super(orderType, apps, context);
    }

    @Override
    public List<GenericList<InstalledAppInfo>> getGroups() {
        GenericList<InstalledAppInfo> userGroup = new GenericList<InstalledAppInfo>();
        userGroup.setKey(context.getString(2131559132));
        GenericList<InstalledAppInfo> systemGroup = new GenericList<InstalledAppInfo>();
        systemGroup.setKey(context.getString(2131559133));
        GenericList<InstalledAppInfo> immoveableGroup = new GenericList<InstalledAppInfo>();
        immoveableGroup.setKey(context.getString(2131559059));
        for (InstalledAppInfo info : new ArrayList<InstalledAppInfo>(apps)) {
            // Apps whose isCanMove is false are placed in no group; a movable app with a null
            // ApplicationInfo goes to userGroup.
            if (info.isCanMove()) {
                if ((info.getApplicationInfo() != null)
                    && ((info.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)) {
                    // binarySearch assumes the list is already ordered by nameComparator. It
                    // returns the index of an entry of equal size, or minus the insertion point
                    // minus one when there is none, and insert receives that raw value.
                    systemGroup.insert(info, Collections.binarySearch(systemGroup.getList(),
                        info, nameComparator()));
                } else {
                    userGroup.insert(info, Collections.binarySearch(userGroup.getList(),
                        info, nameComparator()));
                }
            }
        }
        // userGroup is added before systemGroup, so it is listed first when both have members.
        if ((userGroup != null) && (userGroup.size() > 0)) {
            groups.add(userGroup);
        }
        if ((systemGroup != null) && (systemGroup.size() > 0)) {
            groups.add(systemGroup);
        }
        return groups;
    }

    @Override
    protected Comparator<InstalledAppInfo> nameComparator() {
        return new Comparator<InstalledAppInfo>() {
            @Override
            public int compare(InstalledAppInfo object, InstalledAppInfo object2) {
                return compareAppSize(object, object2);
            }

            public int compareAppSize(InstalledAppInfo app, InstalledAppInfo otherApp) {
                // Orders by app size, largest first, despite the name of the overriding method.
                // The sizes are compared as longs, so large differences keep a consistent order.
                return Long.compare(otherApp.getAppSize(), app.getAppSize());
            }
        };
    }

}
