/*
 * Sorts apps into seven buckets by cache size in megabytes and returns the buckets as groups
 * ordered by descending group index. Each app first goes through the inherited classifyApp. It is
 * then filed with addByNameAt under the label and limit of the first bucket whose upper limit it
 * does not exceed. Within a group, nameComparator puts larger caches first.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCacheSizeGroups<Data extends SortAppInfo> extends AppListSorter<Data> {

    /**
     * Upper limits in megabytes, each inclusive; seventhThreshold is only passed along with the
     * last bucket, which takes every size above 1024 MB.
     */
    private final int firstThreshold = 1;
    private final int secondThreshold = 10;
    private final int thirdThreshold = 50;
    private final int fourthThreshold = 100;
    private final int fifthThreshold = 500;
    private final int sixthThreshold = 1024;
    private final int seventhThreshold = 3 * 1024;

    private String labelUnder1;
    private String label10;
    private String label50;
    private String label100;
    private String label500;
    private String label1024;
    private String labelLarge;

    public AppCacheSizeGroups(int orderType, List<Data> appList, Context context) {
        super(orderType, appList, context);
        labelUnder1 = this.context.getString(2131559063);
        label10 = this.context.getString(2131559061);
        label50 = this.context.getString(2131559065);
        label100 = this.context.getString(2131559060);
        label500 = this.context.getString(2131559064);
        label1024 = this.context.getString(2131559062);
        labelLarge = this.context.getString(2131559066);
    }

    @Override
    public List<GenericList<Data>> getGroups() {
        // Iterates a copy of apps. Example: 1,048,576 bytes is exactly 1.0 MB and lands under
        // labelUnder1, while 1,048,577 bytes is just above 1.0 and goes under label10, since each
        // test uses at most, not less than.
        for (Data info : new ArrayList<Data>(apps)) {
            classifyApp(info);
            if (toMegabytes(info.getCacheSize()) <= firstThreshold) {
                this.addByNameAt(info, labelUnder1, firstThreshold);
            } else if (toMegabytes(info.getCacheSize()) <= secondThreshold) {
                this.addByNameAt(info, label10, secondThreshold);
            } else if (toMegabytes(info.getCacheSize()) <= thirdThreshold) {
                this.addByNameAt(info, label50, thirdThreshold);
            } else if (toMegabytes(info.getCacheSize()) <= fourthThreshold) {
                this.addByNameAt(info, label100, fourthThreshold);
            } else if (toMegabytes(info.getCacheSize()) <= fifthThreshold) {
                this.addByNameAt(info, label500, fifthThreshold);
            } else if (toMegabytes(info.getCacheSize()) <= sixthThreshold) {
                this.addByNameAt(info, label1024, sixthThreshold);
            } else {
                this.addByNameAt(info, labelLarge, seventhThreshold);
            }
        }
        // groupComparator negates a minus b, so a group with a higher getIndex() sorts before one
        // with a lower index; e.g. indexes 10 and 1 come out as 10, 1.
        Collections.sort(groups, groupComparator());
        return groups;
    }

    @Override
    protected Comparator<Data> nameComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data object, Data object2) {
                return compareCacheSize(object, object2);
            }

            public int compareCacheSize(Data app, Data otherApp) {
                // Larger caches come first, compared as longs so large differences keep their sign.
                return Long.compare(otherApp.getCacheSize(), app.getCacheSize());
            }
        };
    }

    @Override
    protected Comparator<GenericList<Data>> groupComparator() {
        return new Comparator<GenericList<Data>>() {
            @Override
            public int compare(GenericList<Data> object, GenericList<Data> object2) {
                return compareGroupIndex(object, object2);
            }

            public int compareGroupIndex(GenericList<Data> grp,
                    GenericList<Data> grpOther) {
                return -(grp.getIndex() - grpOther.getIndex());
            }
        };
    }

    /**
     * The long size is widened to float before the division; dividing by 1024 times 1024 gives
     * binary megabytes, so 52,428,800 bytes gives 50.0 and falls in the at-most-50 bucket.
     */
    private float toMegabytes(float bytes) {
        return bytes / (1024f * 1024f);
    }
}
