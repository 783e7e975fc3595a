/*
 * Groups apps by the first character of their head letter and returns the groups sorted by key,
 * with case ignored through compareToIgnoreCase.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InitialLetterGroups<Data extends SortAppInfo> extends AppListSorter<Data> {

    public InitialLetterGroups(int orderType, List<Data> appList, Context context) {
        super(orderType, appList, context);
    }

    @Override
    public List<GenericList<Data>> getGroups() {
        for (Data info : new ArrayList<Data>(apps)) {
            classifyApp(info);
            // An app with an empty head letter still goes through classifyApp but joins no letter
            // group. Only the first character is used, so Ab and A share the key A.
            if (!StringUtils.isEmpty((CharSequence) info.getHeadLetter())) {
                this.addByName(info, String.valueOf(info.getHeadLetter().charAt(0)));
            }
        }
        Collections.sort(groups, groupComparator());
        return groups;
    }

    @Override
    protected Comparator<GenericList<Data>> groupComparator() {
        return new Comparator<GenericList<Data>>() {
            @Override
            public int compare(GenericList<Data> object, GenericList<Data> object2) {
                return compareGroupKeys(object, object2);
            }

            public int compareGroupKeys(
                    GenericList<Data> grp, GenericList<Data> grpOther) {
                return grp.getKey().compareToIgnoreCase(grpOther.getKey());
            }
        };
    }
}
