/*
 * Tells whether a millisecond timestamp falls on today's calendar date. It compares year, month
 * and day in the device's default time zone, and a zero or negative timestamp always counts as not
 * today.
 */
package unnamed;

import java.util.Calendar;

public class DateUtils {

    public static boolean isSameDay(long timeMillis) {
        if (timeMillis <= 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        return (day.get(Calendar.YEAR) == now.get(Calendar.YEAR))
                && (day.get(Calendar.MONTH) == now.get(Calendar.MONTH))
                && (day.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH));
    }
}
