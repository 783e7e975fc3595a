package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPref;

/** On logout: clearUserData clears what the market kept of the user. */
public class DataCleaner {

    private final Context context;

    private DataCleaner(Context context) {
        this.context = context;
    }

    public static DataCleaner from(Context context) {
        return new DataCleaner(context);
    }

    public boolean clearUserData() {
        return DataPref.getInstance(context).clearUserData();
    }
}
