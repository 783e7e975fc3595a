/*
 * Fills the six inherited groups and returns the non-empty ones in a fixed order. Each group gets
 * a label from the resources and an index from 1 to 6. Every app then goes through classifyApp,
 * and only afterwards are the group sizes checked.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroups<Data extends SortAppInfo> extends AppListSorter<Data> {

    private final int groupIdOne = 1;
    private final int groupIdTwo = 2;
    private final int groupIdThree = 3;
    private final int groupIdFour = 4;
    private final int groupIdFive = 5;
    private final int groupIdSix = 6;

    public CategoryGroups(int orderType, List<Data> appList, Context context) {
        super(orderType, appList, context);
    }

    @Override
    public List<GenericList<Data>> getGroups() {
        installedGroup.setKey(context.getString(2131559103));
        installedGroup.setIndex(groupIdFour);
        uninstalledGroup.setKey(context.getString(2131559716));
        uninstalledGroup.setIndex(groupIdSix);
        damagedGroup.setKey(context.getString(2131558781));
        damagedGroup.setIndex(groupIdTwo);
        newVersionGroup.setKey(context.getString(2131559253));
        newVersionGroup.setIndex(groupIdFive);
        oldVersionGroup.setKey(context.getString(2131559326));
        oldVersionGroup.setIndex(groupIdThree);
        sameGroup.setKey(context.getString(2131559434));
        sameGroup.setIndex(groupIdOne);
        for (Data info : new ArrayList<Data>(apps)) {
            classifyApp(info);
        }
        // Groups are appended in ascending index order (same 1, damaged 2, oldVersion 3, installed
        // 4, newVersion 5, uninstalled 6), so no sort is needed. Empty groups are skipped; with no
        // damaged apps the list starts same, oldVersion.
        if (sameGroup.size() > 0) {
            groups.add(sameGroup);
        }
        if (damagedGroup.size() > 0) {
            groups.add(damagedGroup);
        }
        if (oldVersionGroup.size() > 0) {
            groups.add(oldVersionGroup);
        }
        if (installedGroup.size() > 0) {
            groups.add(installedGroup);
        }
        if (newVersionGroup.size() > 0) {
            groups.add(newVersionGroup);
        }
        if (uninstalledGroup.size() > 0) {
            groups.add(uninstalledGroup);
        }
        return groups;
    }

}
