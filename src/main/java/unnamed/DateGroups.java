/*
 * Buckets apps by creation time, measured against a clock reading taken once in the constructor:
 * same calendar day, up to 7 whole days, up to 30 whole days, or older. Each app goes through
 * classifyApp, then addByNameAt with a label and a limit. Groups are sorted by the inherited
 * groupComparator, and within a group nameComparator puts newer apps first.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DateGroups<Data extends SortAppInfo> extends AppListSorter<Data> {

    /**
     * Fixed at construction, so all apps are measured against one instant, and a later getGroups
     * call on the same object still uses that time.
     */
    private long nowMillis;
    private final int firstLimit = 1;
    private final int weekLimit = 7;
    private final int monthLimit = 30;
    private final int olderLimit = 1000;
    private String labelToday;
    private String labelWeek;
    private String labelMonth;
    private String labelOlder;

    public DateGroups(int orderType, List<Data> appList, Context context) {
        super(orderType, appList, context);
        nowMillis = System.currentTimeMillis();
        labelToday = this.context.getString(2131559054);
        labelWeek = this.context.getString(2131559067);
        labelMonth = this.context.getString(2131559057);
        labelOlder = this.context.getString(2131559058);
    }

    @Override
    public List<GenericList<Data>> getGroups() {
        for (Data info : new ArrayList<Data>(apps)) {
            classifyApp(info);
            if (isSameDay(info.getCreateTime())) {
                this.addByNameAt(info, labelToday, firstLimit);
            } else if (daysSince(info.getCreateTime()) <= weekLimit) {
                this.addByNameAt(info, labelWeek, weekLimit);
            } else if (daysSince(info.getCreateTime()) <= monthLimit) {
                this.addByNameAt(info, labelMonth, monthLimit);
            } else {
                this.addByNameAt(info, labelOlder, olderLimit);
            }
        }
        Collections.sort(groups, groupComparator());
        return groups;
    }

    /**
     * Compares local year, month and day through the deprecated Date getters, which use the
     * default time zone.
     */
    private boolean isSameDay(long createMillis) {
        Date createDate = new Date(createMillis);
        Date nowDate = new Date(nowMillis);
        return (createDate.getYear() == nowDate.getYear())
            && (createDate.getMonth() == nowDate.getMonth())
            && (createDate.getDate() == nowDate.getDate());
    }

    /**
     * The long division truncates to whole days before the float conversion. Example: created
     * yesterday at 23:00 with now at 01:00 is not the same day, but 2 hours gives 0 days, so it
     * joins labelWeek; 8 days 23 hours gives 8 and goes to labelMonth.
     */
    private float daysSince(long createMillis) {
        return (nowMillis - createMillis) / (1000 * 60 * 60 * 24);
    }

    @Override
    protected Comparator<Data> nameComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data object, Data object2) {
                return compareCreateTime(object, object2);
            }

            public int compareCreateTime(Data app, Data otherApp) {
                // Newer apps come first; the times are compared as longs.
                return Long.compare(otherApp.getCreateTime(), app.getCreateTime());
            }
        };
    }
}
