package unnamed;

import java.util.Calendar;

public class DateUtils {

    public static boolean isSameDay(long timeMillis) {
        if (timeMillis <= 0) {
            return false;
        }
        Calendar we = Calendar.getInstance();
        Calendar localCal = Calendar.getInstance();
        localCal.setTimeInMillis(timeMillis);
        return (localCal.get(Calendar.YEAR) == we.get(Calendar.YEAR))
                && (localCal.get(Calendar.MONTH) == we.get(Calendar.MONTH))
                && (localCal.get(Calendar.DAY_OF_MONTH) == we.get(Calendar.DAY_OF_MONTH));
    }
}
