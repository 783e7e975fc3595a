/*
 * Sorts apps into seven buckets by app size in megabytes and returns the buckets as groups ordered
 * by descending group index. Each app is filed with addByNameAt under the label and limit of the
 * first bucket whose upper limit it does not exceed. Unlike the cache-size grouping, no app is
 * passed to classifyApp here. Within a group, nameComparator puts larger apps first.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppSizeGroups<Data extends SortAppInfo> extends AppListSorter<Data> {

    /**
     * Upper limits in megabytes, each inclusive; seventhThreshold only goes with the last bucket,
     * which takes every size above 1024 MB.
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

    public AppSizeGroups(int orderType, List<Data> appList, Context context) {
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
        // Iterates a copy of apps. Example: an app of 104,857,600 bytes is exactly 100.0 MB and is
        // filed under label100, while one byte more moves it to label500.
        for (Data info : new ArrayList<Data>(apps)) {
            if (toMegabytes(info.getAppSize()) <= firstThreshold) {
                this.addByNameAt(info, labelUnder1, firstThreshold);
            } else if (toMegabytes(info.getAppSize()) <= secondThreshold) {
                this.addByNameAt(info, label10, secondThreshold);
            } else if (toMegabytes(info.getAppSize()) <= thirdThreshold) {
                this.addByNameAt(info, label50, thirdThreshold);
            } else if (toMegabytes(info.getAppSize()) <= fourthThreshold) {
                this.addByNameAt(info, label100, fourthThreshold);
            } else if (toMegabytes(info.getAppSize()) <= fifthThreshold) {
                this.addByNameAt(info, label500, fifthThreshold);
            } else if (toMegabytes(info.getAppSize()) <= sixthThreshold) {
                this.addByNameAt(info, label1024, sixthThreshold);
            } else {
                this.addByNameAt(info, labelLarge, seventhThreshold);
            }
        }
        // groupComparator negates a minus b, so groups with higher getIndex() values come first.
        Collections.sort(groups, groupComparator());
        return groups;
    }

    @Override
    protected Comparator<Data> nameComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data object, Data object2) {
                return compareAppSize(object, object2);
            }

            public int compareAppSize(Data app, Data otherApp) {
                // Larger apps come first, compared as longs so large differences keep their sign.
                return Long.compare(otherApp.getAppSize(), app.getAppSize());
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
     * The long size is widened to float, then divided by 1024 times 1024; 1,073,741,824 bytes
     * gives 1024.0, the last size kept out of labelLarge.
     */
    private float toMegabytes(float bytes) {
        return bytes / (1024f * 1024f);
    }
}
